package com.cyrelia.common.net;

public interface HttpCallBack {
    void onRequestSuccess(Response response);

    void onRequestError(String msg);
}
