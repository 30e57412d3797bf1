// Stand-in for the maker's tool library (com.sdk.sq.net): the result of one HTTP request, on the main thread.
package com.sdk.sq.net;

public interface HttpRequestCallBack {

    void onRequestSuccess(String result);

    void onRequestError(String errorMessage);
}
