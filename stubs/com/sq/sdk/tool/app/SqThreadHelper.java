// Stand-in for the maker's tool library (com.sq.sdk.tool): the application context and the UI thread.
package com.sq.sdk.tool.app;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sq.sdk.tool.util.SQContextWrapper;

public class SqThreadHelper {

    public static Context getContext() {
        return SQContextWrapper.getApplicationContext();
    }

    // Runs at once on the main thread, else posts to the main looper.
    public static void postRunInUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
