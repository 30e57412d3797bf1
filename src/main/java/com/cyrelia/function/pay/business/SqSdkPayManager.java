/*
 * Runs a purchase in two stages: pay() places an order through OrderRequestHelper, and when the
 * order succeeds toGpPay initializes the pay way from PayWayFactory index 0 and starts the
 * payment. Results reach the listener with 2 as the first argument, 0 for success and 1 for
 * failure, always together with mBundle, which carries the "dext" extend string. mCurrentPayWay is
 * kept so that the host activity's onActivityResult and onDestroy calls can be forwarded to it.
 * The context must be an Activity for the casts in the pay-way init calls.
 */
package com.cyrelia.function.pay.business;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.sq.sdk.tool.util.SqLogUtil;
import com.cyrelia.common.api.SqResultListener;
import com.cyrelia.common.data.bean.SqPayBean;
import com.cyrelia.function.pay.business.payway.BasePayWay;
import com.cyrelia.function.pay.business.payway.PayWayFactory;
import com.cyrelia.function.statistics.event.EventHelper;
import com.cyrelia.function.statistics.sdk.SdkStatisticHelper;

//0 总属性
//1 先请求后台下订单
//2 GP支付
//3 onActivityResult支付的回调
public class SqSdkPayManager {

    private Context mContext;
    private Bundle mBundle;
    private SqPayBean mSqPayBean;
    private SqResultListener mPayListener;
    private BasePayWay mCurrentPayWay;

    public SqSdkPayManager(Context context) {
        mContext = context;
    }

    //第一步：下单
    public void pay(SqPayBean sqPayBean, SqResultListener sqResultListener) {
        // These fields are shared with later callbacks, so a second pay() before the first one
        // finishes makes both report through the newest listener and bundle.
        mSqPayBean = sqPayBean;
        mPayListener = sqResultListener;
        String dextStr = mSqPayBean.getExtend();
        SqLogUtil.e("extend: " + dextStr);
        mBundle = new Bundle();
        // A null or empty extend is stored as an empty string, so "dext" is always present in the
        // bundle.
        mBundle.putString("dext", TextUtils.isEmpty(dextStr) ? "" : dextStr);
        OrderRequestHelper orderRequestHelper = new OrderRequestHelper();
        orderRequestHelper.pay(mContext, sqPayBean, mBundle, sqResultListener, new OrderRequestHelper.OrderListener() {
            @Override
            public void onOrderSuccess() {
                SdkStatisticHelper.sendEvent(true, "37_order_success");
                SqLogUtil.e("调GooglePay支付");
                toGpPay(mSqPayBean);
            }

            @Override
            public void onOrderFail(String msg) {
                SqLogUtil.d("下单失败: " + msg);
                EventHelper.report("event_purchased_cancel");
                // The parameter listener is the same object as mPayListener; an order failure
                // reports code 1 without ever starting Google Play payment.
                sqResultListener.onResult(2, 1, mBundle);
            }
        });
    }

    //查询是否有持有的商品，再进行消耗.
    public void queryInventoryAndDiliver() {
        // This pay way is held only in a local variable, so onActivityResult and onDestroy never
        // reach it, and an init failure is silently ignored.
        final BasePayWay payWay = PayWayFactory.getInstance().getPayWay(0);
        payWay.init((Activity) mContext, new BasePayWay.InitListener() {
            @Override
            public void initSuccess() {
                payWay.queryInventoryAndDiliver();
            }

            @Override
            public void initFail(String errCap) {

            }
        });
    }

    //调用GP支付.
    //首先进行初始化
    //再进行购买
    //支付成功和失败回调.
    public void toGpPay(final SqPayBean sqPayBean) {
        // This overwrites any earlier pay way, so activity results are routed only to the newest
        // purchase.
        mCurrentPayWay = PayWayFactory.getInstance().getPayWay(0);
        mCurrentPayWay.init((Activity) mContext, new BasePayWay.InitListener() {
            @Override
            public void initSuccess() {
                // Payment starts only after init succeeds; an init failure is reported as a pay
                // failure with code 1.
                mCurrentPayWay.pay(sqPayBean, new BasePayWay.PayListener() {
                    @Override
                    public void paySuccess(String result) {
                        EventHelper.report("event_purchased");
                        mPayListener.onResult(2, 0, mBundle);
                    }

                    @Override
                    public void payFail(String errCap) {
                        mPayListener.onResult(2, 1, mBundle);
                    }
                });
            }

            @Override
            public void initFail(String errCap) {
                SdkStatisticHelper.sendEvent(true, "37_order_failed");
                SqLogUtil.e("支付方式初始化失败，失败原因: " + errCap);
                mPayListener.onResult(2, 1, mBundle);
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mCurrentPayWay != null) mCurrentPayWay.onActivityResult(requestCode, resultCode, data);
    }

    public void onDestroy() {
        if (mCurrentPayWay != null) mCurrentPayWay.onDestroy();
    }
}
