/*
 * Posts one event name to the statistics endpoint, adding the current user's uid and token when
 * asked.
 */
package com.cyrelia.function.statistics.sdk;

import com.cyrelia.common.constants.UrlSqPlatform;
import com.cyrelia.common.data.disk.SpUserInfo;
import com.cyrelia.common.data.external.SqSdkCommonDataRam;
import com.cyrelia.common.net.SqRequestBean;

/**
 * SDK 打点统计：发到服务器的统计接口，不关心结果
 */
public class SdkStatisticHelper {

    /**
     * @param isLogin 已登录时带上用户的 uid 和 token
     * @param event   事件名
     */
    public static void sendEvent(boolean isLogin, String event) {
        SqRequestBean.Builder builder = new SqRequestBean.Builder().addParam("event", event);
        if (isLogin) {
            SpUserInfo userInfo = SqSdkCommonDataRam.getInstance().getUserInfo();
            builder.addParam("uid", String.valueOf(userInfo.getUserId()))
                    .addParam("token", String.valueOf(userInfo.getToken()));
        }
        // The null callback leaves the reply unhandled.
        builder.build().post(UrlSqPlatform.STATISTIC, null);
    }
}
