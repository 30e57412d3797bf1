/*
 * Shows a non-cancelable dialog with privacy text fetched from a URL. The static show method
 * derives a cache file name from the URL. It reads that file if it exists, otherwise downloads it,
 * and the dialog is shown once the text is in mContent. onCreate picks the layout by orientation.
 * Portrait gets one scrolling TextView, and landscape gets a paged ReadViewSwitcher with previous
 * and next buttons that resetBtnState keeps in sync. The sure button dismisses the dialog and then
 * calls the optional OnSureClickCallback.
 */
package com.cyrelia.function.init.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import androidx.annotation.NonNull;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.sq.sdk.tool.app.SqThreadHelper;
import com.sq.sdk.tool.observer.Observer;
import com.sq.sdk.tool.ui.SqToast;
import com.sq.sdk.tool.util.SQContextWrapper;
import com.sq.sdk.tool.util.SqDeviceUtil;
import com.sq.sdk.tool.util.SqFileUtil;
import com.sq.sdk.tool.util.SqLogUtil;
import com.cyrelia.common.data.external.SqExternalFileManager;
import com.cyrelia.common.net.FileDownloader;
import com.cyrelia.common.ui.widget.ReadViewSwitcher;
import com.cyrelia.platform37.R;

import java.io.File;

public class PrivacyDialog extends Dialog implements View.OnClickListener {

    private OnSureClickCallback mCallback;
    /**
     * Must be set before the first show, because onCreate runs during that call and copies this
     * text into the views.
     */
    private String mContent;
    /**
     * Only assigned in landscape; the portrait layout leaves it and both page buttons null.
     */
    private ReadViewSwitcher mReadViewSwitcher;
    private View mPrePageBtn;
    private View mNextPageBtn;

    public PrivacyDialog(@NonNull Context context) {
        this(context, R.style.Dialog);
    }

    public PrivacyDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (SqDeviceUtil.isScreenOrientationPortrait(getContext())) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.sy37_privacy_dialog, null);
            TextView textView = view.findViewById(R.id.content);
            textView.setText(mContent);
            textView.setMovementMethod(ScrollingMovementMethod.getInstance());
            view.findViewById(R.id.sure).setOnClickListener(this);
            setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.sy37_privacy_dialog_horizonital, null);
            mPrePageBtn = view.findViewById(R.id.pre_page);
            mPrePageBtn.setOnClickListener(this);
            mNextPageBtn = view.findViewById(R.id.next_page);
            mNextPageBtn.setOnClickListener(this);
            mReadViewSwitcher = view.findViewById(R.id.read_view_switcher);
            mReadViewSwitcher.setText(mContent);
            // Initial state for the first page, corrected by resetBtnState once the text has been
            // paged.
            mPrePageBtn.setVisibility(View.GONE);
            mNextPageBtn.setVisibility(View.VISIBLE);
            view.findViewById(R.id.sure).setOnClickListener(this);

            setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            resetBtnState();
        }

        // The back key and outside touches cannot close the dialog, so the sure button is the only
        // way out.
        setCancelable(false);
    }

    public static PrivacyDialog show(Context context, String url, OnSureClickCallback callback) {
        final PrivacyDialog dialog = new PrivacyDialog(context);
        dialog.mCallback = callback;

        // The last two path segments form the name, so a URL ending in ".../privacy/v2.html"
        // caches as "privacy_v2.html"; a URL without any '/' makes split.length - 2 negative and
        // throws.
        String[] split = url.split("/");
        String fileName = split[split.length - 2] + "_" + split[split.length - 1];
        SqLogUtil.e("privacyFileName: " + fileName);
        String filePath = SqExternalFileManager.getInstance().getConfigPath() + File.separator + fileName;
        File file = new File(filePath);
        // A cached file is read and shown at once. Otherwise the download result is used and the
        // dialog shows on the UI thread; a failed download shows a toast.
        if (!file.exists()) {
            // On the download path the dialog is returned before it is shown, and mContent is only
            // filled by onSuccess.
            new FileDownloader(url, fileName).registerObserver(new Observer<String, String, String>() {

                @Override
                public void onSuccess(String content) {
                    dialog.mContent = content;
                    // The show call is posted to the UI thread rather than made directly from the
                    // callback.
                    SqThreadHelper.postRunInUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.show();
                        }
                    });
                }

                @Override
                public void onComplete(String msg) {

                }

                @Override
                public void onFail(String error) {
                    // A failed download only shows a toast, so the dialog never appears and the
                    // callback never fires.
                    SqToast.show(dialog.getContext().getString(R.string.str_sy37_agreement_fail));
                }

            }).execute();

        } else {
            dialog.mContent = SqFileUtil.readFile(SQContextWrapper.getApplicationContext(), filePath);
            dialog.show();
        }

        return dialog;
    }


    @Override
    public void show() {
        // Window attributes are applied after super.show, which creates the window. They stretch
        // the dialog to full width with wrapped height, centred, and the decor padding is removed
        // so it reaches both screen edges.
        super.show();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(lp);

    }

    @Override
    public void onClick(View v) {
        // The page ids exist only in the landscape layout, so these branches never meet a null
        // mReadViewSwitcher.
        if (v.getId() == R.id.pre_page) {
            // Animations are set before each page change so the transition runs in the direction
            // of the move.
            mReadViewSwitcher.setInAnimation(getContext().getApplicationContext(), R.anim.switch_pre_in);
            mReadViewSwitcher.setOutAnimation(getContext().getApplicationContext(), R.anim.switch_pre_out);
            mReadViewSwitcher.prePage();
            resetBtnState();
        } else if (v.getId() == R.id.next_page) {
            mReadViewSwitcher.setInAnimation(getContext().getApplicationContext(), R.anim.switch_next_in);
            mReadViewSwitcher.setOutAnimation(getContext().getApplicationContext(), R.anim.switch_next_out);
            mReadViewSwitcher.nextPage();
            resetBtnState();
        } else if (v.getId() == R.id.sure) {
            // The dialog is dismissed before the callback runs, so the callback sees it already
            // closed.
            dismiss();
            if (null != mCallback) {
                mCallback.onSureClick();
            }
        }
    }

    private void resetBtnState() {
        // Posted to the switcher's message queue so hasPrePage and hasNextPage are read after the
        // pending layout and page change have been processed.
        mReadViewSwitcher.post(new Runnable() {
            @Override
            public void run() {
                int prevBtnVisibility = mReadViewSwitcher.hasPrePage() ? View.VISIBLE : View.GONE;
                int nextBtnVisibility = mReadViewSwitcher.hasNextPage() ? View.VISIBLE : View.GONE;
                mPrePageBtn.setVisibility(prevBtnVisibility);
                mNextPageBtn.setVisibility(nextBtnVisibility);
            }
        });
    }

    public interface OnSureClickCallback {
        void onSureClick();
    }
}
