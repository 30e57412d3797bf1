package com.cyrelia.common.data.disk;

import com.sq.sdk.tool.util.SpUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 当前登录用户的信息，保存在 sharedpreference "sq_prefs_sea"
 * 登录类型：1 Facebook，2 Google，3 账号，4 游客
 */
public class SpUserInfo {
    private static final String FILE = "sq_prefs_sea";
    private static final String KEY_LOGIN_TYPE = "user_login_type";
    private static final String KEY_TOKEN = "user_token";
    private static final String KEY_UID = "user_uid";
    private static final String KEY_NAME = "user_name";
    private static final String KEY_PWD = "user_pwd";
    private static final String KEY_CUR_ACCOUNT = "sq_current_account";
    private static final String KEY_CUR_PWD = "sq_current_pwd";

    public SpUserInfo() {
    }

    private String get(String key) {
        return SpUtils.getInstance().getString(FILE, key);
    }

    private void put(String key, String value) {
        SpUtils.getInstance().putString(FILE, key, value);
    }

    public int getLoginType() {
        String type = get(KEY_LOGIN_TYPE);
        return type == null ? 0 : Integer.parseInt(type);
    }

    public void saveLoginType(int loginType) {
        put(KEY_LOGIN_TYPE, String.valueOf(loginType));
    }

    public String getToken() {
        return get(KEY_TOKEN);
    }

    public String getUserId() {
        return get(KEY_UID);
    }

    public void saveUserName(String name) {
        put(KEY_NAME, name);
    }

    public void savePassword(String pwd) {
        put(KEY_PWD, pwd);
    }

    public String getSqCurrentAccount() {
        return get(KEY_CUR_ACCOUNT);
    }

    public void setSqCurrentAccount(String account) {
        put(KEY_CUR_ACCOUNT, account);
    }

    public String getSqCurrentPwd() {
        return get(KEY_CUR_PWD);
    }

    public void setSqCurrentPwd(String pwd) {
        put(KEY_CUR_PWD, pwd);
    }

    /**
     * 保存服务器登录返回的 token 与 uid
     */
    public static void saveFromJson(String data, SpUserInfo userInfo) throws JSONException {
        JSONObject object = new JSONObject(data);
        String token = object.getString("token");
        String uid = object.getString("uid");
        userInfo.put(KEY_TOKEN, token);
        userInfo.put(KEY_UID, uid);
    }

    public static void save(String data, SpUserInfo userInfo, int loginType) throws JSONException {
        saveFromJson(data, userInfo);
        userInfo.saveLoginType(loginType);
    }

    public static void save(String data, SpUserInfo userInfo, String name, String pwd, int loginType) throws JSONException {
        save(data, userInfo, loginType);
        userInfo.saveUserName(name);
        userInfo.savePassword(pwd);
    }

    /**
     * Facebook / Google 登录
     */
    public static void saveOthers(String data, SpUserInfo userInfo, int loginType) throws JSONException {
        save(data, userInfo, loginType);
    }

    /**
     * 游客快速注册：返回数据带 uname，密码是加密的，明文由 CustomInfoBean 保存
     */
    public static void customSave(String data, SpUserInfo userInfo) throws JSONException {
        saveFromJson(data, userInfo);
        userInfo.saveUserName(new JSONObject(data).getString("uname"));
    }
}
