/*
 * Posts the two Google Play payment requests. It adapts the caller's generic callback to the plain
 * one the request builder takes. Each request sends its own fields and passes the reply through
 * unchanged.
 */
package com.cyrelia.google.api;

import android.app.Activity;

import com.android.billingclient.api.Purchase;
import com.cyrelia.common.constants.UrlSqPlatform;
import com.cyrelia.common.net.Response;
import com.cyrelia.common.net.SqRequestBean;
import com.cyrelia.common.net.base.HttpCallBack;

/**
 * Google 支付相关的服务器请求
 */
public class GooglePayHttpUtil {

    /**
     * s层下单：用 SDK 订单号换取支付单号 paid
     */
    public static void sPay(Activity activity, String orderId, HttpCallBack<Response> callBack) {
        new SqRequestBean.Builder()
                .addParam("moid", orderId)
                .build()
                .post(UrlSqPlatform.S_PAY, wrap(callBack));
    }

    /**
     * 本地没有订单 uuid 时，按 GP 购买记录向服务器查询对应的订单（uuid、paid）
     */
    public static void findOrder(Activity activity, Purchase purchase, HttpCallBack<Response> callBack) {
        // Only the first SKU is sent, and getSkus() must be non-empty or get(0) throws.
        new SqRequestBean.Builder()
                .addParam("productId", purchase.getSkus().get(0))
                .addParam("gpOrderId", purchase.getOrderId())
                .addParam("purchaseToken", purchase.getPurchaseToken())
                .build()
                .post(UrlSqPlatform.FIND_ORDER, wrap(callBack));
    }

    /**
     * Forwards both outcomes one to one, so the caller sees exactly what the request layer
     * reports.
     */
    private static com.cyrelia.common.net.HttpCallBack wrap(final HttpCallBack<Response> callBack) {
        return new com.cyrelia.common.net.HttpCallBack() {
            @Override
            public void onRequestSuccess(Response response) {
                callBack.onRequestSuccess(response);
            }

            @Override
            public void onRequestError(String msg) {
                callBack.onRequestError(msg);
            }
        };
    }
}
