/*
 * Appends SDK query parameters to URLs. constructWebUrlParam adds a fixed set of identity fields
 * plus the access token, and constructUrlParam appends arbitrary key-value pairs. Both pick "?" or
 * "&" depending on whether the URL already contains a "?". Neither encodes keys or values.
 */
package com.cyrelia.common.other;

import android.content.Context;
import android.text.TextUtils;

import com.sq.sdk.tool.util.SqDeviceUtil;
import com.sq.sdk.tool.util.SqLogUtil;
import com.cyrelia.common.data.bean.SqInfoBean;
import com.cyrelia.common.data.bean.SqWanConfigBean;
import com.cyrelia.common.data.disk.DevManager;
import com.cyrelia.common.data.external.SqSdkCommonDataRam;

import java.util.Map;

/**
 * web链接及url参数构造
 */
public class UrlUtil {
    /**
     * Fields are concatenated in a fixed order. "time" is whole seconds, e.g. 1700000000123 ms
     * becomes 1700000000.
     */
    public static String constructWebUrlParam(Context context, String urlPrefix, String accessToken) {
        SqWanConfigBean sqWanConfig = SqSdkCommonDataRam.getInstance().getSqWanConfig();
        SqInfoBean sqInfo = SqSdkCommonDataRam.getInstance().getSqInfo();
        String queryStr = "pid" + "=" + sqWanConfig.getPartner() + "&"
                + "gid" + "=" + sqWanConfig.getGameId() + "&"
                + "refer" + "=" + sqWanConfig.getRefer() + "&"
                + "dev" + "=" + DevManager.getDev() + "&"
                + "version" + "=" + SqDeviceUtil.getVersionName(context) + "&"
                + "sversion" + "=" + sqInfo.sdkVersion + "&"
                + "locale" + "=" + SqDeviceUtil.getLocalLanguage(context) + "&"
                + "time" + "=" + System.currentTimeMillis() / 1000 + "&"
                + "token" + "=" + accessToken;
        // Example: prefix "page?a=1" gives "page?a=1&pid=...", while "page" gives "page?pid=...".
        String webUrl = urlPrefix + (urlPrefix.contains("?") ? "&" : "?") + queryStr;
        SqLogUtil.e("web Url: " + urlPrefix);
        return webUrl;
    }

    /**
     * 构造url参数
     *
     * @param url       url
     * @param carryData 需要携带的参数
     * @return
     */
    public static String constructUrlParam(String url, Map<String, String> carryData) {
        // A null map returns url unchanged; pair order follows the map's own iteration order.
        if (null != carryData) {
            // 拼接服务器需要的参数
            String queryStr = "";
            for (String key : carryData.keySet()) {
                queryStr += key + "=" + carryData.get(key) + "&";
            }

            // Every pair adds a trailing "&", so the last one is stripped; e.g. {a=1, b=2} gives
            // "a=1&b=2".
            if (queryStr.endsWith("&")) {
                queryStr = queryStr.substring(0, queryStr.length() - 1);
            }
            // An empty map leaves queryStr empty, so no "?" or "&" is added.
            if (!TextUtils.isEmpty(queryStr)) {
                url += (url.contains("?") ? "&" : "?") + queryStr;
            }
        }
        return url;
    }
}
