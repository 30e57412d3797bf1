/*
 * Adapts AppsFlyerHelper to IReporter. The first getInstance call stores the helper and the
 * application context in static fields, and report forwards each event to the helper.
 */
package com.cyrelia.function.statistics.event;

import android.content.Context;

import com.cyrelia.function.statistics.appsflyer.AppsFlyerHelper;

import java.util.Map;

public class AppsFlyer implements IReporter {

    private static AppsFlyerHelper mAppsFlyerHelper;
    private static AppsFlyer sInstance;
    private static Context mContext;

    private AppsFlyer (Context context){
        init(context);
    }

    /**
     * Synchronized so that racing first calls build one instance; the context passed on any later
     * call is ignored.
     */
    protected static  synchronized IReporter getInstance(Context context){
        if (sInstance == null){
            sInstance = new AppsFlyer(context);
        }
        return sInstance;
    }

    protected void init(Context context){
         mAppsFlyerHelper = AppsFlyerHelper.getInstance();
        mContext = context.getApplicationContext();
    }

    @Override
    public void report(String eventType, Map<String, String> mapValue) {
       if (mAppsFlyerHelper != null){
           mAppsFlyerHelper.report(mContext,eventType,mapValue);
       }
    }
}
