/*
 * Returns a new GooglePayWay on every call; nothing is kept between calls.
 */
package com.cyrelia.pay;

import com.cyrelia.common.pay_api.BasePayWay;
import com.cyrelia.google.payway.googlepay.GooglePayWay;

/**
 * 提供当前使用的支付方式：Google Play 支付
 */
public class SqPayHelper {

    public BasePayWay getPayWay() {
        return new GooglePayWay();
    }
}
