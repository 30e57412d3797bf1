/*
 * Starts the official app build: it sets up AppsFlyer, switches device-id generation to the new
 * rule, and passes the AppsFlyer uid into DeviceInfo2. Once the device id refreshes, that id
 * becomes the AppsFlyer customer id and is tracked. It then installs SqChannel as the channel and
 * keeps the first instance in a static field.
 */
package com.cyrelia.official;

import android.app.Application;

import com.cyrelia.SqApplication;
import com.cyrelia.common.data.disk.DevManager;
import com.cyrelia.common.data.disk.DeviceInfo2;
import com.cyrelia.function.statistics.appsflyer.AppsFlyerHelper;

public class OfficialApplication extends SqApplication {
    /**
     * Null until onCreate runs; SqChannel.afterCheckPermission reads it as the application handed
     * to AppsFlyer.
     */
    public static Application sInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        //初始化appsflyer
        AppsFlyerHelper.getInstance().init(this);
        final String uid = AppsFlyerHelper.getInstance().getUid(this);

        // 改变设备id的获取方式
        DevManager.setUseNewDevRule(true);

        // The AppsFlyer uid is set before refreshDev so the refresh can use it; the rule flag
        // above is likewise set first.
        DeviceInfo2.getInstance().setAfId(uid);
        DeviceInfo2.getInstance().refreshDev(new DeviceInfo2.OnDevCallBack() {
            @Override
            public void onSuccess(String deviceId) {
                AppsFlyerHelper.getInstance().setCustomerIdAndTrack(deviceId, OfficialApplication.this);
            }
        });


        setChannel(new SqChannel());

        if (sInstance == null) {
            sInstance = this;
        }
    }

}
