package com.cyrelia.common.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * 全局唯一的加载框
 */
public class LoadingDialogManager {

    private static LoadingDialogManager sInstance;

    private Dialog mDialog;

    public static LoadingDialogManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoadingDialogManager();
        }
        return sInstance;
    }

    /**
     * 已在显示时不再重复弹出
     */
    public void showLoading(Context context) {
        if (mDialog != null && mDialog.isShowing()) {
            return;
        }
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(new ProgressBar(context));
        mDialog.setCancelable(false);
        mDialog.show();
    }

    public void hideLoading() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = null;
    }
}
