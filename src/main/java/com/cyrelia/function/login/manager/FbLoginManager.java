package com.cyrelia.function.login.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.sq.sdk.tool.util.SqLogUtil;
import com.cyrelia.common.data.disk.SpUserInfo;
import com.cyrelia.common.data.disk.account.CustomInfoBean;
import com.cyrelia.common.data.external.SqSdkCommonDataRam;
import com.cyrelia.common.net.HttpCallBack;
import com.cyrelia.common.net.Response;
import com.cyrelia.function.SqSdkHttpUtil;
import com.cyrelia.function.login.manager.base.BaseLoginManager;

import java.util.Collections;

/**
 * Facebook login through the Facebook SDK. The access token's user id and token are then sent to
 * the server, either to log in or, in bind mode, to attach them to the stored guest account.
 */
public class FbLoginManager extends BaseLoginManager {
    /**
     * 绑定（0 为普通登陆）
     */
    public static final int FB_TYPE_BIND = 1;

    private final CallbackManager mCallbackManager;
    private final int mCurType;
    private Listener mListener;

    public FbLoginManager(Context context, int curType) {
        super(context);
        mCurType = curType;
        // No manifest merger brings in the SDK's own init provider, so it is initialized here (once).
        FacebookSdk.sdkInitialize(context.getApplicationContext());
        mCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                SqLogUtil.i("fb login success : " + loginResult.getAccessToken().getUserId());
                onFbToken(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                SqLogUtil.w("fb login cancel");
                mListener.onFbLoginFail();
            }

            @Override
            public void onError(FacebookException error) {
                SqLogUtil.e("fb login err : " + error);
                mListener.onFbLoginFail();
            }
        });
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * Opens Facebook's login; the result comes back through onActivityResult. The context must be
     * an Activity.
     */
    public void login() {
        LoginManager.getInstance().logInWithReadPermissions((Activity) mContext, Collections.singletonList("public_profile"));
    }

    /**
     * Logs in with the access token the Facebook SDK has kept; without a valid one, opens the login.
     */
    public void checkAutoLogin() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null && !accessToken.isExpired()) {
            onFbToken(accessToken);
        } else {
            login();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void onFbToken(AccessToken accessToken) {
        if (mCurType == FB_TYPE_BIND) {
            bind(accessToken);
        } else {
            requestSqOtherLogin(accessToken.getToken(), accessToken.getUserId());
        }
    }

    private void bind(final AccessToken accessToken) {
        loading();
        // Binding needs the stored guest account, whose token names the account to bind. Without
        // one, loading stops and no listener callback fires (as for Google).
        CustomInfoBean bean = CustomInfoBean.load();
        if (bean == null) {
            SqLogUtil.e("账号绑定 : CustomInfoBean is null...");
            stopLoading();
            return;
        }
        SqSdkHttpUtil.oauthBind("facebook", bean.token, "appid", accessToken.getUserId(), accessToken.getToken(), "refresh_token",
                new HttpCallBack() {
                    @Override
                    public void onRequestSuccess(Response response) {
                        SqLogUtil.i("fb bindAccount : " + response.getData());
                        stopLoading();
                        if (response.getState() == 0) {
                            // Type 1 records the account as Facebook-linked, as a Facebook login does.
                            SqSdkCommonDataRam.getInstance().getUserInfo().saveLoginType(1);
                            mListener.onFbLoginSuccess(accessToken.getUserId());
                        } else {
                            mListener.onFbLoginFail();
                        }
                    }

                    @Override
                    public void onRequestError(String msg) {
                        SqLogUtil.e("fb bindAccount err : " + msg);
                        stopLoading();
                        mListener.onFbLoginFail();
                    }
                });
    }

    private void requestSqOtherLogin(String token, final String userId) {
        SqLogUtil.i("fb登录成功，准备登录37 : userId = " + userId);
        loading();
        SqSdkHttpUtil.oauthLogin("facebook", "appid", userId, token, "refresh_token", new HttpCallBack() {
            @Override
            public void onRequestSuccess(Response response) {
                SqLogUtil.i("登录37 OAUTH_FB requestSqOtherLogin : " + response.getData());
                if (response.getState() == 0) {
                    try {
                        SpUserInfo.saveOthers(response.getData(), SqSdkCommonDataRam.getInstance().getUserInfo(), 1);
                        stopLoading();
                        mListener.onFbLoginSuccess(userId);
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                stopLoading();
                mListener.onFbLoginFail();
            }

            @Override
            public void onRequestError(String msg) {
                SqLogUtil.e("登录37 onRequestError : " + msg);
                stopLoading();
                mListener.onFbLoginFail();
            }
        });
    }

    public interface Listener {
        void onFbLoginSuccess(String account);

        void onFbLoginFail();
    }
}
