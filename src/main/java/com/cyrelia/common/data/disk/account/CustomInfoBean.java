package com.cyrelia.common.data.disk.account;

import com.sq.sdk.tool.util.SpUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游客账号（快速注册得到的账号密码），token 为游客登录后服务器给的 token，绑定时使用
 */
public class CustomInfoBean {
    private static final String FILE = "sq_prefs_sea";
    private static final String KEY_NAME = "custom_name";
    private static final String KEY_PWD = "custom_pwd";
    private static final String KEY_TOKEN = "custom_token";

    private String name;
    private String pwd;
    public String token;

    public CustomInfoBean(String name, String pwd) {
        this.name = name;
        this.pwd = pwd;
    }

    public String getName() {
        return name;
    }

    public String getPwd() {
        return pwd;
    }

    /**
     * 没有保存过游客账号时返回 null
     */
    public static CustomInfoBean load() {
        SpUtils sp = SpUtils.getInstance();
        String name = sp.getString(FILE, KEY_NAME);
        if (name == null) {
            return null;
        }
        CustomInfoBean bean = new CustomInfoBean(name, sp.getString(FILE, KEY_PWD));
        bean.token = sp.getString(FILE, KEY_TOKEN);
        return bean;
    }

    public static void save(CustomInfoBean bean) {
        SpUtils sp = SpUtils.getInstance();
        sp.putString(FILE, KEY_NAME, bean.name);
        sp.putString(FILE, KEY_PWD, bean.pwd);
        sp.putString(FILE, KEY_TOKEN, bean.token);
    }

    /**
     * 从游客登录返回的数据中取 token
     */
    public static void fromJson(String json, CustomInfoBean target) throws JSONException {
        target.token = new JSONObject(json).getString("token");
    }
}
