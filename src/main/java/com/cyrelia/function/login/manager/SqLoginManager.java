/*
 * Runs the SDK login flow for a FragmentActivity. login() either resumes the login method recorded
 * in the cached SpUserInfo, or opens SqLoginDialog on page 0. Cached type 3 replays the stored
 * account and password through loginSq and then oauthLogin, type 4 logs in with the saved
 * CustomInfoBean, and types 1 and 2 hand off to FbLoginManager and GpLoginManager. Every outcome
 * goes to the SqResultListener with 1 as the first argument, 0 for success and 1 for failure. The
 * host activity has to forward onStart, onStop, onActivityResult and onDestroyed, and the
 * constructor registers with EventBus so switch-account events reach onEventMainThread.
 */
package com.cyrelia.function.login.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;

import com.sq.sdk.tool.util.SqLogUtil;
import com.cyrelia.common.api.SqResultListener;
import com.cyrelia.common.data.disk.SpUserInfo;
import com.cyrelia.common.data.disk.account.CustomInfoBean;
import com.cyrelia.common.data.external.SqSdkCommonDataRam;
import com.cyrelia.common.event.SqEvent;
import com.cyrelia.common.net.HttpCallBack;
import com.cyrelia.common.net.Response;
import com.cyrelia.common.util.SqBundleUtil;
import com.cyrelia.function.SqSdkHttpUtil;
import com.cyrelia.function.login.dialog.SqLoginDialog;
import com.cyrelia.function.login.manager.base.BaseLoginManager;
import com.cyrelia.function.statistics.event.EventHelper;
import com.cyrelia.function.statistics.sdk.SdkStatisticHelper;
import com.cyrelia.platform37.Platform;
import com.cyrelia.platform37.PlatformConstants;
import com.cyrelia.platform37.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

//0、总属性
//1、loginDialog显示与隐藏
//2、账号登陆
//3、FB
//4、Google(在activity的生命周期中做处理)
public class SqLoginManager extends BaseLoginManager {

    private SqLoginDialog mSqLoginDialog;
    private FbLoginManager mFbLoginManager;
    private GpLoginManager mGpLoginManager;
    private FragmentActivity mFragmentActivity;
    private SqResultListener mSqResultListener;

    /**
     * The context must be a FragmentActivity, otherwise the cast below throws ClassCastException;
     * the same activity later hosts the login dialog.
     */
    public SqLoginManager(Context context, SqResultListener sqResultListener) {
        super(context);
        mFragmentActivity = (FragmentActivity) context;
        mSqResultListener = sqResultListener;
        EventBus.getDefault().register(this);
    }

    //---------总入口------------------------------------------------
    public void login() {
        // A true result only means that an automatic flow has been started; success or failure
        // arrives later through mSqResultListener, so no dialog is shown on this path.
        if (checkAutoLogin()) {
            SdkStatisticHelper.sendEvent(false, "auto_login");
            SqLogUtil.i("auto login");
        } else {
            SqLogUtil.i("just login");
            showDialog(0);
        }
    }

    //---------根据登陆类型自动登陆------------------------------------------------
    //1获取用户信息,传递不同的的判断给下一步
    private boolean checkAutoLogin() {
        // The cached login type picks the path: 3 is account, 4 is custom account, 1 is Facebook,
        // 2 is Google; any other value returns false and the caller shows the dialog.
        SpUserInfo spUserInfo = SqSdkCommonDataRam.getInstance().getUserInfo();
        //如果缓存为账号登陆，则自动登陆
        if (spUserInfo.getLoginType() == 3) {
            autoAccountLogin(spUserInfo);
            return true;
            //如果缓存为自定义账号登陆，则用本地保存的账号密码自动登陆
        } else if (spUserInfo.getLoginType() == 4) {
            autoCustomLogin();
            return true;
            //FB
        } else if (spUserInfo.getLoginType() == 1) {
            authFbLogin();
            return true;
            //GP
        } else if (spUserInfo.getLoginType() == 2) {
            authGpLogin();
            return true;
        } else {
            return false;
        }
    }

    private void autoCustomLogin() {
        SqLogUtil.i("autoCustomLogin");
        // Without stored custom credentials a failure is reported at once, and no dialog is opened
        // for the user.
        final CustomInfoBean localCustomInfo = CustomInfoBean.load();
        if (localCustomInfo == null) {
            SqLogUtil.e("autoCustomLogin err : local CustomInfoBean is null...");
            mSqResultListener.onResult(1, 1, null);
            return;
        }
        // The loading indicator opened here is closed by stopLoading on every path of the
        // callback, including errors.
        loading();
        SqSdkHttpUtil.login(new HttpCallBack() {
            @Override
            public void onRequestSuccess(Response response) {
                SqLogUtil.i("auto_CustomLogin : " + response.getData());
                // Only state 0 counts as success; any other state, or an exception while parsing,
                // falls through to the failure report after the try block.
                if (response.getState() == 0) {
                    try {
                        SpUserInfo spUserInfo = SqSdkCommonDataRam.getInstance().getUserInfo();
                        // The response is saved with login type 4, so the next login() takes this
                        // custom auto-login path again.
                        SpUserInfo.save(response.getData(), spUserInfo, 4);
                        JSONObject jso = new JSONObject(response.getData());
                        boolean isBindUname = false;
                        if (jso.has("isbinduname")) {
                            // The flag is true only when the key is present and its string value
                            // is exactly "0"; in that case the stored bean is refreshed from the
                            // response and dialog page 3 is shown instead of reporting success.
                            isBindUname = "0".equals(jso.getString("isbinduname"));
                        }
                        if (isBindUname) {
                            CustomInfoBean.fromJson(response.getData(), localCustomInfo);
                            CustomInfoBean.save(localCustomInfo);
                            showDialog(3);
                        } else {
                            onTipsSuccess();
                            mSqResultListener.onResult(1,
                                    0,
                                    SqBundleUtil.bundle4Cp(PlatformConstants.LoginType.PLATFORM_LOGIN_TYPE_CUSTOM, spUserInfo.getToken(), spUserInfo.getUserId()));
                            EventHelper.report("event_login");
                        }
                        stopLoading();
                        // Returning here skips the failure report below, which is reached only
                        // when the state is not 0 or an exception is thrown.
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        SqLogUtil.e("autoCustomLogin err : " + e.toString());
                    }
                }
                mSqResultListener.onResult(1, 1, null);
                stopLoading();
            }

            @Override
            public void onRequestError(String msg) {
                stopLoading();
                mSqResultListener.onResult(1, 1, null);
            }
        }, localCustomInfo.getName(), localCustomInfo.getPwd());
    }

    //Google登录
    private void authGpLogin() {
        SqLogUtil.i("authGpLogin");
        // The Google manager is created lazily and kept, so onStart, onStop, onActivityResult and
        // clearAccount all work on this same instance; the listener is replaced on every call.
        if (mGpLoginManager == null) {
            mGpLoginManager = new GpLoginManager(mContext, GpLoginManager.GP_TYPE_LOGIN);
        }
        mGpLoginManager.setListener(new GpLoginManager.Listener() {
            @Override
            public void onGpLoginSuccess(String userId) {
                onTipsSuccess();
                SpUserInfo spUserInfo = SqSdkCommonDataRam.getInstance().getUserInfo();
                mSqResultListener.onResult(1, 0, SqBundleUtil.bundle4Cp(PlatformConstants.LoginType.PLATFORM_LOGIN_TYPE_GP, spUserInfo.getToken(), spUserInfo.getUserId()));
                EventHelper.report("event_login");
            }

            @Override
            public void onGpLoginFail() {
                mSqResultListener.onResult(1, 1, null);
            }
        });
        mGpLoginManager.signIn();
    }


    public void onStart() {
        // Lifecycle calls are forwarded only while the cached login type is 2 (Google); the
        // manager is created here as well, so onStart can run before authGpLogin.
        if (SqSdkCommonDataRam.getInstance().getUserInfo().getLoginType() == 2) {
            SqLogUtil.i("【SqLoginManager】 gp onStart");
            if (mGpLoginManager == null) {
                mGpLoginManager = new GpLoginManager(mContext, GpLoginManager.GP_TYPE_LOGIN);
            }
            mGpLoginManager.onStart();
        }
    }

    public void onStop() {
        if (SqSdkCommonDataRam.getInstance().getUserInfo().getLoginType() == 2) {
            SqLogUtil.i("【SqLoginManager】 gp onStop");
            if (mGpLoginManager == null) {
                mGpLoginManager = new GpLoginManager(mContext, GpLoginManager.GP_TYPE_LOGIN);
            }
            mGpLoginManager.onStop();
        }
    }

    //Facebook登录
    private void authFbLogin() {
        SqLogUtil.i("authFbLogin");
        // Unlike the Google manager, a new Facebook manager replaces the old one on each call, and
        // onActivityResult forwards only to the latest one.
        mFbLoginManager = new FbLoginManager(mContext, 0);
        mFbLoginManager.setListener(new FbLoginManager.Listener() {

            @Override
            public void onFbLoginSuccess(String userId) {
                onTipsSuccess();
                SpUserInfo spUserInfo = SqSdkCommonDataRam.getInstance().getUserInfo();
                mSqResultListener.onResult(1, 0, SqBundleUtil.bundle4Cp(PlatformConstants.LoginType.PLATFORM_LOGIN_TYPE_FB, spUserInfo.getToken(), spUserInfo.getUserId()));
                EventHelper.report("event_login");
            }

            @Override
            public void onFbLoginFail() {
                // Only the Facebook failure path shows a failure tip before reporting the failure
                // code.
                onTipsFail(R.string.str_sy37_login_fb_fail);
                mSqResultListener.onResult(1, 1, null);
            }
        });
        // The result comes back asynchronously through the listener set above, sometimes after an
        // activity result forwarded by onActivityResult.
        mFbLoginManager.checkAutoLogin();
    }

    //---------控制SqLoginDialog的显示隐藏------------------------------------------------
    public void showDialog(int pageType) {
        // When the activity is finishing, nothing is shown and the caller gets no callback from
        // this call.
        if (!mFragmentActivity.isFinishing()) {
            // Each call builds a new dialog and overwrites mSqLoginDialog, so only the most recent
            // dialog receives onActivityResult and is dismissed by onDestroyed.
            mSqLoginDialog = new SqLoginDialog();
            Bundle bundle = new Bundle();
            bundle.putInt(SqLoginDialog.KEY_PAGE_TYPE, pageType);
            mSqLoginDialog.setArguments(bundle);
            mSqLoginDialog.setListener(mSqResultListener);
            mSqLoginDialog.show(mFragmentActivity.getSupportFragmentManager(), mSqLoginDialog.getClass().getSimpleName());
        }
    }

    //-------接收SqEvent事件（切换账号）----------------------------------------
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SqEvent sqEvent) {
        // ThreadMode.MAIN delivers this on the main thread; only event type 0 triggers the account
        // change and every other type is ignored.
        if (sqEvent.type == 0) {
            Platform.getInstance().changeAccount();
        }
    }

    //---------自动登陆------------------------------------------------
    private void autoAccountLogin(final SpUserInfo spUserInfo) {
        SqLogUtil.i("autoAccountLogin: " + spUserInfo.getSqCurrentAccount());
        loading();
        // Login takes two requests: loginSq with the stored account and password returns ptoken
        // and puid, and these are exchanged through oauthLogin for the token and user id that are
        // saved into spUserInfo.
        SqSdkHttpUtil.loginSq(new HttpCallBack() {
            @Override
            public void onRequestSuccess(Response response) {
                SqLogUtil.i("autoAccountLogin ： " + response.getData());
                if (response.getState() == 0) {
                    try {
                        JSONObject data = new JSONObject(response.getData());
                        // optString returns an empty string for a missing key, so oauthLogin still
                        // runs with empty values if the first response lacks them.
                        String ptoken = data.optString("ptoken");
                        String puid = data.optString("puid");
                        SqSdkHttpUtil.oauthLogin("self", "appid", puid, ptoken, "refresh_token", new HttpCallBack() {
                            @Override
                            public void onRequestSuccess(Response response) {
                                try {
                                    // The second response is saved without checking its state; an
                                    // exception from saveFromJson is reported as a failure in the
                                    // catch block.
                                    SpUserInfo.saveFromJson(response.getData(), spUserInfo);
                                    stopLoading();
                                    onTipsSuccess();
                                    mSqResultListener.onResult(1, 0, SqBundleUtil.bundle4Cp(PlatformConstants.LoginType.PLATFORM_LOGIN_TYPE_ACCOUNT, spUserInfo.getToken(), spUserInfo.getUserId()));
                                    EventHelper.report("event_login");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    stopLoading();
                                    mSqResultListener.onResult(1, 1, null);
                                }
                            }

                            @Override
                            public void onRequestError(String errMsg) {
                                stopLoading();
                                mSqResultListener.onResult(1, 1, null);
                            }
                        });
                        // Returning stops the first-step failure report below from firing while
                        // the second request is still pending.
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                stopLoading();
                mSqResultListener.onResult(1, 1, null);
            }

            @Override
            public void onRequestError(String msg) {
                stopLoading();
                // On a network error in the first step, dialog page 2 is opened and the failure is
                // also reported to the caller.
                showDialog(2);
                mSqResultListener.onResult(1, 1, null);
            }
        }, spUserInfo.getSqCurrentAccount(), spUserInfo.getSqCurrentPwd());
    }


    //--------清除账户(GP逻辑)-------------------------------------------------------
    public void clearAccount() {
        // This acts only if a Google manager was created in this instance, through authGpLogin,
        // onStart or onStop.
        if (mGpLoginManager != null) {
            SqLogUtil.e("清除账号");
            mGpLoginManager.clearAccount();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The dialog always gets the result; the Facebook and Google managers get it only when
        // they exist and the cached login type matches them (1 or 2).
        if (mSqLoginDialog != null) mSqLoginDialog.onActivityResult(requestCode, resultCode, data);
        if (mFbLoginManager != null && SqSdkCommonDataRam.getInstance().getUserInfo().getLoginType() == 1) {
            SqLogUtil.i("【SqLoginManager】 fb onActivityResult");
            mFbLoginManager.onActivityResult(requestCode, resultCode, data);
        }
        if (mGpLoginManager != null && SqSdkCommonDataRam.getInstance().getUserInfo().getLoginType() == 2) {
            SqLogUtil.i("【SqLoginManager】 gp onActivityResult");
            mGpLoginManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onDestroyed() {
        // dismissAllowingStateLoss dismisses even after the activity has saved its state, and
        // clearing the field stops later onActivityResult calls from reaching a dismissed dialog.
        if (mSqLoginDialog != null) mSqLoginDialog.dismissAllowingStateLoss();
        mSqLoginDialog = null;
    }
}
