package com.cyrelia.common.data.disk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.sq.sdk.tool.util.SQContextWrapper;

/**
 * 旧规则的设备信息：dev 为 ANDROID_ID，imei 与 mac 取自系统（无权限时为空）
 */
public class DeviceInfo {

    public static String getDev() {
        String dev = Settings.Secure.getString(SQContextWrapper.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        return dev == null ? "" : dev;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei() {
        try {
            TelephonyManager tm = (TelephonyManager) SQContextWrapper.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getMac() {
        try {
            WifiManager wm = (WifiManager) SQContextWrapper.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String mac = wm.getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }
}
