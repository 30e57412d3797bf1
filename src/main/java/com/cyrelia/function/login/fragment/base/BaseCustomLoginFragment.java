/*
 * Runs the guest-style login for a login fragment. onClickCustom checks for locally stored
 * credentials. If there are none, it shows the agreement dialog, and its sure-click callback
 * starts fastRegister. fastRegister gets a server-issued name and an encrypted password, decrypts
 * the password with the app key and stores both. If credentials exist, it calls login with them.
 * Every path ends in stopLoading plus one call to onLoginSuccess or onLoginFail, which forward to
 * the LoginListener set through setLoginListener.
 */
package com.cyrelia.function.login.fragment.base;

import com.sq.sdk.tool.util.SqLogUtil;
import com.cyrelia.common.constants.UrlSqPlatform;
import com.cyrelia.common.data.disk.SpUserInfo;
import com.cyrelia.common.data.disk.account.CustomInfoBean;
import com.cyrelia.common.data.external.SqSdkCommonDataRam;
import com.cyrelia.common.net.HttpCallBack;
import com.cyrelia.common.net.Response;
import com.cyrelia.common.util.SqPwdAesUtil;
import com.cyrelia.function.SqSdkHttpUtil;
import com.cyrelia.function.init.ui.PrivacyDialog;
import com.cyrelia.function.login.LoginListener;
import com.cyrelia.function.statistics.sdk.SdkStatisticHelper;

import org.json.JSONObject;

public class BaseCustomLoginFragment extends BaseSqLoginFragment {

    /**
     * May be null; onLoginSuccess and onLoginFail check for null, so without a listener the
     * outcome is silently dropped.
     */
    protected LoginListener mLoginListener;

    public void setLoginListener(LoginListener mLoginListener) {
        this.mLoginListener = mLoginListener;
    }

    protected void onClickCustom() {
        CustomInfoBean customInfoBean = CustomInfoBean.load();
        // No saved credentials means the account was never created on this device, so registration
        // is started only from the dialog's sure-click callback.
        if (customInfoBean == null) {
            PrivacyDialog.show(mContext, UrlSqPlatform.UAGREE, new PrivacyDialog.OnSureClickCallback() {
                @Override
                public void onSureClick() {
                    loading();
                    SqLogUtil.i("onClickCustom ： fastRegister and register");
                    fastRegister();
                }
            });

        } else {
            SqLogUtil.i("onClickCustom ： just login");
            String userName = customInfoBean.getName();
            String pwd = customInfoBean.getPwd();
            // login calls loading() itself, which is why this branch does not, unlike the
            // registration branch.
            login(SqSdkCommonDataRam.getInstance().getUserInfo(), userName, pwd);
        }
    }

    /**
     * Expects the caller to have shown loading already; every exit path calls stopLoading.
     */
    protected void fastRegister() {
        SqSdkHttpUtil.fReg(new HttpCallBack() {
            @Override
            public void onRequestSuccess(Response response) {
                SqLogUtil.i("fastRegister ： " + response.getData());
                // Only state 0 is treated as success; any other state, or an exception while
                // parsing or saving, falls through to stopLoading and onLoginFail below.
                if (response.getState() == 0) {
                    SpUserInfo userInfo = SqSdkCommonDataRam.getInstance().getUserInfo();

                    try {
                        // Saved before the JSON is parsed, so the type is written even if parsing
                        // then throws and the attempt is reported as failed.
                        userInfo.saveLoginType(4);
                        JSONObject object = new JSONObject(response.getData());
                        String name = object.getString("uname");
                        String pwd = object.getString("upwd");
                        String key = SqSdkCommonDataRam.getInstance().getAppKey();
                        // The password arrives encrypted and is stored decrypted, so the
                        // stored-credential branch of onClickCustom can pass it straight to login.
                        pwd = SqPwdAesUtil.aesDecrypt(pwd, key);
                        CustomInfoBean customInfoBean = new CustomInfoBean(name, pwd);
                        CustomInfoBean.save(customInfoBean);
                        SpUserInfo.customSave(response.getData(), userInfo);
                        stopLoading();
                        onTipsSuccess();
                        onLoginSuccess(2);

                        // Returning here skips the failure tail shared by the non-zero state and
                        // exception cases.
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                stopLoading();

                onLoginFail();
            }

            @Override
            public void onRequestError(String msg) {
                stopLoading();
                onLoginFail();
            }
        });
    }

    /**
     * Credentials are final because the anonymous callback captures them to persist them on
     * success.
     */
    protected void login(final SpUserInfo userInfo, final String name, final String pwd) {
        loading();
        SqSdkHttpUtil.login(new HttpCallBack() {
            @Override
            public void onRequestSuccess(Response response) {
                SqLogUtil.i("onLogin ： " + response.getData());
                try {

                    if (response.getState() == 0) {
                        // Persists the response with the credentials and type 4; an exception here
                        // is caught and ends in onLoginFail.
                        SpUserInfo.save(response.getData(), userInfo, name, pwd, 4);
                        stopLoading();
                        onTipsSuccess();
                        SdkStatisticHelper.sendEvent(false, "tourist_login_success");
                        onLoginSuccess(5);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                stopLoading();
                onLoginFail();
            }

            @Override
            public void onRequestError(String msg) {
                stopLoading();
                onLoginFail();
            }
        }, name, pwd);
    }

    /**
     * Passes the caller's code through unchanged, for example 2 after fast registration and 5
     * after a stored-credential login.
     */
    protected void onLoginSuccess(int loginType) {
        if (mLoginListener != null) {
            mLoginListener.onLoginSuccess(loginType);
        }
    }

    protected void onLoginFail() {
        if (mLoginListener != null) {
            mLoginListener.onLoginFail();
        }
    }
}
