/*
 * Posts the activation parameters from SdkActivationRequestBean to the ACTIVE endpoint and maps
 * the answer onto the listener. Any server state other than 0, and any request error, is reported
 * as failure, and the third argument is always null.
 */
package com.cyrelia.official.function.init.business;

import android.content.Context;

import com.cyrelia.common.api.SqResultListener;
import com.cyrelia.common.constants.UrlSqPlatform;
import com.cyrelia.common.net.HttpCallBack;
import com.cyrelia.common.net.Response;
import com.cyrelia.common.net.SqRequestBean;
import com.cyrelia.function.init.bean.SdkActivationRequestBean;
import com.sq.sdk.tool.util.SqLogUtil;

/**
 * SDK 初始化：向服务器发送激活请求，结果以 type 0 回调（0 成功，1 失败）
 */
public class PlatformInitManager {

    public void init(Context context, final SqResultListener listener) {
        new SqRequestBean.Builder()
                .addParams(SdkActivationRequestBean.build(context).getHashMap())
                .build()
                .post(UrlSqPlatform.ACTIVE, new HttpCallBack() {
                    @Override
                    public void onRequestSuccess(Response response) {
                        SqLogUtil.i("激活结果: " + response.getState() + " " + response.getMessage());
                        // Example: state 0 gives onResult(0, 0, null) and state 5 gives
                        // onResult(0, 1, null).
                        listener.onResult(0, response.getState() == 0 ? 0 : 1, null);
                    }

                    @Override
                    public void onRequestError(String msg) {
                        SqLogUtil.e("激活失败: " + msg);
                        listener.onResult(0, 1, null);
                    }
                });
    }
}
