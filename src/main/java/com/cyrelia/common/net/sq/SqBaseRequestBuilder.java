/*
 * Configures the shared request builder for SDK calls. It installs a sign generator that
 * MD5-hashes the sorted parameters plus the app key and reports "sign" as the parameter name. It
 * also preloads common parameters: partner, game, dev, refer, versions, locale, time zone, country
 * and a seconds timestamp.
 */
package com.cyrelia.common.net.sq;

import com.sq.sdk.tool.util.AppUtils;
import com.sq.sdk.tool.util.MD5Util;
import com.sq.sdk.tool.util.SQContextWrapper;
import com.sq.sdk.tool.util.SqDeviceUtil;
import com.sq.sdk.tool.util.SqLogUtil;
import com.cyrelia.common.data.bean.SqInfoBean;
import com.cyrelia.common.data.bean.SqWanConfigBean;
import com.cyrelia.common.data.disk.DevManager;
import com.cyrelia.common.data.external.SqSdkCommonDataRam;
import com.cyrelia.common.net.base.BaseRequestBuilder;
import com.cyrelia.common.net.base.ISignGenerator;

import java.util.Set;
import java.util.TreeMap;

/**
 * SDK通用请求体构造，主要构造sign
 */
public class SqBaseRequestBuilder<T> extends BaseRequestBuilder<T> {
    public SqBaseRequestBuilder() {
        setSignGenerator(new ISignGenerator() {
            @Override
            public String generate(TreeMap<String, String> params) {
                return generateSign(params);
            }

            @Override
            public String getSignName() {
                return "sign";
            }
        });
        useCommonParams(true);
        initCommonParams();
    }

    /**
     * Because params is a TreeMap, keys are visited in ascending order, so the same parameters
     * always give the same string. For example, {pid=1, gid=2} becomes "gid=2&pid=1&<appKey>",
     * which is then MD5-hashed and lowercased.
     */
    private String generateSign(TreeMap<String, String> params) {
        Set<String> keys = params.keySet();
        StringBuilder unsignedStrBuilder = new StringBuilder();
        for (String key : keys) {
            String value = params.get(key);
            unsignedStrBuilder.append("&");
            unsignedStrBuilder.append(key);
            unsignedStrBuilder.append("=");
            unsignedStrBuilder.append(value);
        }
        // Removes the "&" written before the first pair. params must not be empty: with no pairs
        // there is no character to delete, and deleteCharAt throws.
        unsignedStrBuilder.deleteCharAt(0);

        // The app key is appended as a bare value with no key name, after all pairs.
        String salt = SqSdkCommonDataRam.getInstance().getAppKey();
        unsignedStrBuilder.append("&").append(salt);
        String unsignedStr = unsignedStrBuilder.toString();

        String sign = MD5Util.encode(unsignedStr).toLowerCase();
        SqLogUtil.e("sign=" + sign);
        return sign;
    }

    /**
     * Values are read once, at construction, so "time" holds the second the builder was created
     * rather than when a request is sent.
     */
    private void initCommonParams() {
        TreeMap<String, String> params = new TreeMap<>();
        SqWanConfigBean sqWanConfig = SqSdkCommonDataRam.getInstance().getSqWanConfig();
        SqInfoBean sqInfo = SqSdkCommonDataRam.getInstance().getSqInfo();
        //versionCode
        String version = "" + AppUtils.getAppVersionCode(SQContextWrapper.getApplicationContext(), SQContextWrapper.getApplicationContext().getPackageName());
        // sqWanConfig and sqInfo are dereferenced without null checks, so SqSdkCommonDataRam must
        // be populated before any builder is constructed.
        params.put("pid", sqWanConfig.getPartner());
        params.put("gid", sqWanConfig.getGameId());
        params.put("dev", DevManager.getDev());
        params.put("refer", sqWanConfig.getRefer());
        params.put("sversion", sqInfo.sdkVersion);
        params.put("version", version);
        params.put("locale", SqDeviceUtil.getLocalLanguage(SQContextWrapper.getApplicationContext()));
        params.put("timezone", SqDeviceUtil.getCurrentTimeZone());
        params.put("country", SqDeviceUtil.getCountry(SQContextWrapper.getApplicationContext()));
        params.put("time", (System.currentTimeMillis() / 1000) + "");
        setCommonParams(params);
    }

}
