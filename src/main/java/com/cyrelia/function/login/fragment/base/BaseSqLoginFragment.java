/*
 * Shared helpers for login-screen fragments: a loading dialog, toasts and the clickable agreement
 * text, all using the attached Context. mContext is first set in onAttach, so none of the helpers
 * may run before the fragment is attached.
 */
package com.cyrelia.function.login.fragment.base;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.cyrelia.common.constants.UrlSqPlatform;
import com.cyrelia.common.ui.dialog.LoadingDialogManager;
import com.cyrelia.common.util.view.TextViewUtil;
import com.cyrelia.function.init.ui.PrivacyDialog;
import com.cyrelia.platform37.R;
import com.sq.sdk.tool.ui.SqToast;

/**
 * 登录页面的基类：加载框、提示和用户协议的文字
 */
public class BaseSqLoginFragment extends Fragment {

    protected Context mContext;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
    }

    protected void loading() {
        LoadingDialogManager.getInstance().showLoading(mContext);
    }

    protected void stopLoading() {
        LoadingDialogManager.getInstance().hideLoading();
    }

    protected void onTipsSuccess() {
        SqToast.show(mContext.getString(R.string.str_sy37_login_success));
    }

    protected void onTipsFail(int strRes) {
        SqToast.show(mContext.getString(strRes));
    }

    /**
     * 协议文字中的《用户协议》可点击，点击打开协议弹窗
     */
    protected void initTvAgreement(TextView tvAgreement) {
        String agreementText = mContext.getString(R.string.str_sy37_register_agreement);
        // The span runs from index 8 to one before the end, so the text needs an 8-character
        // prefix and one trailing character. For a 20-character string the span is [8, 19). Text
        // shorter than 9 characters makes setSpan throw. The text size is 10sp.
        TextViewUtil.setSpan(mContext, tvAgreement, R.string.str_sy37_register_agreement, true, R.color.color_tv_agreement, 8, agreementText.length() - 1, 10, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PrivacyDialog.show(mContext, UrlSqPlatform.UAGREE, null);
            }
        });
    }
}
