/*
 * DialogFragment base that switches to the no-title style, with the default theme 0, in onCreate,
 * before the dialog is built.
 */
package com.cyrelia.function.login.dialog;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

/**
 * 登录弹窗的基类：无标题栏的弹窗
 */
public class BaseDialogFragment extends DialogFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }
}
