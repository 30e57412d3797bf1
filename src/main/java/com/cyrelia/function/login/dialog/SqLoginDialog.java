/*
 * Login dialog that cannot be closed by the back key or an outside tap, and that shows one child
 * fragment per page code. The starting page comes from the arguments, and later switches come from
 * child fragments through onSwitch. Each fragment is created once, cached in a field and reused,
 * with its listeners set again every time it is shown. Success and failure are passed to the
 * SqResultListener from setListener, which must be set before a login finishes because it is used
 * without a null check. A successful login also reports an event and dismisses the dialog.
 */
package com.cyrelia.function.login.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyrelia.common.api.SqResultListener;
import com.cyrelia.common.data.disk.SpUserInfo;
import com.cyrelia.common.data.external.SqSdkCommonDataRam;
import com.cyrelia.common.util.SqBundleUtil;
import com.cyrelia.function.login.LoginListener;
import com.cyrelia.function.login.LoginPageSwitchListener;
import com.cyrelia.function.login.fragment.AccountLoginFragment;
import com.cyrelia.function.login.fragment.CustomerBindFragment;
import com.cyrelia.function.login.fragment.OtherLoginFragment;
import com.cyrelia.function.login.fragment.RegisterFragment;
import com.cyrelia.function.statistics.event.EventHelper;
import com.cyrelia.function.statistics.sdk.SdkStatisticHelper;
import com.cyrelia.platform37.PlatformConstants;
import com.cyrelia.platform37.R;

/**
 * Hosts one child fragment at a time in R.id.content. mCurPage codes are 0 main, 1 register, 2
 * account login and 3 customer bind. Pages 4 and 5 open the bind-mode login and register and are
 * stored as 2 and 1.
 */
public class SqLoginDialog extends BaseDialogFragment implements LoginListener, LoginPageSwitchListener {

    /**
     * Argument key for the starting page code; when the key is missing, Bundle.getInt gives 0,
     * which is the main page.
     */
    public static final String KEY_PAGE_TYPE = "KEY_PAGE_TYPE";

    private int mCurPage = 0;//0：lm_other_page

    private SqResultListener mListener;

    private OtherLoginFragment mOtherLoginFragment;
    private AccountLoginFragment mAccountLoginFragment;
    private RegisterFragment mRegisterFragment;
    private CustomerBindFragment mCustomerBindFragment;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sy37_login_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        configNotCancel();

        initPage();
    }

    /**
     * setCancelable(false) alone does not stop BACK from reaching the dialog; the key listener
     * consumes it, while every other key returns false and is handled normally.
     */
    private void configNotCancel() {
        Dialog dialog = getDialog();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            /**
             * Called when a key is dispatched to the Dialog.
             *
             * @param dialog  The Dialog the key has been dispatched to.
             * @param keyCode The code for the physical key that was pressed
             * @param event   The KeyEvent object containing full information about the event.
             * @return True if the listener has consumed the event, false otherwise.
             */
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The key action is not checked, so both the down and up events of BACK are
                // consumed.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
    }

    /**
     * Without arguments mCurPage stays 0. An unknown code reaches the default branch in onSwitch,
     * so no fragment is shown.
     */
    private void initPage() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mCurPage = bundle.getInt(KEY_PAGE_TYPE);
        }

        onSwitch(mCurPage);
    }

    private void showMain() {
        mCurPage = 0;
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        if (mOtherLoginFragment == null)
            mOtherLoginFragment = new OtherLoginFragment();
        // replace removes whatever fragment is in the container, so only one page is attached at a
        // time.
        fragmentTransaction.replace(R.id.content, mOtherLoginFragment);
        mOtherLoginFragment.setLoginListener(this);
        mOtherLoginFragment.setSwitchListener(this);
        fragmentTransaction.commit();
    }

    private void showCustomerBind() {
        mCurPage = 3;
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        if (mCustomerBindFragment == null)
            mCustomerBindFragment = new CustomerBindFragment();
        fragmentTransaction.replace(R.id.content, mCustomerBindFragment);
        mCustomerBindFragment.setLoginListener(this);
        mCustomerBindFragment.setLoginPageSwitchListener(this);
        fragmentTransaction.commit();
    }

    private void showRegister(boolean isBind) {
        mCurPage = 1;
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        if (mRegisterFragment == null)
            mRegisterFragment = new RegisterFragment();
        fragmentTransaction.replace(R.id.content, mRegisterFragment);
        mRegisterFragment.setSwitchListener(this);
        // The register page gets the outer SqResultListener instead of this dialog as its
        // LoginListener.
        mRegisterFragment.setListener(mListener);

        // The type is set before commit, and commit runs asynchronously, so the fragment already
        // has its mode when it is attached.
        mRegisterFragment.setType(isBind ? RegisterFragment.TYPE_BIND_REGISTER : RegisterFragment.TYPE_REGISTER);
        fragmentTransaction.commit();
    }

    private void showLogin(boolean isBind) {
        mCurPage = 2;
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        if (mAccountLoginFragment == null)
            mAccountLoginFragment = new AccountLoginFragment();
        fragmentTransaction.replace(R.id.content, mAccountLoginFragment);
        mAccountLoginFragment.setType(isBind ? AccountLoginFragment.TYPE_BIND : AccountLoginFragment.TYPE_LOGIN);
        mAccountLoginFragment.setSwitchListener(this);
        mAccountLoginFragment.setLoginListener(this);
        fragmentTransaction.commit();
    }

    @Override
    public void onLoginFail() {
        // Same first argument as the success call, but 1 instead of 0 as the second and no bundle.
        mListener.onResult(1, 1, null);
    }

    @Override
    public void onLoginSuccess(int loginType) {
        // Maps the child's login code to a platform type string, e.g. 3 gives the GP type; any
        // code outside 0 to 5, such as 9, is reported as an account login.
        String type;
        switch (loginType) {
            case 0:
                type = PlatformConstants.LoginType.PLATFORM_LOGIN_TYPE_BIND;
                break;
            case 1:
                type = PlatformConstants.LoginType.PLATFORM_LOGIN_TYPE_ACCOUNT;
                break;
            case 2:
                type = PlatformConstants.LoginType.PLATFORM_LOGIN_TYPE_REGISTER;
                break;
            case 3:
                type = PlatformConstants.LoginType.PLATFORM_LOGIN_TYPE_GP;
                break;
            case 4:
                type = PlatformConstants.LoginType.PLATFORM_LOGIN_TYPE_FB;
                break;
            case 5:
                type = PlatformConstants.LoginType.PLATFORM_LOGIN_TYPE_CUSTOM;
                break;
            default:
                type = PlatformConstants.LoginType.PLATFORM_LOGIN_TYPE_ACCOUNT;
        }

        // uid and token are read from the shared in-memory user info at the moment of success.
        SpUserInfo spUserInfo = SqSdkCommonDataRam.getInstance().getUserInfo();
        String sq_uid = spUserInfo.getUserId();
        String sq_token = spUserInfo.getToken();

        mListener.onResult(1, 0, SqBundleUtil.bundle4Cp(type, sq_token, sq_uid));

        EventHelper.report("event_login");

        // The state-loss variant keeps the dismissal from throwing if the host has already saved
        // its state.
        dismissAllowingStateLoss();
    }

    @Override
    public void onSwitch(int page) {
        // Pages 3, 4 and 5 send no statistics event. Pages 4 and 5 reuse the login and register
        // fragments in bind mode.
        switch (page) {
            case 0:
                SdkStatisticHelper.sendEvent(false, "user_login_page");

                showMain();
                break;
            case 1:
                SdkStatisticHelper.sendEvent(false, "account_register_page");

                showRegister(false);
                break;
            case 2:
                SdkStatisticHelper.sendEvent(false, "account_login_page");

                showLogin(false);
                break;
            case 3:
                showCustomerBind();
                break;
            case 4:
                showLogin(true);
                break;
            case 5:
                showRegister(true);
                break;
            default:
                break;
        }
    }

    /**
     * The parameter shadows the field name, hence the explicit this.
     */
    public void setListener(SqResultListener mListener) {
        this.mListener = mListener;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Results go only to the fragment of the current page, and only for pages 3 and 0; on
        // other pages they are dropped.
        switch (mCurPage) {
            case 3:
                mCustomerBindFragment.onActivityResult(requestCode, resultCode, data);
                break;
            case 0:
                mOtherLoginFragment.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }
}
