package com.cyrelia.common.util;

import android.content.Context;

/**
 * 读取 Google 广告 id（需在子线程调用）
 */
public class AdvertisingIdClient {
    public static String getGoogleAdId(Context context) throws Exception {
        return com.google.android.gms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
    }
}
