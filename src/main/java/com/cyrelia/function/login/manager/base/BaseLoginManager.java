/*
 * Base for login managers. It holds the caller's Context for the shared loading dialog and toast
 * helpers, the same ones BaseSqLoginFragment gives fragments. The Context arrives through the
 * constructor, so it is usable at once.
 */
package com.cyrelia.function.login.manager.base;

import android.content.Context;

import com.cyrelia.common.ui.dialog.LoadingDialogManager;
import com.cyrelia.platform37.R;
import com.sq.sdk.tool.ui.SqToast;

/**
 * 登录管理的基类：加载框和提示
 */
public class BaseLoginManager {

    protected Context mContext;

    public BaseLoginManager(Context context) {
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
}
