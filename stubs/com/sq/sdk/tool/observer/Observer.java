// Stand-in for the maker's tool library (com.sq.sdk.tool): a result observer.
package com.sq.sdk.tool.observer;

public interface Observer<S, F, C> {

    void onSuccess(S s);

    void onFail(F f);

    void onComplete(C c);
}
