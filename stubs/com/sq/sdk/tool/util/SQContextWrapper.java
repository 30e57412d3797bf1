// Stand-in for the maker's tool library (com.sq.sdk.tool): holds the application context and the current activity.
package com.sq.sdk.tool.util;

import android.app.Activity;
import android.content.Context;

public class SQContextWrapper {

    private static Context sApplicationContext;
    private static Activity sActivity;

    public static Context getApplicationContext() {
        return sApplicationContext;
    }

    public static void setApplicationContext(Context context) {
        sApplicationContext = context.getApplicationContext();
    }

    public static Activity getActivity() {
        return sActivity;
    }

    public static void setActivity(Activity activity) {
        sActivity = activity;
    }
}
