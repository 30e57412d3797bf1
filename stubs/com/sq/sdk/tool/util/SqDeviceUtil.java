// Stand-in for the maker's tool library (com.sq.sdk.tool): device facts from Build, DisplayMetrics,
// ConnectivityManager, Locale and TimeZone.
package com.sq.sdk.tool.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.util.Locale;
import java.util.TimeZone;

public class SqDeviceUtil {

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getMode() {
        return Build.MODEL;
    }

    // 系统版本号
    public static String getOS() {
        return Build.VERSION.RELEASE;
    }

    // API level
    public static String getOver() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public static String getCountry(Context context) {
        return locale(context).getCountry();
    }

    // e.g. zh_TW
    public static String getLocalLanguage(Context context) {
        Locale locale = locale(context);
        return locale.getCountry().isEmpty() ? locale.getLanguage() : locale.getLanguage() + "_" + locale.getCountry();
    }

    public static String getCurrentTimeZone() {
        return TimeZone.getDefault().getID();
    }

    public static int getWpixels(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getHpixels(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static String getNetType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : String.valueOf(info.getTypeName()).toLowerCase(Locale.ROOT);
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            SqLogUtil.e("getVersionName: " + e);
            return "";
        }
    }

    public static boolean isScreenOrientationPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    private static Locale locale(Context context) {
        return context.getResources().getConfiguration().locale;
    }
}
