// Stand-in for the maker's tool library (com.sq.sdk.tool): package facts.
package com.sq.sdk.tool.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtils {

    public static int getAppVersionCode(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            SqLogUtil.e("getAppVersionCode: " + e);
            return 0;
        }
    }
}
