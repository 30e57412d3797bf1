/*
 * Runs the third-party login screen: a terms checkbox gates the Facebook and Google Play buttons,
 * the account button asks mSwitchListener to switch page, and the tourist button goes to
 * onClickCustom. Clicking Facebook or Google Play records the provider in mCurLoginType before
 * starting that provider's manager. Later lifecycle calls and activity results use that field to
 * reach the same manager. The managers report back through the Listener callbacks, which show the
 * privacy dialog the first time an account is seen and then finish the login through the base
 * class.
 */
package com.cyrelia.function.login.fragment;

import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sq.sdk.tool.util.SqLogUtil;
import com.cyrelia.common.constants.UrlSqPlatform;
import com.cyrelia.common.data.disk.account.OtherLoginAccountBean;
import com.cyrelia.function.init.ui.PrivacyDialog;
import com.cyrelia.function.login.LoginPageSwitchListener;
import com.cyrelia.function.login.fragment.base.BaseCustomLoginFragment;
import com.cyrelia.function.login.manager.FbLoginManager;
import com.cyrelia.function.login.manager.GpLoginManager;
import com.cyrelia.function.statistics.sdk.SdkStatisticHelper;
import com.cyrelia.platform37.R;

/**
 * Fb和Gp登陆的页面
 * 游客登陆、账号登陆、Fb登陆、Gp登陆的页面
 */
public class OtherLoginFragment extends BaseCustomLoginFragment implements FbLoginManager.Listener, GpLoginManager.Listener, View.OnClickListener {
    /**
     * These int codes are compared against mCurLoginType; its default of 0 matches none of them,
     * so onStart, onStop and onActivityResult do nothing until a provider button has been clicked.
     */
    public static final int LOGIN_TYPE_FB = 1;
    public static final int LOGIN_TYPE_GP = 2;
    public static final int LOGIN_TYPE_ACCOUNT = 3;
    public static final int LOGIN_TYPE_CUSTOMER = 4;

    /**
     * 是否同意服务条款
     */
    private ImageView mCheckBox;

    /**
     * 当前使用的第三方类型，方便resume
     */
    private int mCurLoginType;

    /**
     * Both managers are created in initManager from onViewCreated; onStart and onActivityResult
     * also run on this fragment, so they null-check before use.
     */
    private FbLoginManager mFbLoginManager;
    private GpLoginManager mGpLoginManager;

    private LoginPageSwitchListener mSwitchListener;

    public void setSwitchListener(LoginPageSwitchListener listener) {
        mSwitchListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sy37_login_main_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initManager();
    }

    private void initView(View view) {
        view.findViewById(R.id.bt_fb_login).setOnClickListener(this);
        view.findViewById(R.id.bt_gp_login).setOnClickListener(this);
        view.findViewById(R.id.bt_sq_login).setOnClickListener(this);

        //是否同意服务协议
        mCheckBox = view.findViewById(R.id.cb_agreement);
        // The box starts selected, so agreement is assumed until the user taps it; onAgreement
        // flips it from this state.
        mCheckBox.setSelected(true);
        mCheckBox.setOnClickListener(this);

        view.findViewById(R.id.bt_custom).setOnClickListener(this);

        TextView tvAgreement = view.findViewById(R.id.tv_agreement);
        initTvAgreement(tvAgreement);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cb_agreement) {
            onAgreement();
        } else if (id == R.id.bt_sq_login) {
            //账号密码登录
            SdkStatisticHelper.sendEvent(false, "account_login");
            // mSwitchListener must be set through setSwitchListener before the view can be
            // clicked, since it is used here with no null check.
            mSwitchListener.onSwitch(2);
        } else if (id == R.id.bt_gp_login) {
            SdkStatisticHelper.sendEvent(false, "gp_login");
            onClickAuthLogin(LOGIN_TYPE_GP);
        } else if (id == R.id.bt_fb_login) {
            SdkStatisticHelper.sendEvent(false, "fb_login");
            onClickAuthLogin(LOGIN_TYPE_FB);
        } else if (id == R.id.bt_custom) {
            SdkStatisticHelper.sendEvent(false, "tourist_login");
            onClickCustom();
        }
    }

    /**
     * 勾选同意
     */
    private void onAgreement() {
        // The selected flag holds the agreement state and the image only mirrors it: a tick when
        // selected, no drawable when cleared.
        mCheckBox.setSelected(!mCheckBox.isSelected());
        if (mCheckBox.isSelected()) {
            mCheckBox.setImageResource(R.drawable.sy37_content_icon_check);
        } else {
            mCheckBox.setImageDrawable(null);
        }
    }

    /**
     * 点击Fb或者Gp登陆
     *
     * @param loginType 登陆类型
     */
    private void onClickAuthLogin(int loginType) {
        // An unchecked box stops Facebook and Google Play here with a toast, before mCurLoginType
        // is changed or any manager is called.
        if (!mCheckBox.isSelected()) {
            Toast.makeText(getContext(), getString(R.string.str_sy37_agreement_notice), Toast.LENGTH_SHORT).show();
            return;
        }

        switch (loginType) {
            case LOGIN_TYPE_FB:
                onFbClick();
                break;
            case LOGIN_TYPE_GP:
                onGpClick();
                break;
            default:
                break;
        }
    }

    /**
     * A new Facebook manager is built on every view creation. The Google Play manager is built
     * only while the field is null, so an instance made earlier, for example by onStart, is kept
     * along with its listener.
     */
    private void initManager() {
        mFbLoginManager = new FbLoginManager(mContext, 0);
        mFbLoginManager.setListener(this);
        if (mGpLoginManager == null) {
            SqLogUtil.e("【OtherLoginFragment】 initManager");
            mGpLoginManager = new GpLoginManager(mContext, GpLoginManager.GP_TYPE_LOGIN);
            mGpLoginManager.setListener(this);
        }
    }

    private void onFbClick() {
        // The type is set before login() so that the activity result the provider returns reaches
        // the Facebook manager in onActivityResult.
        mCurLoginType = LOGIN_TYPE_FB;
        mFbLoginManager.login();
    }

    private void onGpClick() {
        mCurLoginType = LOGIN_TYPE_GP;
        mGpLoginManager.signIn();
    }

    @Override
    public void onFbLoginSuccess(String account) {//fb登陆成功
        SdkStatisticHelper.sendEvent(false, "fb_login_success");
        // An empty account skips the new-account check. A new account is saved before the dialog
        // is shown, so the dialog appears once per account, and the login only completes once the
        // user confirms it. A known account completes at once.
        if (!TextUtils.isEmpty(account) && OtherLoginAccountBean.isNewFbAccount(account)) {
            OtherLoginAccountBean.saveFbAccount(account);
            PrivacyDialog.show(mContext, UrlSqPlatform.UAGREE, new PrivacyDialog.OnSureClickCallback() {
                @Override
                public void onSureClick() {
                    onTipsSuccess();
                    onLoginSuccess(LOGIN_TYPE_CUSTOMER);
                }
            });
        } else {
            onTipsSuccess();
            onLoginSuccess(LOGIN_TYPE_CUSTOMER);
        }
    }

    @Override
    public void onGpLoginSuccess(String account) {
        SdkStatisticHelper.sendEvent(false, "gp_login_success");
        if (!TextUtils.isEmpty(account) && OtherLoginAccountBean.isNewGpAccount(account)) {
            OtherLoginAccountBean.saveGpAccount(account);
            PrivacyDialog.show(mContext, UrlSqPlatform.UAGREE, new PrivacyDialog.OnSureClickCallback() {
                @Override
                public void onSureClick() {
                    onTipsSuccess();
                    onLoginSuccess(LOGIN_TYPE_ACCOUNT);
                }
            });
        } else {
            onTipsSuccess();
            onLoginSuccess(LOGIN_TYPE_ACCOUNT);
        }
    }

    @Override
    public void onFbLoginFail() {
        // Failure shows the provider-specific message, then passes the failure to the base class.
        onTipsFail(R.string.str_sy37_login_fb_fail);
        onLoginFail();
    }

    @Override
    public void onGpLoginFail() {
        onTipsFail(R.string.str_sy37_login_gp_fail);
        onLoginFail();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SqLogUtil.i("【OtherLoginFragment】 onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SqLogUtil.i("【OtherLoginFragment】 onDestroy");
        // stopLoading runs here so a login still waiting on a callback does not leave the base
        // class's loading state active after the fragment is gone.
        stopLoading();
    }

    @Override
    public void onResume() {
        super.onResume();
        SqLogUtil.i("【OtherLoginFragment】 onResume");
    }

    @Override
    public void onStart() {
        SqLogUtil.i("【OtherLoginFragment】 onStart");
        super.onStart();
        // Only a Google Play sign-in needs start and stop forwarding. If the manager is missing,
        // it is rebuilt with this fragment as listener before onStart is passed on.
        if (mCurLoginType == LOGIN_TYPE_GP) {
            if (mGpLoginManager == null) {
                SqLogUtil.e("【OtherLoginFragment】 onStart connect");
                mGpLoginManager = new GpLoginManager(mContext, GpLoginManager.GP_TYPE_LOGIN);
                mGpLoginManager.setListener(this);
            }
            mGpLoginManager.onStart();
        }
    }

    @Override
    public void onStop() {
        SqLogUtil.i("【OtherLoginFragment】 onStop");
        super.onStop();
        // Mirrors onStart: the stop is forwarded only for a Google Play sign-in and only if a
        // manager exists.
        if (mCurLoginType == LOGIN_TYPE_GP && mGpLoginManager != null) {
            mGpLoginManager.onStop();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are sent only to the manager of the provider last clicked. For example, after a
        // Facebook click, mCurLoginType is 1, so the Google Play manager never sees the result.
        if (mCurLoginType == LOGIN_TYPE_FB) {
            if (mFbLoginManager != null) {
                SqLogUtil.i("【OtherLoginFragment】 fb onActivityResult");
                mFbLoginManager.onActivityResult(requestCode, resultCode, data);
            }
        } else if (mCurLoginType == LOGIN_TYPE_GP) {
            if (mGpLoginManager != null) {
                SqLogUtil.i("【OtherLoginFragment】 gp onActivityResult");
                mGpLoginManager.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
