// Stand-in for the maker's tool library (com.sq.sdk.tool): a short toast on the UI thread.
package com.sq.sdk.tool.ui;

import android.widget.Toast;

import com.sq.sdk.tool.app.SqThreadHelper;

public class SqToast {

    public static void show(final String msg) {
        SqThreadHelper.postRunInUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(SqThreadHelper.getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
