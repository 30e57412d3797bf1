/*
 * Offers several ways to bind the current account, behind an agreement checkbox that starts
 * checked. onViewCreated wires the clicks, builds the Fb and Gp managers in bind mode (starting
 * the Gp one at once) and turns part of the agreement text into a link to PrivacyDialog. Each
 * button passes a code to onClickBind, which refuses while the box is unchecked and otherwise
 * starts the Fb or Gp flow, switches to the account page, or calls onClickCustom. mCurLoginType
 * records the started flow so onStart, onStop and onActivityResult forward only to that manager.
 * The managers report success with 4 for Fb and 3 for Gp.
 */
package com.cyrelia.function.login.fragment;

import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sq.sdk.tool.util.SQContextWrapper;
import com.sq.sdk.tool.util.SqLogUtil;
import com.cyrelia.common.constants.UrlSqPlatform;
import com.cyrelia.common.util.view.TextViewUtil;
import com.cyrelia.function.init.ui.PrivacyDialog;
import com.cyrelia.function.login.LoginPageSwitchListener;
import com.cyrelia.function.login.fragment.base.BaseCustomLoginFragment;
import com.cyrelia.function.login.manager.FbLoginManager;
import com.cyrelia.function.login.manager.GpLoginManager;
import com.cyrelia.platform37.R;

public class CustomerBindFragment extends BaseCustomLoginFragment implements View.OnClickListener, FbLoginManager.Listener {
    private ImageView mCheckBox;
    private FbLoginManager mFbLoginManager;
    private GpLoginManager mGpLoginManager;
    private LoginPageSwitchListener mLoginPageSwitchListener;
    /**
     * 0 until a flow starts, then 1 for Fb or 2 for Gp; it is set before the flow begins so
     * lifecycle calls and activity results reach the right manager.
     */
    private int mCurLoginType;

    @Override
    public @Nullable
    View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sy37_login_customer_bind, container, false);
    }

    /**
     * Must be set before the account bind button is pressed, since onBindAccount uses it without a
     * null check.
     */
    public void setLoginPageSwitchListener(LoginPageSwitchListener loginPageSwitchListener) {
        mLoginPageSwitchListener = loginPageSwitchListener;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initAgreement(view);
        initClick(view);
        initManager();

        TextView tvAgreement = view.findViewById(R.id.tv_agreement);
        String agreementText = SQContextWrapper.getApplicationContext().getString(R.string.str_sy37_register_agreement);
        // The span covers part of the agreement string, ending one character before its end, with
        // a color from resources; clicking it opens PrivacyDialog on the UAGREE address.
        TextViewUtil.setSpan(SQContextWrapper.getApplicationContext(), tvAgreement, R.string.str_sy37_register_agreement, true, R.color.color_tv_agreement, 8, agreementText.length() - 1, 10, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PrivacyDialog.show(mContext, UrlSqPlatform.UAGREE, null);
            }
        });
    }

    /**
     * Both managers are built on mContext in bind mode. The Fb one reports to this fragment, and
     * the Gp one to an inline listener with success code 3.
     */
    private void initManager() {
        mFbLoginManager = new FbLoginManager(mContext, FbLoginManager.FB_TYPE_BIND);
        mFbLoginManager.setListener(this);

        mGpLoginManager = new GpLoginManager(mContext, GpLoginManager.GP_TYPE_BIND);
        mGpLoginManager.setListener(new GpLoginManager.Listener() {
            @Override
            public void onGpLoginSuccess(String result) {
                onTipsSuccess();
                onLoginSuccess(3);
            }

            @Override
            public void onGpLoginFail() {
                onLoginFail();
            }
        });

        // Started here as soon as the view exists; the onStart override forwards again only after
        // the Gp flow has been chosen.
        mGpLoginManager.onStart();
    }

    @Override
    public void onFbLoginSuccess(String result) {
        onTipsSuccess();
        onLoginSuccess(4);
    }

    @Override
    public void onFbLoginFail() {
        onLoginFail();
    }

    private void initAgreement(@NonNull View view) {
        mCheckBox = view.findViewById(R.id.cb_agreement);
        // Selected means agreed, and onClickBind checks only this state.
        mCheckBox.setSelected(true);
        mCheckBox.setOnClickListener(this);
    }

    private void initClick(@NonNull View view) {
        view.findViewById(R.id.bt_custom).setOnClickListener(this);
        view.findViewById(R.id.bt_sq_login).setOnClickListener(this);
        view.findViewById(R.id.bt_gp_login).setOnClickListener(this);
        view.findViewById(R.id.bt_fb_login).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cb_agreement) {
            onAgreement();
        } else if (id == R.id.bt_custom) {
            onClickBind(4);
        } else if (id == R.id.bt_sq_login) {
            onClickBind(3);
        } else if (id == R.id.bt_gp_login) {
            onClickBind(2);
        } else if (id == R.id.bt_fb_login) {
            onClickBind(1);
        }
    }

    /**
     * 同意协议
     */
    private void onAgreement() {
        // Toggles agreement and swaps the icon to match: checked image when selected, no image
        // otherwise.
        mCheckBox.setSelected(!mCheckBox.isSelected());
        if (mCheckBox.isSelected()) {
            mCheckBox.setImageResource(R.drawable.sy37_content_icon_check);
        } else {
            mCheckBox.setImageDrawable(null);
        }
    }

    private void onClickBind(int bindType) {
        // Every bind path, including the account page switch, is blocked until the agreement is
        // selected.
        if (!mCheckBox.isSelected()) {
            Toast.makeText(getContext(), getString(R.string.str_sy37_agreement_notice), Toast.LENGTH_SHORT).show();
            return;
        }

        switch (bindType) {
            case 1:
                onBindFb();
                break;

            case 2:
                onBindGp();
                break;

            case 3:
                onBindAccount();
                break;

            case 4:
                onClickCustom();
                break;

            default:
                break;
        }
    }

    /**
     * 绑定fb
     */
    private void onBindFb() {
        // Recorded before login starts so onActivityResult forwards the Fb result.
        mCurLoginType = 1;
        mFbLoginManager.login();
    }

    private void onBindGp() {
        mCurLoginType = 2;

        // Clears the manager's account before signIn, so each tap starts a fresh sign-in.
        mGpLoginManager.clearAccount();
        mGpLoginManager.signIn();
    }

    private void onBindAccount() {
        // Passes 4 to the switch listener, which picks the page to show.
        mLoginPageSwitchListener.onSwitch(4);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Forwards only when the Gp flow was chosen and its manager exists.
        if (mCurLoginType == 2 && mGpLoginManager != null) {
            SqLogUtil.i("【SqLoginManager】 gp onStart");
            mGpLoginManager.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mCurLoginType == 2 && mGpLoginManager != null) {
            SqLogUtil.i("【SqLoginManager】 gp onStart");
            mGpLoginManager.onStop();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Sends the result to the manager of the started flow; with no flow started it is ignored.
        if (mCurLoginType == 1) {
            if (mFbLoginManager != null) {
                SqLogUtil.i("【CustomerBindFragment】 fb onActivityResult");
                mFbLoginManager.onActivityResult(requestCode, resultCode, data);
            }
        } else if (mCurLoginType == 2) {
            if (mGpLoginManager != null) {
                SqLogUtil.i("【OtherLoginFragment】 gp onActivityResult");
                mGpLoginManager.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
