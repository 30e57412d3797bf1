/*
 * Records which account identifiers have signed in through Facebook and which through Google. Both
 * lists are stored as one JSON string in SpUtils storage under ACCOUNT_SP, holding an "fb" array
 * and a "gp" array. Each public method loads a fresh bean from that string with getAccountBean.
 * The save methods add the account if it is absent and write the whole object back with
 * saveAccountBean. The isNew methods only test whether the account is present. No state is kept
 * between calls, so the stored string is the only record.
 */
package com.cyrelia.common.data.disk.account;

import android.text.TextUtils;

import com.sq.sdk.tool.util.SpUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 使用过Facebook或Google登录过的账号的缓存类
 */
public class OtherLoginAccountBean {
    private static final String ACCOUNT_SP = "account_sp";  //使用过Facebook或Google登录的账号缓存key值（保存到shareprefrence里面）
    private ArrayList<String> fb = new ArrayList<>();   //使用Facebook登录过的账号集合
    private ArrayList<String> gp = new ArrayList<>();   //使用Google登录过的账号集合

    private static OtherLoginAccountBean getAccountBean() {
        OtherLoginAccountBean bean = new OtherLoginAccountBean();
        // When the stored string is missing or empty, both lists stay empty, so every account then
        // counts as new.
        String beanJson = SpUtils.getInstance().getString("sq_prefs_sea", ACCOUNT_SP);
        if (!TextUtils.isEmpty(beanJson)) {
            // A malformed value is logged, and anything parsed before the error is kept. For
            // example, the fb list stays filled while gp stays empty if the "gp" array is broken.
            try {
                JSONObject json = new JSONObject(beanJson);
                if (json.has("fb")) {
                    JSONArray jsonfb = json.getJSONArray("fb");    //获取Facebook登录过的账号，并解析添加到缓存类里面
                    for (int i = 0; i < jsonfb.length(); i++)
                        bean.fb.add(jsonfb.getString(i));
                }
                if (json.has("gp")) {
                    JSONArray jsongp = json.getJSONArray("gp");    //获取Google登录过的账号，并解析添加到缓存类里面
                    for (int i = 0; i < jsongp.length(); i++)
                        bean.gp.add(jsongp.getString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return bean;
    }

    private static void saveAccountBean(OtherLoginAccountBean bean) {
        JSONArray jsonfb = new JSONArray();
        if (bean.fb != null && bean.fb.size() > 0)
            for (String s : bean.fb)
                jsonfb.put(s);
        JSONArray jsongp = new JSONArray();
        if (bean.gp != null && bean.gp.size() > 0)
            for (String s : bean.gp)
                jsongp.put(s);
        // Both keys are always written, even as empty arrays. For example, saving "a" as a
        // Facebook account on empty storage stores fb holding "a" and gp empty.
        JSONObject json = new JSONObject();
        try {
            json.put("fb", jsonfb);
            json.put("gp", jsongp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SpUtils.getInstance().putString("sq_prefs_sea", ACCOUNT_SP, json.toString());
    }

    /**
     * 保存使用Facebook登录过游戏的账号
     */
    public static void saveFbAccount(String account) {
        OtherLoginAccountBean bean = getAccountBean();
        ArrayList<String> fbList = bean.fb;
        // The contains check keeps each account at most once, so repeated logins with the same
        // account do not grow the list.
        if (!fbList.contains(account))
            fbList.add(account);
        saveAccountBean(bean);
    }

    /**
     * 保存使用Google登录过游戏的账号
     */
    public static void saveGpAccount(String account) {
        OtherLoginAccountBean bean = getAccountBean();
        ArrayList<String> gpList = bean.gp;
        if (!gpList.contains(account))
            gpList.add(account);
        saveAccountBean(bean);
    }

    /**
     * 非Facebook登录过的账号
     */
    public static boolean isNewFbAccount(String account) {
        OtherLoginAccountBean bean = getAccountBean();
        // The lists are created along with the bean, so the null test never fires for a bean from
        // getAccountBean. The result is true exactly when the account is not stored.
        if (bean.fb == null || !bean.fb.contains(account))
            return true;
        return false;
    }

    /**
     * 非Google登录过的账号
     */
    public static boolean isNewGpAccount(String account) {
        OtherLoginAccountBean bean = getAccountBean();
        if (bean.gp == null || !bean.gp.contains(account))
            return true;
        return false;
    }
}
