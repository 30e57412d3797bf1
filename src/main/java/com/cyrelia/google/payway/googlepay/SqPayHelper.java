/*
 * Keeps Play purchases in a local store and sends them one at a time to the server's deliver
 * endpoint. saveOrder writes a PurchaseBean and reports success straight away; consumeOrders reads
 * every stored bean and walks them through deliver, each request starting only after the previous
 * one answers. A bean is removed only when the server answers state 0, so any other answer leaves
 * it for a later pass. The caller hears one final outcome, decided by the last bean's answer.
 */
package com.cyrelia.google.payway.googlepay;

import android.app.Activity;

import com.android.billingclient.api.Purchase;
import com.cyrelia.common.constants.UrlSqPlatform;
import com.cyrelia.common.net.HttpCallBack;
import com.cyrelia.common.net.Response;
import com.cyrelia.common.net.SqRequestBean;
import com.cyrelia.google.database.bean.PurchaseBean;
import com.cyrelia.google.database.observer.PurchaseObservable;
import com.sq.sdk.tool.util.SqLogUtil;

import java.util.List;

/**
 * 本地订单：保存GP购买记录，上传服务器发货检查，服务器发货完成(state 0)后删除记录
 */
public class SqPayHelper {
    private static SqPayHelper sInstance;

    private final Activity mActivity;

    private SqPayHelper(Activity activity) {
        mActivity = activity;
    }

    public static synchronized SqPayHelper getInstance(Activity activity) {
        // Same identity rule as the billing helper: a different activity object gets a new
        // instance.
        if (sInstance == null || sInstance.mActivity != activity) {
            sInstance = new SqPayHelper(activity);
        }
        return sInstance;
    }

    public void saveOrder(String uuid, String skuTitle, String skuPrice, Purchase purchase, OnSaveOrderListener listener) {
        // saveSuccess is called as soon as execute() returns, with no check of the save's outcome.
        PurchaseObservable.savePurchase(new PurchaseBean(uuid, skuTitle, skuPrice, purchase)).execute();
        listener.saveSuccess();
    }

    /**
     * 逐个上传本地订单发货。回调收到最后一个（最新保存的）订单的服务器状态码：
     * 0 发货成功，30078/10002 后端验证失败；请求失败或其他状态码为 consumeFail
     */
    public void consumeOrders(OnConsumeOrderListener listener) {
        List<PurchaseBean> beans = PurchaseObservable.queryPurchases();
        // An empty store answers consumeNull and sends no request.
        if (beans.isEmpty()) {
            listener.consumeNull();
            return;
        }
        // Starts the chain at the first bean; moving on is driven by the HTTP callbacks, not by a
        // loop.
        deliver(beans, 0, listener);
    }

    private void deliver(final List<PurchaseBean> beans, final int index, final OnConsumeOrderListener listener) {
        final PurchaseBean bean = beans.get(index);
        // Only the last bean's answer reaches the listener; earlier beans just move the chain on.
        final boolean isLast = index == beans.size() - 1;
        Purchase purchase = bean.getPurchase();
        new SqRequestBean.Builder()
                .addParam("uuid", bean.getUuid() == null ? "" : bean.getUuid())
                .addParam("productId", purchase.getSkus().get(0))
                .addParam("price", bean.getSkuPrice())
                .addParam("gpOrderId", purchase.getOrderId())
                .addParam("purchaseToken", purchase.getPurchaseToken())
                .addParam("receipt", purchase.getOriginalJson())
                .addParam("signature", purchase.getSignature())
                .build()
                .post(UrlSqPlatform.DELIVER, new HttpCallBack() {
                    @Override
                    public void onRequestSuccess(Response response) {
                        int state = response.getState();
                        SqLogUtil.d("发货检查: uuid=" + bean.getUuid() + ", state=" + state + ", " + response.getMessage());
                        // Only state 0 deletes the record; 30078 and 10002 keep it even though
                        // they are reported through consumeSuccess.
                        if (state == 0) {
                            PurchaseObservable.deletePurchase(bean).execute();
                        }
                        if (!isLast) {
                            deliver(beans, index + 1, listener);
                        } else if (state == 0 || state == 30078 || state == 10002) {
                            listener.consumeSuccess(state);
                        } else {
                            listener.consumeFail();
                        }
                    }

                    @Override
                    public void onRequestError(String msg) {
                        SqLogUtil.e("发货检查请求失败: " + msg);
                        // A failed request does not stop the chain; this bean stays stored and the
                        // next one is sent.
                        if (!isLast) {
                            deliver(beans, index + 1, listener);
                        } else {
                            listener.consumeFail();
                        }
                    }
                });
    }

    public interface OnSaveOrderListener {
        void saveSuccess();

        void noNeedSave();
    }

    public interface OnConsumeOrderListener {
        void consumeSuccess(int code);

        void consumeFail();

        void consumeNull();
    }
}
