/*
 * Wraps one Play Billing client per activity: getInstance rebuilds the helper whenever a different
 * activity asks, ending the old client's connection first. Every request goes through
 * safeExecuteRequest, which runs it at once when the client is ready and otherwise connects first,
 * sending a failed connection to the given listener. orderGP looks up the product, stores its
 * listener in mOrderListener and opens the purchase page; the client later calls
 * onPurchasesUpdated, which takes that listener once. querySkuDetails and consumePurchase use the
 * same connect-then-run path, each turning a connection failure into its own callback shape.
 */
package com.cyrelia.google.payway.googlepay;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.sq.sdk.tool.util.SqLogUtil;

import java.util.Collections;
import java.util.List;

/**
 * Google Play Billing 客户端封装，每个 Activity 一个实例
 */
public class GooglePayHelper implements PurchasesUpdatedListener {
    /**
     * The shared helper; it is replaced rather than reused when another activity asks for it.
     */
    private static GooglePayHelper sInstance;

    private final Activity mActivity;
    /**
     * Built with this helper as its purchase listener, so every purchase result arrives in
     * onPurchasesUpdated.
     */
    private final BillingClient mBillingClient;
    // 当前GP支付的回调，支付结果由 onPurchasesUpdated 返回
    private IOrderListener mOrderListener;

    private GooglePayHelper(Activity activity) {
        mActivity = activity;
        mBillingClient = BillingClient.newBuilder(activity)
                .setListener(this)
                .enablePendingPurchases()
                .build();
    }

    public static synchronized GooglePayHelper getInstance(Activity activity) {
        // Activities are compared by identity, so the same Activity object reuses the helper while
        // any other one, including a recreated activity, gets a fresh client.
        if (sInstance == null || sInstance.mActivity != activity) {
            if (sInstance != null) {
                // Ends the previous client's connection so it is not left bound after its helper
                // is dropped.
                sInstance.mBillingClient.endConnection();
            }
            sInstance = new GooglePayHelper(activity);
        }
        return sInstance;
    }

    /**
     * 链接GP服务，成功后执行 onConnected
     */
    public void startServiceConnection(final Runnable onConnected, final IServiceConnectionListener listener) {
        // Setup is asynchronous; onConnected runs only when setup finishes with OK, and any other
        // code goes to listener.onConnectedFail. A later disconnect is only logged, and the next
        // safeExecuteRequest finds the client not ready and connects again.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                SqLogUtil.d("GP链接结果: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    onConnected.run();
                } else {
                    listener.onConnectedFail();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                SqLogUtil.d("GP链接已断开");
            }
        });
    }

    /**
     * 已链接时直接执行请求，否则先链接GP服务
     */
    public void safeExecuteRequest(Runnable runnable, IServiceConnectionListener listener) {
        if (mBillingClient.isReady()) {
            runnable.run();
        } else {
            startServiceConnection(runnable, listener);
        }
    }

    /**
     * 查询已购买但未消耗的商品
     */
    public Purchase.PurchasesResult queryPurchases() {
        // A synchronous read of in-app purchases that does not go through safeExecuteRequest, so
        // the caller must have connected the client first.
        return mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
    }

    /**
     * GP下单：查询商品信息后调起GP支付页面
     */
    public void orderGP(final String productId, final IOrderListener listener) {
        // The order listener also serves as the connection listener, because IOrderListener
        // extends IServiceConnectionListener.
        safeExecuteRequest(new Runnable() {
            @Override
            public void run() {
                querySkuDetailsList(productId, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                        // A non-OK code, a null list or an empty list ends the order here with the
                        // response code in the message, and no purchase page is opened.
                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK
                                || list == null || list.isEmpty()) {
                            listener.onFail("查询商品失败: " + billingResult.getResponseCode());
                            return;
                        }
                        // Stored before launchBillingFlow so that onPurchasesUpdated, called when
                        // the purchase ends, finds this listener.
                        mOrderListener = listener;
                        // Only the first entry is used; the query asks for a single sku.
                        BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(list.get(0)).build();
                        BillingResult result = mBillingClient.launchBillingFlow(mActivity, params);
                        // When the page cannot be opened no purchase result will follow, so the
                        // stored listener is cleared and the failure reported directly.
                        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            mOrderListener = null;
                            listener.onFail("调起GP支付失败: " + result.getResponseCode());
                        }
                    }
                });
            }
        }, listener);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        SqLogUtil.d("GP支付结果: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
        // Reading and clearing the field first means each stored listener gets at most one result,
        // even if the client reports again.
        IOrderListener listener = mOrderListener;
        mOrderListener = null;
        // 没有进行中的GP支付时不处理，未消耗的商品在下次初始化时补单
        if (listener == null) {
            return;
        }
        // OK with at least one purchase succeeds with the first purchase; OK with a null or empty
        // list falls to the generic failure, as does every code except USER_CANCELED.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && purchases != null && !purchases.isEmpty()) {
            listener.onSuccess(purchases.get(0));
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            listener.onFail("用户取消支付");
        } else {
            listener.onFail("GP支付失败: " + billingResult.getResponseCode());
        }
    }

    /**
     * 查询商品标题和价格；查不到时标题、价格为空，后续流程照常进行
     */
    public void querySkuDetails(final String sku, final IQuerySkuDetailListener listener) {
        safeExecuteRequest(new Runnable() {
            @Override
            public void run() {
                querySkuDetailsList(sku, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                        // Every failure, including a failed connection below, still answers
                        // onSuccess with two empty strings, so callers of this method never see a
                        // failure callback.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                && list != null && !list.isEmpty()) {
                            listener.onSuccess(list.get(0).getTitle(), list.get(0).getPrice());
                        } else {
                            listener.onSuccess("", "");
                        }
                    }
                });
            }
        }, new IServiceConnectionListener() {
            @Override
            public void onConnectedFail() {
                listener.onSuccess("", "");
            }
        });
    }

    private void querySkuDetailsList(String sku, SkuDetailsResponseListener listener) {
        // Always one INAPP sku per query, which is why callers read list.get(0).
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(Collections.singletonList(sku))
                .setType(BillingClient.SkuType.INAPP)
                .build();
        mBillingClient.querySkuDetailsAsync(params, listener);
    }

    /**
     * GP消耗商品
     */
    public void consumePurchase(final Purchase purchase, String uuid, final ConsumeResponseListener listener) {
        SqLogUtil.i("GP消耗: uuid=" + uuid + ", token=" + purchase.getPurchaseToken());
        safeExecuteRequest(new Runnable() {
            @Override
            public void run() {
                // Consumes by purchase token and passes the client's result straight to the
                // caller's listener.
                mBillingClient.consumeAsync(ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken()).build(), listener);
            }
        }, new IServiceConnectionListener() {
            @Override
            public void onConnectedFail() {
                // A failed connection is reported as a locally built SERVICE_DISCONNECTED result
                // with the same token, so the caller handles it in its normal consume callback.
                listener.onConsumeResponse(BillingResult.newBuilder()
                        .setResponseCode(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED).build(),
                        purchase.getPurchaseToken());
            }
        });
    }

    public interface IServiceConnectionListener {
        void onConnectedFail();
    }

    /**
     * onConnectedFail is inherited and fires when the billing service cannot be reached before the
     * order starts.
     */
    public interface IOrderListener extends IServiceConnectionListener {
        void onSuccess(Purchase purchase);

        void onFail(String errorMsg);
    }

    /**
     * Has a success callback only; a product that cannot be found shows as an empty title and
     * price.
     */
    public interface IQuerySkuDetailListener {
        void onSuccess(String skuTitle, String skuPrice);
    }
}
