package com.cyrelia.function.statistics.event;

import android.content.Context;

import com.appsflyer.AFInAppEventParameterName;
import com.sq.sdk.tool.util.SQContextWrapper;

import java.util.HashMap;
import java.util.Map;

/**
 * 归因事件上报（AppsFlyer）
 */
public class EventHelper {

    private static Map<String, String> sPurchaseContent;

    /**
     * "event_purchased" 带上最近一次 setPurchaseContent 的币种和金额
     */
    public static void report(String event) {
        report(SQContextWrapper.getApplicationContext(), event,
                "event_purchased".equals(event) ? sPurchaseContent : null);
    }

    public static void report(Context context, String event, Map<String, String> values) {
        AppsFlyer.getInstance(context).report(event, values);
    }

    /**
     * 发货成功的商品币种和金额
     */
    public static void setPurchaseContent(String currencyCode, String price) {
        sPurchaseContent = new HashMap<>();
        sPurchaseContent.put(AFInAppEventParameterName.CURRENCY, currencyCode);
        sPurchaseContent.put(AFInAppEventParameterName.REVENUE, price);
    }
}
