/*
 * Fetches the advertising ID on a new thread for each call and reports back on that thread:
 * onSuccess with the ID, or onFail if the lookup throws.
 */
package com.cyrelia.common.util;

import android.content.Context;

import com.sq.sdk.tool.util.SqLogUtil;

public class GoogleAdIdHelper {
    public void getGaid(final Context context, final GaidCallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    SqLogUtil.i("gaid: 开始获取Gaid");
                    String advertisingId = AdvertisingIdClient.getGoogleAdId(context.getApplicationContext());
                    SqLogUtil.i("gaid: " + advertisingId);
                    // The ID is passed on without any empty or null check. An exception thrown
                    // inside onSuccess is also caught below and leads to onFail.
                    callBack.onSuccess(advertisingId);
                } catch (Exception e) {
                    e.printStackTrace();
                    callBack.onFail();
                }
            }
        }).start();
    }

    public interface GaidCallBack {
        void onSuccess(String gaid);

        void onFail();
    }
}
