/*
 * Holds the parameters of the SDK activation request. build fills the fields from the partner
 * config, device queries and DevManager, and getHashMap copies them under their short keys. Fields
 * left unset, such as pid when no config is loaded, appear in the map as null values.
 */
package com.cyrelia.function.init.bean;

import android.content.Context;

import com.sq.sdk.tool.util.SqDeviceUtil;
import com.cyrelia.common.data.bean.SqWanConfigBean;
import com.cyrelia.common.data.disk.DevManager;
import com.cyrelia.common.data.external.SqSdkCommonDataRam;

import java.util.HashMap;

/**
 * SDK激活接口请求参数Bean
 */
public class SdkActivationRequestBean {

    /**
     * 合作方UID
     */
    private String pid;

    /**
     * 游戏标识
     */
    private String gid;

    /**
     * 渠道号
     */
    private String refer;

    /**
     * 游戏版本
     */
    private String version;

    /**
     * 时间戳，单位s
     */
    private String time;

    /**
     * mac地址
     */
    private String mac;

    /**
     * imei
     */
    private String imei;

    /**
     * 屏幕宽度，单位px
     */
    private String wpi;

    /**
     * 屏幕高度，单位px
     */
    private String hpi;

    /**
     * 厂商
     */
    private String mode;

    /**
     * 系统版本号
     */
    private String os;

    private String over;

    /**
     * 品牌
     */
    private String brand;

    /**
     * 包名
     */
    private String dpgn;

    /**
     * 网络制式
     */
    private String nwk;

    /**
     * SDK版本
     */
    private String sversion;

    /**
     * 固定是 1
     */
    private String sua;

    /**
     * 设备标识
     */
    private String dev;

    /**
     * 多语言
     */
    private String locale;

    /**
     * Copies all 19 fields under keys equal to their field names, null ones included. The HashMap
     * gives no fixed iteration order.
     */
    public HashMap<String, String> getHashMap() {
        HashMap<String, String> map = new HashMap<>();
        map.put("pid", pid);
        map.put("gid", gid);
        map.put("refer", refer);
        map.put("version", version);
        map.put("time", time);
        map.put("mac", mac);
        map.put("imei", imei);
        map.put("wpi", wpi);
        map.put("hpi", hpi);
        map.put("mode", mode);
        map.put("os", os);
        map.put("over", over);
        map.put("brand", brand);
        map.put("dpgn", dpgn);
        map.put("nwk", nwk);
        map.put("sversion", sversion);
        map.put("sua", sua);
        map.put("dev", dev);
        map.put("locale", locale);
        return map;
    }

    public static SdkActivationRequestBean build(Context context) {
        SdkActivationRequestBean bean = new SdkActivationRequestBean();
        SqWanConfigBean sqWanConfig = SqSdkCommonDataRam.getInstance().getSqWanConfig();
        // Without a loaded config, pid, gid and refer stay null rather than failing the build.
        if (null != sqWanConfig) {
            bean.pid = sqWanConfig.getPartner();
            bean.gid = sqWanConfig.getGameId();
            bean.refer = sqWanConfig.getRefer();
        }
        bean.version = SqDeviceUtil.getVersionName(context);
        // Whole seconds as a string, e.g. "1700000000" rather than milliseconds.
        bean.time = (System.currentTimeMillis() / 1000) + "";
        // Under the new dev rule DevManager returns empty strings for MAC and IMEI, so both are
        // sent empty.
        bean.mac = DevManager.getMac();
        bean.imei = DevManager.getImei();
        bean.wpi = SqDeviceUtil.getWpixels(context) + "";
        bean.hpi = SqDeviceUtil.getHpixels(context) + "";
        bean.mode = SqDeviceUtil.getMode();
        bean.os = SqDeviceUtil.getOS();
        bean.over = SqDeviceUtil.getOver();
        bean.brand = SqDeviceUtil.getBrand();
        bean.dpgn = SqDeviceUtil.getPackageName(context);
        bean.nwk = SqDeviceUtil.getNetType(context);
        // Under the new rule this reads DeviceInfo2's stored value and does not start refreshDev.
        bean.dev = DevManager.getDev();
        bean.locale = SqDeviceUtil.getLocalLanguage(context);
        // sversion is left null when no SqInfo is loaded.
        if (null != SqSdkCommonDataRam.getInstance().getSqInfo()) {
            bean.sversion = SqSdkCommonDataRam.getInstance().getSqInfo().sdkVersion;
        }
        bean.sua = "1";
        return bean;
    }
}
