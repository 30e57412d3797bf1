/*
 * Wraps the AppsFlyer SDK for install attribution and event reporting. init reads the dev key from
 * the manifest meta-data, then registers a conversion listener that stores the install's
 * media_source in shared preferences, and initializes the SDK. startTracking or
 * setCustomerIdAndTrack then sets the customer user id and starts tracking, so init should run
 * first. report maps a few internal event names onto AppsFlyer's standard names and sends any
 * other name unchanged, while getMediaSource reads back the stored channel.
 */
package com.cyrelia.function.statistics.appsflyer;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.sq.sdk.tool.util.SpUtils;
import com.sq.sdk.tool.util.SqLogUtil;
import com.cyrelia.SqApplication;
import com.cyrelia.common.data.disk.DeviceInfo;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerHelper {

    /**
     * Filled by initAfDevKey: it stays "" if the package lookup fails, becomes null if there is no
     * meta-data bundle or no appsflyer_key entry, and is handed to AppsFlyerLib.init as it is.
     */
    private String mAfDevKey = "";
    private static AppsFlyerHelper sInstance;


    private AppsFlyerHelper(){

    }
    /**
     * Creates the shared helper on the first call; later calls return that same object.
     */
    public static AppsFlyerHelper getInstance(){
        if (sInstance == null) {
            sInstance = new AppsFlyerHelper();
        }
        return sInstance;
    }

    /**
     * Reads the key from the app's own manifest meta-data; a failed package lookup is only
     * printed, which leaves the previous key value in place.
     */
    private void initAfDevKey(Context context){
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (null != applicationInfo){
            mAfDevKey = applicationInfo.metaData != null
                    ? applicationInfo.metaData.getString("appsflyer_key")
                    : null;
            // A null or empty key is only logged as an error, and init still goes on with it.
            if (TextUtils.isEmpty(mAfDevKey)){
                SqLogUtil.e("请检查AppsFlyer的key设置");
            }
        }
    }

    public void init(Context context){
        SqLogUtil.d("初始化AppsFlyer");
        initAfDevKey(context);
        //获取媒体渠道
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
                // Every attribute is logged, but only media_source is saved.
                for (Map.Entry<String, String> entry : conversionData.entrySet()) {
                    SqLogUtil.d("onInstallConversionDataLoaded: attrName : " + entry.getKey() + ", value: " + entry.getValue());
                    if ("media_source".equals(entry.getKey())) {
                        saveMediaSource(entry.getValue());
                    }
                }
            }

            @Override
            public void onInstallConversionFailure(String errorMessage) {
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {

            }

            @Override
            public void onAttributionFailure(String errorMessage) {

            }
        };
        AppsFlyerLib.getInstance().setDebugLog(true);
        // The SDK is initialized with the application context, and the same listener is then
        // registered again with the caller's context.
        AppsFlyerLib.getInstance().init(mAfDevKey, conversionListener, context.getApplicationContext());
        AppsFlyerLib.getInstance().registerConversionListener(context, conversionListener);
    }

    public void startTracking(){
        // The customer user id is set before tracking starts, so the start carries it.
        AppsFlyerLib.getInstance().setCustomerUserId(DeviceInfo.getDev());
        AppsFlyerLib.getInstance().startTracking(SqApplication.getInstance());
    }

    /**
     * Does the same as startTracking, but with an id and Application supplied by the caller.
     */
    public void setCustomerIdAndTrack(String deviceId, Application application){
        AppsFlyerLib.getInstance().setCustomerUserId(deviceId);
        AppsFlyerLib.getInstance().startTracking(application);
    }

    public String getUid(Context context){
        return AppsFlyerLib.getInstance().getAppsFlyerUID(context);
    }

    public void report(Context context, String eventIdentifier, Map<String, String> mapValue){
        // Copies the String values into an Object map for trackEvent; a null or empty mapValue
        // gives an empty map, so the event is still sent.
        Map<String, Object> eventValue = new HashMap<>();
        if (mapValue != null && !mapValue.isEmpty()){
            for (Map.Entry<String,String> entry : mapValue.entrySet()){
                eventValue.put(entry.getKey(), entry.getValue());
            }
        }

        // A null eventIdentifier makes this switch throw NullPointerException. For example,
        // "event_purchased" is sent as "af_purchase", while a name with no case falls to default.
        switch (eventIdentifier){
            case "event_login":
                AppsFlyerLib.getInstance().trackEvent(context, "af_login", eventValue);
                break;
            case "event_completed_tutorial":
                AppsFlyerLib.getInstance().trackEvent(context, "af_tutorial_completion", eventValue);
                break;
            case "event_level_achieved":
                AppsFlyerLib.getInstance().trackEvent(context, "af_level_achieved", eventValue);
                break;
            case "event_initiated_checkout":
                AppsFlyerLib.getInstance().trackEvent(context, "af_initiated_checkout", eventValue);
                break;
            case "event_purchased":
                AppsFlyerLib.getInstance().trackEvent(context, "af_purchase", eventValue);
                break;
            default:
                // An unmapped name is logged at error level and then sent under its own name.
                SqLogUtil.e("上报事件" + eventIdentifier);
                AppsFlyerLib.getInstance().trackEvent(context, eventIdentifier, eventValue);
                break;
        }
    }

    /**
     * 保存媒体渠道
     */
    private void saveMediaSource(String mediaSource){
        // Writes to the same preference file and key pair that getMediaSource reads, where the
        // default is the empty string.
        SpUtils.getInstance().putString(
                "sq_prefs_sea",
                "ad_media_source",
                mediaSource);
    }

    /**
     * 获取媒体渠道
     */
    public String getMediaSource(){
        return SpUtils.getInstance().getString(
                "sq_prefs_sea",
                "ad_media_source",
                "");
    }
}
