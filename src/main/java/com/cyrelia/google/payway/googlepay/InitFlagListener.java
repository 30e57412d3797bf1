/*
 * Two-outcome callback: callbackSuccess carries no data, callbackFail carries an error message.
 */
package com.cyrelia.google.payway.googlepay;

/**
 * 单个补单的处理结果
 */
public interface InitFlagListener {
    void callbackSuccess();

    void callbackFail(String errorMsg);
}
