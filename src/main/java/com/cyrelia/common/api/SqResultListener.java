package com.cyrelia.common.api;

import android.os.Bundle;

/**
 * SDK 结果回调。type：0 初始化，1 登录，2 支付；code：0 成功，1 失败
 */
public interface SqResultListener {
    void onResult(int type, int code, Bundle args);
}
