/*
 * Produces and caches the device identifier "dev" under key dev_id in the sq_prefs_sea
 * preferences. refreshDev returns a cached value at once. Otherwise it starts an advertising-ID
 * lookup alongside a pool task that waits GAID_TIME_OUT milliseconds and then falls back to
 * Android ID, then afId, then a random UUID. Both paths share devResult and type, and each acts
 * only if devResult is still empty when it checks. setAfId only affects the result if it is called
 * before the fallback task reads afId.
 */
package com.cyrelia.common.data.disk;

import android.provider.Settings;
import android.text.TextUtils;

import com.sq.sdk.tool.app.SqThreadHelper;
import com.sq.sdk.tool.util.SpUtils;
import com.sq.sdk.tool.util.SqLogUtil;
import com.cyrelia.common.util.GoogleAdIdHelper;
import com.cyrelia.common.util.ThreadPoolManager;

import java.util.UUID;

/**
 * 网络请求接口用到的硬件参数
 */
public class DeviceInfo2 {
    private static DeviceInfo2 sInstance;
    private Integer GAID_TIME_OUT = 1000;
    /**
     * Written by both the advertising-ID callback and the timeout task; empty means no identifier
     * has been chosen yet.
     */
    private String devResult = "";
    /**
     * Names the fallback source picked by the timeout task; used only in log messages.
     */
    private String type = "";
    private SpUtils mSpUtils;
    private String afId;


    private DeviceInfo2() {
        mSpUtils = SpUtils.getInstance();
    }

    public static DeviceInfo2 getInstance() {
        if (null == sInstance) {
            sInstance = new DeviceInfo2();
        }
        return sInstance;
    }

    public void setAfId(String afId) {
        this.afId = afId;
    }

    /**
     * 读取缓存的dev
     *
     * @return
     */
    public String getDev() {
        // Reads the stored value without generating one; only refreshDev fills it.
        return mSpUtils.getString("sq_prefs_sea", "dev_id");
    }

    public void refreshDev(OnDevCallBack callBack) {
        devResult = mSpUtils.getString("sq_prefs_sea", "dev_id");
        SqLogUtil.i("devResult: " + devResult);
        // With an empty cache, two paths compete: the advertising-ID lookup and the delayed
        // fallback task.
        if (TextUtils.isEmpty(devResult)) {
            new GoogleAdIdHelper().getGaid(SqThreadHelper.getContext(), new GoogleAdIdHelper.GaidCallBack() {
                @Override
                public void onSuccess(String gaid) {
                    // The advertising ID is used only if the timeout task has not already chosen a
                    // fallback; otherwise the late ID is logged and dropped.
                    if (TextUtils.isEmpty(devResult)) {
                        SqLogUtil.i("devResult gaid: " + gaid);
                        devResult = gaid;
                        callBack.onSuccess(devResult);
                        mSpUtils.putString("sq_prefs_sea", "dev_id", devResult);
                    } else {
                        SqLogUtil.w("gaid获取超时了，使用的是" + type);
                    }
                }

                // Nothing happens on failure here; the timeout task supplies the identifier
                // instead.
                @Override
                public void onFail() {

                }
            });

            ThreadPoolManager.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Waits 1000 ms by default, giving the advertising-ID lookup that long to
                        // fill devResult first.
                        Thread.sleep(GAID_TIME_OUT);
                        // Fallback order is Android ID, then the afId given to setAfId, then a
                        // random UUID, each tried only if the previous one is empty.
                        if (TextUtils.isEmpty(devResult)) {
                            type = "androidId";
                            devResult = Settings.Secure.getString(SqThreadHelper.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                            if (TextUtils.isEmpty(devResult)) {
                                type = "afId";
                                devResult = afId;
                                if (TextUtils.isEmpty(devResult)) {
                                    type = "UUID";
                                    devResult = UUID.randomUUID().toString();
                                }
                            }
                            SqLogUtil.i("dev生成，使用 " + type + ", 值为: " + devResult);
                            callBack.onSuccess(devResult);
                            // Persisting makes later refreshDev calls take the cached branch and
                            // return this same value.
                            mSpUtils.putString("sq_prefs_sea", "dev_id", devResult);
                        } else {
                            SqLogUtil.i("gaid成功获取，值为: " + devResult);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            // The cached branch calls back synchronously on the caller's thread, while the other
            // branches call back from worker threads.
            callBack.onSuccess(devResult);
            SqLogUtil.i("dev使用缓存, 值为: " + devResult);
        }
    }

    public interface OnDevCallBack {
        void onSuccess(String devResult);
    }
}
