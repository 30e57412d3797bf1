/*
 * Runs in-app purchases through Google Play billing via IabHelper and keeps each purchase in a
 * local purchase table until the server confirms delivery. init builds the helper from the
 * manifest key, and its setup must finish before pay or queryInventoryAndDiliver use it. A payment
 * first stores and consumes any purchases Google Play still reports as owned. It then launches the
 * purchase flow, stores and prices the new purchase, consumes every stored purchase and asks the
 * server to verify and deliver each stored row. Rows are deleted only on server state 0 or 30014,
 * so the rest are retried by later calls, and results for the purchase being paid go to
 * mPayListener.
 */
package com.cyrelia.function.pay.business.payway.googlepay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.sq.sdk.tool.app.SqThreadHelper;
import com.sq.sdk.tool.observer.Observer;
import com.sq.sdk.tool.util.SqLogUtil;
import com.cyrelia.common.data.bean.SqPayBean;
import com.cyrelia.common.data.disk.SpOrderBean;
import com.cyrelia.common.data.external.SqSdkCommonDataRam;
import com.cyrelia.common.database.bean.PurchaseBean;
import com.cyrelia.common.database.observer.PurchaseObservable;
import com.cyrelia.common.net.HttpCallBack;
import com.cyrelia.common.net.Response;
import com.cyrelia.function.SqSdkHttpUtil;
import com.cyrelia.function.pay.business.payway.BasePayWay;
import com.cyrelia.function.statistics.event.EventHelper;
import com.cyrelia.function.statistics.sdk.SdkStatisticHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class GooglePayWay extends BasePayWay {

    /**
     * Billing public key read from the gp_pay_key manifest meta-data; it stays empty if the
     * package lookup fails and becomes null if the app has no meta-data bundle.
     */
    private String mPublicKey = "";

    /**
     * Created in init and set to null in onDestroy; every billing call after init goes through it.
     */
    private IabHelper mHelper;

    private Context mContext;

    /**
     * Written from the setup result and only logged in this class.
     */
    private boolean isSupportGooglePay = false;

    /**
     * UUID of the order being paid, taken from the shared order bean in order; it goes to the
     * purchase flow as extra data and is what paySuccess reports.
     */
    private String mUUID;

    /**
     * Listener of the latest pay call; the async purchase and delivery callbacks report to it, so
     * a second pay replaces the receiver of any pending results.
     */
    private PayListener mPayListener;

    /**
     * Setup is asynchronous: the listener hears initSuccess or initFail only from the setup
     * callback, so callers must wait for it before paying.
     */
    @Override
    public void init(Activity context, final InitListener initListener) {
        super.init(context, initListener);
        mContext = context;
        //初始化Key
        initGpPayKey();
        // The key must be loaded before this line because the helper takes it at construction.
        mHelper = new IabHelper(mContext, mPublicKey);
        mHelper.enableDebugLogging(true);
        SqLogUtil.d("GooglePay Set up");
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult iabResult) {
                isSupportGooglePay = iabResult.isSuccess();
                SqLogUtil.d("设备支持GooglePay: " + isSupportGooglePay);
                if (isSupportGooglePay) {
                    initListener.initSuccess();
                } else {
                    initListener.initFail("设备不支持GooglePay");
                }
            }
        });
    }

    /**
     * 如果没有在AndroidManifest中配置Key, 只打印错误日志
     */
    private void initGpPayKey() {
        ApplicationInfo info = null;
        try {
            info = mContext
                    .getPackageManager()
                    .getApplicationInfo(
                            mContext.getPackageName(),
                            PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package leaves info null, so mPublicKey keeps its empty default and no key
            // error is logged.
            e.printStackTrace();
        }
        if (info != null) {
            // getString yields null when the key is absent; TextUtils.isEmpty covers both null and
            // empty, so either case only logs an error.
            mPublicKey = info.metaData == null ? null : info.metaData.getString("gp_pay_key");
            if (TextUtils.isEmpty(mPublicKey)) {
                SqLogUtil.e("请检查GooglePay的key设置");
            }
        }
    }

    /**
     * 查询未消耗订单并存到数据库
     *
     * @param onSaveOrderLisener
     */
    private void queryOrders(final OnSaveOrderListener onSaveOrderLisener) {
        SqLogUtil.d("查询未消耗订单存储到数据库");
        try {
            // The IabResult is not checked, so a failed query that gives a null inventory is
            // handled like one with no owned purchases.
            mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                @Override
                public void onQueryInventoryFinished(IabResult iabResult, Inventory inventory) {
                    if (inventory != null) {
                        List<Purchase> purchases = inventory.getAllPurchases();
                        if (purchases != null && purchases.size() > 0) {
                            // The inventory is passed along because saveOrders looks up each
                            // purchase's sku details to get its price.
                            saveOrders(inventory, purchases, onSaveOrderLisener);
                        } else {
                            SqLogUtil.d("没有未消耗订单");
                            onSaveOrderLisener.noNeedSave();
                        }
                    } else {
                        SqLogUtil.d("没有未消耗订单");
                        onSaveOrderLisener.noNeedSave();
                    }
                }
            });
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
            // Busy with another billing call: go on as if nothing were owned.
            onSaveOrderLisener.noNeedSave();
        }
    }

    /**
     * 存储订单
     *
     * @param inventory
     * @param purchases
     * @param onSaveOrderListener
     */
    private void saveOrders(Inventory inventory, List<Purchase> purchases, final OnSaveOrderListener onSaveOrderListener) {
        // Builds one PurchaseBean per purchase; inventory may be null, as the order flow passes,
        // in which case price and currency code stay empty.
        List<PurchaseBean> purchaseBeans = new ArrayList<>();
        for (Purchase purchase : purchases) {
            SkuDetails skuDetails = null;
            if (inventory != null) {
                skuDetails = inventory.getSkuDetails(purchase.mSku);
            }
            String price = "";
            if (skuDetails != null) {
                double prc = skuDetails.getPriceAmountMicros();
                // Prices arrive in micros, so dividing by one million gives the unit amount:
                // 4990000 becomes 4.99, and setScale(4, HALF_UP) turns that double into the string
                // 4.9900.
                double v = prc / 1000000;

                try {
                    price = new BigDecimal(v).setScale(4, BigDecimal.ROUND_HALF_UP).toString();
                } catch (Exception e) {
                    // A failed conversion only leaves price empty; the purchase is still stored.
                    e.printStackTrace();
                }
            }
            SqLogUtil.e("price: " + price);
            String currencyCode = skuDetails == null ? "" : skuDetails.getPriceCurrencyCode();
            PurchaseBean purchaseBean = new PurchaseBean(price, currencyCode, purchase);
            purchaseBeans.add(purchaseBean);
        }
        // The chain continues only from onComplete, so saveSuccess fires once after the whole
        // batch; per-row onSuccess and onFail are ignored.
        PurchaseObservable
                .savePurchase(purchaseBeans)
                .registerObserver(new Observer<PurchaseBean, Integer, List<PurchaseBean>>() {
                    @Override
                    public void onSuccess(PurchaseBean purchaseBean) {

                    }

                    @Override
                    public void onFail(Integer integer) {

                    }

                    @Override
                    public void onComplete(List<PurchaseBean> purchaseBeans) {
                        SqLogUtil.e("订单存储完毕，下单或者消耗订单？");
                        onSaveOrderListener.saveSuccess();
                    }
                })
                .execute();
    }

    /**
     * 消耗未消耗订单
     */
    private void consumeOrders(final OnConsumeOrderListener onConsumeOrderListener) {
        SqLogUtil.e("开始消耗GP订单");
        // Reads every stored purchase rather than the ones just queried, so consumption covers
        // every row still in the table, including rows kept from earlier runs.
        PurchaseObservable
                .queryPurchase()
                .registerObserver(new Observer<PurchaseBean, Integer, List<PurchaseBean>>() {
                    @Override
                    public void onSuccess(PurchaseBean purchaseBean) {

                    }

                    @Override
                    public void onFail(Integer integer) {

                    }

                    @Override
                    public void onComplete(List<PurchaseBean> purchaseBeans) {
                        if (purchaseBeans != null && purchaseBeans.size() > 0) {
                            final List<Purchase> purchaseList = new ArrayList<>();
                            for (PurchaseBean purchaseBean : purchaseBeans) {
                                purchaseList.add(purchaseBean.getPurchase());
                            }
                            // The consume call is posted to the UI thread rather than made on the
                            // thread that delivers the database result.
                            SqThreadHelper.postRunInUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        //多消耗异步执行
                                        mHelper.consumeAsync(purchaseList, new IabHelper.OnConsumeMultiFinishedListener() {
                                            @Override
                                            public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
                                                SqLogUtil.e("发货或者调用下单");
                                                // consumeSuccess is called once for the batch, and
                                                // the per-purchase results are passed through
                                                // without being checked here.
                                                onConsumeOrderListener.consumeSuccess(purchases, results);
                                            }
                                        });
                                    } catch (IabHelper.IabAsyncInProgressException e) {
                                        e.printStackTrace();
                                        // Thrown when the helper is busy with another async call;
                                        // nothing is consumed.
                                        onConsumeOrderListener.consumeFail();
                                    }
                                }
                            });
                        } else {
                            SqLogUtil.e("没有存货需要消耗");
                            // An empty table means nothing is owned locally, which both callers
                            // treat as ready to go on.
                            onConsumeOrderListener.consumeNull();
                        }
                    }
                })
                .execute();
    }

    /**
     * Each branch of this chain ends in order: nothing owned, stored then consumed, or stored but
     * nothing to consume. The one exception is a consume that cannot start, which fails the
     * payment instead.
     */
    @Override
    public void pay(final SqPayBean sqPayBean, PayListener payListener) {
        SqLogUtil.e("调用GooglePay支付");
        SdkStatisticHelper.sendEvent(true, "gp_order");
        mPayListener = payListener;
        queryOrders(new OnSaveOrderListener() {
            @Override
            public void saveSuccess() {
                consumeOrders(new OnConsumeOrderListener() {
                    @Override
                    public void consumeSuccess(List<Purchase> purchases, List<IabResult> results) {
                        order(sqPayBean);
                    }

                    @Override
                    public void consumeFail() {
                        mPayListener.payFail("调用Gp消耗失败了");
                    }

                    @Override
                    public void consumeNull() {
                        order(sqPayBean);
                    }
                });
            }

            @Override
            public void noNeedSave() {
                order(sqPayBean);
            }
        });
    }

    /**
     * Launches the purchase flow for the product in the shared order bean, then saves, prices,
     * consumes and delivers the new purchase in that order.
     */
    private void order(SqPayBean sqPayBean) {
        SqLogUtil.e("支付时先消耗订单完成，执行下单");
        // Sku and UUID come from the shared order state, not from the SqPayBean argument, which
        // this method does not read.
        SpOrderBean spOrderBean = SqSdkCommonDataRam.getInstance().getOrderBean();
        final String sku = spOrderBean.getProductId();
        SqLogUtil.e("sku: " + sku);
        mUUID = spOrderBean.getUUID();
        SqLogUtil.e("orderId: " + mUUID);
        try {
            // mContext is the Activity given to init, so the cast holds; 10002 is the request code
            // for the purchase screen, and this callback depends on onActivityResult forwarding
            // the result to the helper.
            mHelper.launchPurchaseFlow((Activity) mContext, sku, 10002, new IabHelper.OnIabPurchaseFinishedListener() {
                @Override
                public void onIabPurchaseFinished(IabResult iabResult, final Purchase purchase) {
                    if (iabResult.isSuccess()) {
                        SdkStatisticHelper.sendEvent(true, "gp_order_success");
                        SqLogUtil.e("Gp下单成功");
                        //存储订单,不需要再检查是否消耗过，因为在之前已经消耗过了。
                        List<Purchase> pastList = new ArrayList<>();
                        pastList.add(purchase);
                        // Inventory is null here, so the row is stored without price or currency;
                        // the sku details query below fills them in.
                        saveOrders(null, pastList, new OnSaveOrderListener() {
                            @Override
                            public void saveSuccess() {
                                // A one-element list holding this sku, used to ask for its details
                                // only.
                                final List sk = new ArrayList<>();
                                sk.add(sku);
                                SqThreadHelper.postRunInUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // Requests sku details for this single product so its
                                            // price and currency can be attached to the stored
                                            // purchase.
                                            mHelper.queryInventoryAsync(true, sk, null, new IabHelper.QueryInventoryFinishedListener() {
                                                @Override
                                                public void onQueryInventoryFinished(IabResult iabResult, Inventory inventory) {
                                                    if (inventory != null) {
                                                        List<Purchase> purchases = inventory.getAllPurchases();
                                                        if (purchases != null && purchases.size() > 0) {
                                                            SqLogUtil.d("有未消耗订单");
                                                            SkuDetails skuDetails = inventory.getSkuDetails(sku);
                                                            String price = "";
                                                            if (skuDetails != null) {
                                                                double prc = skuDetails.getPriceAmountMicros();
                                                                double v = prc / 1000000;
                                                                try {
                                                                    price = new BigDecimal(v).setScale(4, BigDecimal.ROUND_HALF_UP).toString();
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                            SqLogUtil.e("price: " + price);
                                                            String currencyCode = skuDetails == null ? "" : skuDetails.getPriceCurrencyCode();
                                                            // Rewrites the stored row with the priced bean. Only
                                                            // onSuccess moves on to consuming and delivery, so a
                                                            // failed update leaves the unpriced row in the table
                                                            // for a later delivery run.
                                                            PurchaseObservable
                                                                    .updatePurchase(new PurchaseBean(price, currencyCode, purchase))
                                                                    .registerObserver(new Observer<PurchaseBean, Integer, List<PurchaseBean>>() {
                                                                        @Override
                                                                        public void onSuccess(PurchaseBean purchaseBean) {
                                                                            // Consumes every stored purchase, this one included,
                                                                            // before asking the server to deliver it.
                                                                            consumeOrders(new OnConsumeOrderListener() {
                                                                                @Override
                                                                                public void consumeSuccess(List<Purchase> purchases, List<IabResult> results) {
                                                                                    SqLogUtil.e("调用验证订单发货: " + purchase.mOriginalJson);
                                                                                    // Passing the purchase lets deliverGoods pick out
                                                                                    // this payment's row by order id and report to
                                                                                    // mPayListener.
                                                                                    deliverGoods(purchase);
                                                                                }

                                                                                @Override
                                                                                public void consumeFail() {
                                                                                    mPayListener.payFail("调用Gp消耗失败了");
                                                                                }

                                                                                @Override
                                                                                public void consumeNull() {

                                                                                }
                                                                            });
                                                                        }

                                                                        @Override
                                                                        public void onFail(Integer integer) {

                                                                        }

                                                                        @Override
                                                                        public void onComplete(List<PurchaseBean> purchaseBeans) {

                                                                        }
                                                                    }).execute();
                                                        } else {
                                                            SqLogUtil.d("没有未消耗订单");
                                                            // An empty inventory right after a successful
                                                            // purchase fails the payment, but the row saved
                                                            // above stays in the table.
                                                            mPayListener.payFail("查询GP订单失败");
                                                        }
                                                    } else {
                                                        SqLogUtil.d("没有未消耗订单");
                                                        mPayListener.payFail("查询GP订单失败");
                                                    }
                                                }
                                            });
                                        } catch (IabHelper.IabAsyncInProgressException e) {
                                            e.printStackTrace();
                                            mPayListener.payFail("查询GP订单失败");
                                        }
                                    }
                                });
                            }

                            @Override
                            public void noNeedSave() {

                            }
                        });
                    } else {
                        SdkStatisticHelper.sendEvent(true, "gp_order_failed");
                        mPayListener.payFail("GP下单失败");
                    }
                }
            }, mUUID);
        } catch (IabHelper.IabAsyncInProgressException e) {
            // The helper is already running an async operation, so the purchase screen never
            // opens.
            e.printStackTrace();
            mPayListener.payFail("GP下单失败");
        }
    }

    /**
     * Recovery path with no payment: stores and consumes purchases still owned, then retries
     * delivery of every stored row; deliverGoods(null) means no PayListener call is made.
     */
    @Override
    public void queryInventoryAndDiliver() {
        queryOrders(new OnSaveOrderListener() {
            @Override
            public void saveSuccess() {
                SqLogUtil.d("初始化查询订单结束，调用消耗");
                //存储未消耗订单成功，去查询所有订单并消耗
                consumeOrders(new OnConsumeOrderListener() {
                    @Override
                    public void consumeSuccess(List<Purchase> purchases, List<IabResult> results) {
                        SqLogUtil.d("初始化消耗订单完成，调用发货: " + (purchases == null ? "0" : purchases.size()));
                        deliverGoods(null);
                    }

                    // A busy helper skips delivery; the stored rows wait for the next call.
                    @Override
                    public void consumeFail() {

                    }

                    @Override
                    public void consumeNull() {
                        // An empty table leaves nothing to deliver, so delivery is skipped here.
                        SqLogUtil.d("没有需要消耗的订单");
                    }
                });
            }

            @Override
            public void noNeedSave() {
                // Purchases consumed earlier but not yet verified are still stored.
                deliverGoods(null);
            }
        });
    }

    /**
     * 下单完成后的发货方法
     * 因为这里只有SDK后台验证后才知道是否成功了
     *
     * @param originPurchase
     */
    private void deliverGoods(final Purchase originPurchase) {
        // Sends every stored row to the server, not just originPurchase, so rows left by failed
        // earlier deliveries are retried on each call.
        PurchaseObservable
                .queryPurchase()
                .registerObserver(new Observer<PurchaseBean, Integer, List<PurchaseBean>>() {
                    @Override
                    public void onSuccess(PurchaseBean purchaseBean) {

                    }

                    @Override
                    public void onFail(Integer integer) {

                    }

                    @Override
                    public void onComplete(List<PurchaseBean> purchaseBeans) {
                        if (purchaseBeans != null && purchaseBeans.size() > 0) {
                            for (int i = 0; i < purchaseBeans.size(); i++) {
                                final PurchaseBean purchaseBean = purchaseBeans.get(i);
                                String receipt = GpVertifyUtil.generateVertifyStr(purchaseBean.getPurchase());
                                // Each request uses the row's own UUID, price and currency, so a
                                // row whose price update never ran goes out with empty price and
                                // currency.
                                SqSdkHttpUtil.vertifyAndDiliver(
                                        mContext,
                                        purchaseBean.mUUID,
                                        purchaseBean.price,
                                        purchaseBean.currencyCode,
                                        receipt,
                                        new HttpCallBack() {
                                            @Override
                                            public void onRequestSuccess(Response response) {
                                                SqLogUtil.d("发货状态: " + response.getMessage());
                                                // State 0 deletes the row. Only the row whose
                                                // gpOrderId equals the paid purchase's order id
                                                // triggers paySuccess with mUUID, so other rows
                                                // never notify the listener.
                                                if (response.getState() == 0) {
                                                    //发货成功，删除商品
                                                    List<PurchaseBean> deleteList = new ArrayList<>();
                                                    deleteList.add(purchaseBean);
                                                    PurchaseObservable.deletePurchase(deleteList).registerObserver(new Observer<PurchaseBean, Integer, List<PurchaseBean>>() {
                                                        @Override
                                                        public void onSuccess(PurchaseBean purchaseBean) {
                                                            SqLogUtil.e("删除商品: " + purchaseBean.toString());
                                                        }

                                                        @Override
                                                        public void onFail(Integer integer) {
                                                            SqLogUtil.e("删除商品失败");
                                                        }

                                                        @Override
                                                        public void onComplete(List<PurchaseBean> purchaseBeans) {
                                                            SqLogUtil.e("删除商品个数: " + (purchaseBeans == null ? 0 : purchaseBeans.size()));
                                                        }
                                                    }).execute();
                                                    //发货成功
                                                    if (originPurchase != null && originPurchase.mOrderId.equals(purchaseBean.gpOrderId)) {
                                                        EventHelper.setPurchaseContent(purchaseBean.currencyCode, purchaseBean.price);
                                                        SdkStatisticHelper.sendEvent(true, "delivery_success");
                                                        mPayListener.paySuccess(mUUID);
                                                    }
                                                } else if (response.getState() == 30014) {
                                                    //该订单已经发过货了，删除记录
                                                    SqLogUtil.e("该订单已经发过货了，uuid=" + purchaseBean.mUUID + "，不再处理");
                                                    List<PurchaseBean> deleteList = new ArrayList<>();
                                                    deleteList.add(purchaseBean);
                                                    // The delete runs without an observer, so its
                                                    // outcome is not logged.
                                                    PurchaseObservable.deletePurchase(deleteList).execute();
                                                } else {
                                                    //发货处理失败，等待下次调用发货接口，优先判断是否有未消耗订单，然后判断订单是否需要验证，最后验证
                                                    if (originPurchase != null && originPurchase.mOrderId.equals(purchaseBean.gpOrderId)) {
                                                        // Any other state keeps the row for a later retry;
                                                        // the server message reaches the listener only for
                                                        // this payment's purchase.
                                                        mPayListener.payFail(response.getMessage());
                                                        SdkStatisticHelper.sendEvent(true, "delivery_failed");
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onRequestError(String errorMessage) {
                                                //发货处理失败，等待下次调用发货接口，优先判断是否有未消耗订单，然后判断订单是否需要验证，最后验证
                                                SdkStatisticHelper.sendEvent(true, "delivery_failed");
                                                // Unlike the state branch, the failure event is sent
                                                // for every row whose request errors, while payFail
                                                // goes only to the matching row.
                                                if (originPurchase != null && originPurchase.mOrderId.equals(purchaseBean.gpOrderId)) {
                                                    mPayListener.payFail(errorMessage);
                                                }
                                            }
                                        }
                                );
                            }
                        }
                    }
                })
                .execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Skips forwarding after onDestroy, which nulls the helper.
        if (mHelper != null) {
            SqLogUtil.d("handleActivityResult");
            mHelper.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        if (mHelper != null) {
            try {
                // dispose can throw while an async call is running; the reference is dropped
                // either way.
                mHelper.dispose();
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            }
        }
        mHelper = null;
    }

    //存储订单回调
    private interface OnSaveOrderListener {
        /**
         * saveSuccess follows a completed store. noNeedSave means Google Play reported no owned
         * purchases, or the query could not start.
         */
        void saveSuccess();

        void noNeedSave();
    }

    //消耗订单
    private interface OnConsumeOrderListener {
        /**
         * Called after a consumeAsync batch finishes, with the purchases and their per-item
         * results.
         */
        void consumeSuccess(List<Purchase> purchases, List<IabResult> result);

        /**
         * The consume could not start because the helper was busy.
         */
        void consumeFail();

        /**
         * No stored purchases were found to consume.
         */
        void consumeNull();
    }

}
