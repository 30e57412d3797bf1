/*
 * Routes device-identifier lookups through one static switch. With the new rule off, dev, IMEI and
 * MAC all come from DeviceInfo. With it on, dev is DeviceInfo2's stored value and IMEI and MAC are
 * empty strings.
 */
package com.cyrelia.common.data.disk;

/**
 * 设备信息的集中入口
 */
public class DevManager {

    private static boolean isUseNewDevRule = false;

    public static void setUseNewDevRule(boolean isUseNewDevRule) {
        DevManager.isUseNewDevRule = isUseNewDevRule;
    }

    public static String getDev() {
        return isUseNewDevRule ?
                DeviceInfo2.getInstance().getDev()
                : DeviceInfo.getDev();
    }

    public static String getImei() {
        return isUseNewDevRule ? "" : DeviceInfo.getImei();
    }

    public static String getMac() {
        return isUseNewDevRule ? "" : DeviceInfo.getMac();
    }
}
