/*
 * Static wrappers that each build one request with its own form fields and post it to a fixed
 * endpoint. The server reply goes to the caller's callback. No state is kept between calls, so the
 * callback is the only way a result comes back.
 */
package com.cyrelia.function;

import com.cyrelia.common.constants.UrlSqPlatform;
import com.cyrelia.common.net.HttpCallBack;
import com.cyrelia.common.net.SqRequestBean;

/**
 * 登录相关请求（带公共参数与签名的 POST）
 */
public class SqSdkHttpUtil {

    /**
     * 游客快速注册，返回 uname、加密的 upwd、token、uid
     */
    public static void fReg(HttpCallBack callBack) {
        // Adds no fields of its own, so any account data must come back in the reply.
        new SqRequestBean.Builder().build().post(UrlSqPlatform.FREG, callBack);
    }

    /**
     * 游客账号登录，返回 token、uid、isbinduname
     */
    public static void login(HttpCallBack callBack, String name, String pwd) {
        // login and loginSq send the same two fields. Only the endpoint differs, and it decides
        // which kind of account is checked.
        new SqRequestBean.Builder()
                .addParam("uname", name)
                .addParam("upwd", pwd)
                .build().post(UrlSqPlatform.LOGIN, callBack);
    }

    /**
     * 平台账号登录，返回 ptoken、puid
     */
    public static void loginSq(HttpCallBack callBack, String name, String pwd) {
        new SqRequestBean.Builder()
                .addParam("uname", name)
                .addParam("upwd", pwd)
                .build().post(UrlSqPlatform.LOGIN_SQ, callBack);
    }

    /**
     * 平台账号注册，返回 ptoken、puid
     */
    public static void registerSq(HttpCallBack callBack, String name, String pwd) {
        // Uses the same field names as loginSq, so registration and login are told apart by the
        // endpoint alone.
        new SqRequestBean.Builder()
                .addParam("uname", name)
                .addParam("upwd", pwd)
                .build().post(UrlSqPlatform.REG_SQ, callBack);
    }

    /**
     * 第三方（self / google / facebook）登录，返回游戏用户的 token、uid
     */
    public static void oauthLogin(String provider, String appId, String puid, String ptoken, String refreshToken, HttpCallBack callBack) {
        // provider names the third party that puid and ptoken belong to. appid and refresh_token
        // are sent exactly as the caller passes them.
        new SqRequestBean.Builder()
                .addParam("provider", provider)
                .addParam("appid", appId)
                .addParam("puid", puid)
                .addParam("ptoken", ptoken)
                .addParam("refresh_token", refreshToken)
                .build().post(UrlSqPlatform.OAUTH_LOGIN, callBack);
    }

    /**
     * 把第三方账号绑定到 token 所属的游客账号
     */
    public static void oauthBind(String provider, String token, String appId, String puid, String ptoken, String refreshToken, HttpCallBack callBack) {
        // Differs from oauthLogin only by the extra token field, which picks the guest account
        // that receives the binding.
        new SqRequestBean.Builder()
                .addParam("provider", provider)
                .addParam("token", token)
                .addParam("appid", appId)
                .addParam("puid", puid)
                .addParam("ptoken", ptoken)
                .addParam("refresh_token", refreshToken)
                .build().post(UrlSqPlatform.OAUTH_BIND, callBack);
    }
}
