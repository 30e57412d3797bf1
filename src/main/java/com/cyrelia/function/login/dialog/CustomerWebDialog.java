/*
 * Full-screen dialog with a close label above a WebView. The URL is fixed at construction. The
 * one-argument constructor builds it from the customer-service endpoint and the current token
 * through UrlUtil. onCreate builds the views and then loads the URL.
 */
package com.cyrelia.function.login.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrelia.common.constants.UrlSqPlatform;
import com.cyrelia.common.data.external.SqSdkCommonDataRam;
import com.cyrelia.common.other.UrlUtil;
import com.cyrelia.platform37.R;

/**
 * 网页弹窗：客服页面，或打开指定的链接
 */
public class CustomerWebDialog extends Dialog {

    private final String mUrl;

    /**
     * 客服页面，带上公共参数和当前用户的token
     */
    public CustomerWebDialog(Activity activity) {
        // The token is read when the dialog is constructed, so a later account change does not
        // reach an already built dialog.
        this(activity, UrlUtil.constructWebUrlParam(activity, UrlSqPlatform.CUSTOMER,
                SqSdkCommonDataRam.getInstance().getUserInfo().getToken()));
    }

    /**
     * 按原样打开url
     */
    public CustomerWebDialog(Activity activity, String url) {
        super(activity);
        mUrl = url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or the window throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        TextView close = new TextView(getContext());
        close.setText(R.string.str_sy37_close);
        // These padding values are raw pixels and are not scaled by screen density.
        close.setPadding(24, 16, 24, 16);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        root.addView(close);

        WebView webView = new WebView(getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        // 页面内的跳转留在弹窗里
        webView.setWebViewClient(new WebViewClient());
        root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Dialog windows wrap their content by default. Setting the layout after setContentView
        // makes this one fill the screen.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        webView.loadUrl(mUrl);
    }
}
