package com.cyrelia.common.net.base;

/**
 * 网络请求结果回调，T 为解析后的返回数据
 */
public interface HttpCallBack<T> {
    void onRequestSuccess(T response);

    void onRequestError(String msg);
}
