/*
 * Connects the SDK's channel calls to the login manager, the shared pay way, the float view and
 * the statistics reporters. init must run first, because it sets the context, the SDK listener and
 * the login manager that login, changeAccount and pay use. Every login result goes to the SDK
 * listener; a type 1 result then initialises the pay way and delivers pending purchases. Payment
 * outcomes return through the same listener with type 2, code 0 on success and code 1 on failure.
 */
package com.cyrelia.official;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.sq.sdk.tool.util.SqLogUtil;
import com.cyrelia.common.api.SqResultListener;
import com.cyrelia.common.data.bean.OrderBean;
import com.cyrelia.common.data.bean.RoleInfoBean;
import com.cyrelia.common.data.bean.SqPayBean;
import com.cyrelia.common.data.disk.DevManager;
import com.cyrelia.common.data.external.SqSdkCommonDataRam;
import com.cyrelia.common.pay_api.BasePayWay;
import com.cyrelia.function.channel.IChannel;
import com.cyrelia.function.statistics.user.PlayInfoSubmiter;
import com.cyrelia.function.statistics.appsflyer.AppsFlyerHelper;
import com.cyrelia.function.statistics.sdk.SdkStatisticHelper;
import com.cyrelia.media.statistics.event.reporter.EventReporter;
import com.cyrelia.function.floatview.SqFloatViewManager;
import com.cyrelia.official.function.init.business.PlatformInitManager;
import com.cyrelia.function.login.manager.SqLoginManager;
import com.cyrelia.pay.SqPayHelper;

public class SqChannel implements IChannel {

    /**
     * Receives every login and payment result for the SDK; assigned in init.
     */
    private SqResultListener mListener4Sdk;
    private SqLoginManager mSqLoginManager;
    private Context mContext;
    /**
     * Becomes true only after a login result with code 0; changeAccount resets it.
     */
    private boolean isLogin;
    /**
     * Created lazily by getPayWay, then reused for init, pay, activity results and destroy.
     */
    private BasePayWay mPayWay;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public void afterCheckPermission(final Context context) {
        // Uses the static application instance, which is null if OfficialApplication.onCreate has
        // not run.
        AppsFlyerHelper.getInstance().setCustomerIdAndTrack(DevManager.getDev(), OfficialApplication.sInstance);
        EventReporter.getInstance().init(context);

    }

    @Override
    public void init(Context context, SqResultListener listener) {
        SqSdkCommonDataRam.getInstance().getGaidInfo().refreshGaid();
        mContext = context;
        mListener4Sdk = listener;

        // The platform initialiser gets the same SDK listener, so its results reach the SDK
        // directly.
        new PlatformInitManager().init(context, mListener4Sdk);

        mSqLoginManager = new SqLoginManager(mContext, new SqResultListener() {
            @Override
            public void onResult(int type, int code, Bundle args) {
                // Each result is forwarded before any local handling, whatever its type.
                mListener4Sdk.onResult(type, code, args);
                // 1 为登录结果
                if (type == 1) {
                    onLoginResult(code);
                    SqLogUtil.e("\u8c03\u7528\u8c37\u6b4c\u521d\u59cb\u5316\u72b6\u6001");
                    // The cast requires the context given to init to be an Activity. This branch
                    // runs for every login result of type 1, success or not; an init failure is
                    // ignored.
                    getPayWay().init((Activity) mContext, new BasePayWay.InitListener() {
                        @Override
                        public void initSuccess() {
                            getPayWay().queryInventoryAndDiliver();
                        }

                        @Override
                        public void initFail(String msg) {

                        }
                    });
                }
            }
        });
    }

    /**
     * On success it reports the login, shows the float view, marks the user logged in and sends
     * the statistic, then calls onDestroyed on the login manager while keeping the field set.
     */
    private void onLoginResult(int code) {
        if (mSqLoginManager == null) {
            return;
        }
        // 0 为登录成功
        if (code == 0) {
            EventReporter.getInstance().getRoleEventReporter().reportLogin();
            SqFloatViewManager.getInstance().showNormalFloatView();
            isLogin = true;
            SdkStatisticHelper.sendEvent(isLogin, "login_success");
            mSqLoginManager.onDestroyed();
        }
    }

    /**
     * Left empty; delivery of pending purchases starts from the login callback in init.
     */
    @Override
    public void queryInventoryAndDiliver() {

    }

    @Override
    public void login() {
        // mSqLoginManager is null until init has run.
        mSqLoginManager.login();
    }


    @Override
    public void changeAccount() {
        SqLogUtil.d("\u8c03\u7528changeAccount");
        try {
            // Acts only for a logged-in user: it removes the float view, clears the account and
            // shows dialog 2. Otherwise it only logs, and any exception is printed and swallowed.
            if (isLogin) {
                isLogin = false;
                SqFloatViewManager.getInstance().destroyFloatView();
                mSqLoginManager.clearAccount();
                mSqLoginManager.showDialog(2);
            } else {
                SqLogUtil.d("\u8bf7\u5148\u8c03\u7528\u767b\u9646");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void pay(SqPayBean sqPayBean, OrderBean orderBean, final Bundle resultBeanBundle) {
        SdkStatisticHelper.sendEvent(true, "p");
        SqLogUtil.e("\u4e0b\u5355\u91d1\u989d: " + sqPayBean.getMoney());
        EventReporter.getInstance().getPayReporter().reportPayInit();
        // The pay way is initialised again on every payment before paying. The caller's bundle is
        // passed back unchanged with code 0 on success, or code 1 on a payment or init failure.
        getPayWay().init(((Activity) mContext), new BasePayWay.InitListener() {
            @Override
            public void initSuccess() {
                SqLogUtil.d("gp \u652f\u4ed8\u521d\u59cb\u5316\u6210\u529f");
                getPayWay().pay(sqPayBean, orderBean, new BasePayWay.PayListener() {
                    @Override
                    public void paySuccess(String param) {
                        SqLogUtil.e("sq \u6e20\u9053\u652f\u4ed8\u6210\u529f");
                        EventReporter.getInstance().getPayReporter().reportPayEvent(sqPayBean.getMoney());
                        mListener4Sdk.onResult(2, 0, resultBeanBundle);
                    }

                    @Override
                    public void payFail(String param) {
                        SqLogUtil.e("sq \u6e20\u9053\u652f\u4ed8\u5931\u8d25");
                        EventReporter.getInstance().getPayReporter().reportPayCancel();
                        mListener4Sdk.onResult(2, 1, resultBeanBundle);
                    }
                });
            }

            @Override
            public void initFail(String msg) {
                EventReporter.getInstance().getPayReporter().reportPayCancel();
                mListener4Sdk.onResult(2, 1, resultBeanBundle);
            }
        });
    }

    @Override
    public void onStart() {
        // The lifecycle forwards skip the login manager while init has not created it.
        if (mSqLoginManager != null) {
            mSqLoginManager.onStart();
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onStop() {
        if (mSqLoginManager != null) {
            mSqLoginManager.onStop();
        }
    }

    @Override
    public void onDestroyed() {
        if (mSqLoginManager != null) {
            mSqLoginManager.onDestroyed();
        }
        SqFloatViewManager.getInstance().destroyFloatView();
        // getPayWay builds a pay way here if payment was never used, so destroy always has one.
        getPayWay().onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mSqLoginManager != null) {
            mSqLoginManager.onActivityResult(requestCode, resultCode, data);
        }
        // Each activity result goes to both the login manager and the pay way; each decides
        // whether it is theirs.
        getPayWay().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

    }

    @Override
    public void submitPlayerInfo(RoleInfoBean info, int type) {
        // Type 0 means a role was created, 1 a level-up with the role's level, and 2 entering the
        // game. Any type, including others, is then passed to PlayInfoSubmiter.
        if (type == 0) {
            SdkStatisticHelper.sendEvent(isLogin, "create_role");
            //添加 创建角色打点
            EventReporter.getInstance().getRoleEventReporter().reportCreateRole();
        } else if (type == 1) {
            EventReporter.getInstance().getRoleLevelReporter().levelUp(info.getRoleLevel());
        } else if (type == 2) {
            SdkStatisticHelper.sendEvent(isLogin, "entergame");
        }
        PlayInfoSubmiter.submit(mContext, info, type);
    }

    private BasePayWay getPayWay(){
        if (mPayWay == null) {
            mPayWay = new SqPayHelper().getPayWay();
        }
        return mPayWay;
    }
}
