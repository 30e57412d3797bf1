/*
 * Forwards named events to the AppsFlyer reporter obtained for a context. The short form uses the
 * application context and passes null values.
 */
package com.cyrelia.function.statistics.event;

import android.content.Context;

import com.sq.sdk.tool.util.SQContextWrapper;

import java.util.Map;

/**
 * 归因事件上报（AppsFlyer）
 */
public class EventHelper {

    public static void report(String event) {
        report(SQContextWrapper.getApplicationContext(), event, null);
    }

    public static void report(Context context, String event, Map<String, String> values) {
        AppsFlyer.getInstance(context).report(event, values);
    }
}
