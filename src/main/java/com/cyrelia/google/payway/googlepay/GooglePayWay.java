/*
 * Runs Google Play billing payments. On init it connects to the billing service and settles any
 * purchases still owned by the user before it reports ready; on pay it settles them again, places
 * an order with the backend, caches the order's uuid and paid value in preferences, and then
 * starts the Google Play purchase. Each purchase, new or left over, follows the same steps:
 * resolve its uuid, fetching it with findOrder when none is cached; query the sku details; save
 * the order; have the helper report it to the server; then consume it on Google Play unless the
 * server code or the acknowledged flag says otherwise. init must run before pay, because pay uses
 * mContext, mHelper and mSqPayHelper, which are set there.
 */
package com.cyrelia.google.payway.googlepay;

import android.app.Activity;
import android.content.Intent;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.sq.sdk.tool.app.SqThreadHelper;
import com.sq.sdk.tool.util.SpUtils;
import com.sq.sdk.tool.util.SqLogUtil;
import com.cyrelia.common.data.bean.OrderBean;
import com.cyrelia.common.data.bean.SqPayBean;
import com.cyrelia.common.net.base.HttpCallBack;
import com.cyrelia.common.net.Response;
import com.cyrelia.common.pay_api.BasePayWay;
import com.cyrelia.common.ui.dialog.LoadingDialogManager;
import com.cyrelia.google.api.GooglePayHttpUtil;
import com.cyrelia.google.database.bean.PurchaseBean;
import com.cyrelia.google.database.observer.PurchaseObservable;
import com.cyrelia.function.statistics.sdk.SdkStatisticHelper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePayWay extends BasePayWay {
    private final String TAG = "GooglePayWay";
    // sp文件名称，存储商品对应的订单UUID以及PAID
    public static final String SP_FILE_NAME = "pay_sku";
    /**
     * Activity passed to init. It is used for the loading dialog, the HTTP calls and the helper
     * singletons, and it stays null until init runs.
     */
    private Activity mContext;
    private GooglePayHelper mHelper;
    private SqPayHelper mSqPayHelper;
    /**
     * Replaced on every pay call with a wrapper around the caller's listener. Until the first pay
     * it is null, which is why the later payment callbacks check it before use.
     */
    private PayListener mPayListener;

    private SpUtils mSpUtils;
    /**
     * Position of the purchase currently being settled in the list from queryPurchases.
     * handleMultiPurchases resets it to 0 and handleOnePurchaseCallback moves it forward; one
     * field serves every settlement run on this instance.
     */
    private int handleMultiPurchasesIndex = 0;
    /**
     * Chains the settlement of leftover purchases one after another. A purchase can only start
     * once the previous one has reported success, and the first failure stops the chain, so the
     * purchases after it are not attempted in that run.
     */
    HandleOnePurchaseCallback handleOnePurchaseCallback = new HandleOnePurchaseCallback() {
        @Override
        public void onSuccess(List<Purchase> purchases, int index, HandleMultiPurchaseCallback multiPurchaseCallback) {
            // Example: with three purchases, successes at index 0, 1 and 2 set the field to 1, 2
            // and 3. Since 3 is not below the size 3, the outer onSuccess fires instead of another
            // handleOnePurchase.
            handleMultiPurchasesIndex = index + 1;
            if (handleMultiPurchasesIndex < purchases.size()) {
                handleOnePurchase(purchases, handleMultiPurchasesIndex, purchases.get(
                        handleMultiPurchasesIndex), handleOnePurchaseCallback, multiPurchaseCallback);
            } else {
                multiPurchaseCallback.onSuccess();
            }
        }

        @Override
        public void onFail(HandleMultiPurchaseCallback multiPurchaseCallback) {
            // A single failed purchase fails the whole batch, and the failure is passed straight
            // to the outer callback.
            multiPurchaseCallback.onFail();
        }
    };

    /**
     * Only takes the preferences store; the billing connection and helpers are created later, in
     * init.
     */
    public GooglePayWay() {
        mSpUtils = SpUtils.getInstance();
    }

    @Override
    public void init(Activity context, InitListener initListener) {
        // Wraps the caller's listener so that success and failure always reach it through
        // SqThreadHelper on the UI thread, whichever thread the billing query or HTTP callback
        // finishes on.
        final InitListener initListenerWrapper = new InitListener() {
            @Override
            public void initSuccess() {
                // 主线程回调
                SqThreadHelper.postRunInUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SqLogUtil.d("GoolePayWay初始化成功");
                        initListener.initSuccess();
                    }
                });
            }

            @Override
            public void initFail(String errorMsg) {
                // 主线程回调
                SqThreadHelper.postRunInUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SqLogUtil.d("GoolePayWay初始化失败");
                        initListener.initFail(errorMsg);
                    }
                });
            }
        };
        // The base class receives the wrapper, not the raw listener, so any result it reports is
        // also posted to the UI thread.
        super.init(context, initListenerWrapper);
        mContext = context;
        mSqPayHelper = SqPayHelper.getInstance(mContext);
        mHelper = GooglePayHelper.getInstance(mContext);
        // 初始化GP支付渠道，链接GP成功后查询并处理未消耗的商品
        mHelper.startServiceConnection(new Runnable() {
            @Override
            public void run() {
                // Runs only after the connection succeeds. init therefore reports its result only
                // after every leftover purchase has been settled or one of them has failed.
                queryPurchases(initListenerWrapper);
            }
        }, new GooglePayHelper.IServiceConnectionListener() {
            @Override
            public void onConnectedFail() {
                // When the connection fails no query is made, and init fails at once with its own
                // message.
                SdkStatisticHelper.sendEvent(true, "g_init_connect_fail");
                initListenerWrapper.initFail("初始化链接失败");
            }
        });
    }

    @Override
    public void pay(final SqPayBean bean, final OrderBean orderBean, final PayListener payListener) {
        // Each call overwrites the previous wrapper. Any later callback from an earlier flow, such
        // as a late consume result, is then delivered to the newest caller's listener.
        mPayListener = new PayListener() {
            @Override
            public void paySuccess(final String data) {
                // 主线程回调
                SqThreadHelper.postRunInUiThread(new Runnable() {
                    @Override
                    public void run() {
                        payListener.paySuccess(data);
                    }
                });
            }

            @Override
            public void payFail(final String errorMsg) {
                // 主线程回调
                SqThreadHelper.postRunInUiThread(new Runnable() {
                    @Override
                    public void run() {
                        payListener.payFail(errorMsg);
                    }
                });
            }
        };
        // 支付，先下单
        SdkStatisticHelper.sendEvent(true, "g_spay_start");
        // The dialog stays visible while leftover purchases are settled and is hidden only when
        // the sPay request in handleSpay answers, whether it succeeds or fails.
        LoadingDialogManager.getInstance().showLoading(mContext);
        // 先处理一次补单逻辑，注意：失败也执行
        queryPurchases(new InitListener() {
            @Override
            public void initSuccess() {
                // 先处理一次补单，成功后执行后续下单逻辑
                handleSpay(orderBean);
            }

            @Override
            public void initFail(String s) {
                // 无论处理补单是否成功，都进行后续下单逻辑
                handleSpay(orderBean);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only forwards to the base class; this class does not handle activity results itself.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 处理正常首次下单支付流程
     *
     * @param orderBean
     */
    private void handleSpay(final OrderBean orderBean) {
        // Sends the order id to the backend. A state of 0 means the order was accepted and the
        // Google Play purchase may start; any other state, or a request error, hides the dialog
        // and fails the payment.
        GooglePayHttpUtil.sPay(mContext, orderBean.getMOrderId(), new HttpCallBack<Response>() {
            @Override
            public void onRequestSuccess(Response response) {
                LoadingDialogManager.getInstance().hideLoading();
                if (response.getState() == 0) {
                    SdkStatisticHelper.sendEvent(true, "37_order_success");
                    // 本地先缓存uuid，以备补单的时候进行关联
                    mSpUtils.putString(SP_FILE_NAME, orderBean.getProductId(), orderBean.getUuid());
                    // 解析订单号，解析完成后写入缓存
                    try {
                        // The paid value is stored under the fixed key PAID, so only the latest
                        // order's value is kept. If the JSON cannot be parsed, the stack trace is
                        // printed and the Google Play order still goes ahead.
                        JSONObject object = new JSONObject(response.getData());
                        String paid = object.optString("paid");
                        mSpUtils.putString(SP_FILE_NAME, "PAID", paid);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    SqLogUtil.d("解析返回数据: " + response.getData());
                    SdkStatisticHelper.sendEvent(true, "gp_order");
                    // Starts the Google Play purchase for the product id. A returned purchase goes
                    // through verification, delivery and consumption in handlePayPurchase, while a
                    // purchase failure and a connection failure both fail the payment.
                    mHelper.orderGP(orderBean.getProductId(), new GooglePayHelper.IOrderListener() {
                        @Override
                        public void onSuccess(Purchase purchase) {
                            SdkStatisticHelper.sendEvent(true, "g_order_gp_succ");
                            handlePayPurchase(purchase);
                        }

                        @Override
                        public void onFail(String errorMsg) {
                            SdkStatisticHelper.sendEvent(true, "g_order_gp_fail");
                            mPayListener.payFail(errorMsg);
                        }

                        @Override
                        public void onConnectedFail() {
                            SdkStatisticHelper.sendEvent(true, "g_order_gp_fail");
                            mPayListener.payFail("gp支付链接失败");
                        }
                    });
                } else {
                    SdkStatisticHelper.sendEvent(true, "g_spay_fail");
                    mPayListener.payFail("s层下单出错: " + response.getMessage());
                }
            }

            @Override
            public void onRequestError(String error) {
                LoadingDialogManager.getInstance().hideLoading();
                mPayListener.payFail("s层下单出错: " + error);
            }
        });
    }

    /**
     * 正常首次下单后，对GP支付获取的信息进行接下来的流程(验证-发货-消耗)
     *
     * @param purchase
     */
    private void handlePayPurchase(final Purchase purchase) {
        // Only the PURCHASED and UNSPECIFIED_STATE states continue. Any other state, for example a
        // pending purchase, is reported to the pay listener as a failure.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED ||
                purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
            if (!purchase.isAcknowledged()) {
                SqLogUtil.i("未消耗订单: " + purchase);
                // 开始校验和消耗
                String localUuid = mSpUtils.getString(SP_FILE_NAME, purchase.getSkus().get(0));
                if (localUuid == null) {
                    // 调起补单请求
                    GooglePayHttpUtil.findOrder(mContext, purchase, new HttpCallBack<Response>() {
                        @Override
                        public void onRequestSuccess(Response response) {
                            // Only a state of 0 with parseable data caches the uuid and paid value
                            // and then continues, returning early. A non-zero state or a JSON
                            // error falls through to the payFail below with the response message.
                            if (response.getState() == 0) {
                                try {
                                    JSONObject data = new JSONObject(response.getData());
                                    String uuid = data.optString("uuid");
                                    final String paid = data.optString("paid");
                                    mSpUtils.putString(SP_FILE_NAME, purchase.getSkus().get(0), uuid);
                                    mSpUtils.putString(SP_FILE_NAME, "PAID", paid);
                                    completeNormalOrder(purchase);
                                    return;
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            mPayListener.payFail("请求后端返回订单号失败: " + response.getMessage());
                        }

                        @Override
                        public void onRequestError(String error) {
                            SqLogUtil.e("请求后端返回订单号失败:" + error);
                            mPayListener.payFail("请求后端返回订单号失败: " + error);
                        }
                    });
                } else {
                    completeNormalOrder(purchase);
                }
            }
        } else {
            // 支付失败
            if (mPayListener != null) {
                mPayListener.payFail("支付失败");
            }
        }
    }

    /**
     * 查询并处理未消耗的补单商品
     *
     * @param initListener 补单处理结果回调
     */
    private void queryPurchases(final InitListener initListener) {
        // Queries the purchases still owned on Google Play through the helper. A response code of
        // 0 is the billing OK code. A null or empty list means success right away; a non-empty
        // list defers the result until handleMultiPurchases finishes; any other code fails.
        Runnable queryRunnable = new Runnable() {
            @Override
            public void run() {
                SdkStatisticHelper.sendEvent(true, "g_init_query_product");
                Purchase.PurchasesResult purchasesResult = mHelper.queryPurchases();
                if (purchasesResult.getBillingResult().getResponseCode() == 0) {
                    List<Purchase> purchases = purchasesResult.getPurchasesList();
                    // Example: with two owned purchases, initListener fires only after both have
                    // been settled or the first of them has failed.
                    if (purchases != null && purchases.size() > 0) {
                        SdkStatisticHelper.sendEvent(true, "g_init_query_not_empty");
                        // 有未消耗的商品(补单)
                        // 这里需要进行补单，GP初始化回调延迟至handleMultiPurchases处理,因为回调里有消费相关接口，要等补单结束
                        handleMultiPurchases(purchases, new HandleMultiPurchaseCallback() {
                            @Override
                            public void onSuccess() {
                                SdkStatisticHelper.sendEvent(true, "g_init_succ");
                                SqLogUtil.i("补单成功，gp支付初始化成功");
                                initListener.initSuccess();
                            }

                            @Override
                            public void onFail() {
                                SdkStatisticHelper.sendEvent(true, "g_init_fail");
                                SqLogUtil.i("补单失败，gp支付初始化失败");
                                initListener.initFail("补单失败");
                            }
                        });
                    } else {
                        // 无未消耗的商品，初始化成功
                        SdkStatisticHelper.sendEvent(true, "g_init_query_empty");
                        SqLogUtil.i("无需补单，初始化成功");
                        initListener.initSuccess();
                    }
                } else {
                    // GP查询失败，初始化失败
                    SdkStatisticHelper.sendEvent(true, "g_init_query_fail");
                    initListener.initFail("调用GP初始化失败");
                }
            }
        };
        // The query runs through safeExecuteRequest. If the connection cannot be made, the
        // listener receives initFail. pay treats success and failure alike, so a failed settlement
        // never blocks a new order.
        mHelper.safeExecuteRequest(queryRunnable, new GooglePayHelper.IServiceConnectionListener() {
            @Override
            public void onConnectedFail() {
                SdkStatisticHelper.sendEvent(true, "g_init_connect_fail");
                initListener.initFail("查询商品并消耗时链接失败");
            }
        });
    }


    /**
     * Passes along the list, the index and the outer callback, so the shared continuation can pick
     * the next purchase without holding any state of its own.
     */
    interface HandleOnePurchaseCallback {
        void onSuccess(List<Purchase> purchases, int index, HandleMultiPurchaseCallback multiPurchaseCallback);

        void onFail(HandleMultiPurchaseCallback multiPurchaseCallback);
    }

    /**
     * Outer result of a whole settlement run. queryPurchases turns it into init success or
     * failure.
     */
    interface HandleMultiPurchaseCallback {
        void onSuccess();

        void onFail();
    }

    /**
     * 处理多项未完成订单的补单
     *
     * @param purchases
     * @param hmpCall
     */
    private void handleMultiPurchases(List<Purchase> purchases, HandleMultiPurchaseCallback hmpCall) {
        // Needs a non-empty list, because element 0 is read straight away; queryPurchases calls
        // this only when size is above 0.
        handleMultiPurchasesIndex = 0;
        handleOnePurchase(purchases, handleMultiPurchasesIndex, purchases.get(
                handleMultiPurchasesIndex), handleOnePurchaseCallback, hmpCall);
    }

    /**
     * 递归补单
     */
    private void handleOnePurchase(final List<Purchase> purchases, final int index, final Purchase purchase, final HandleOnePurchaseCallback callback, final HandleMultiPurchaseCallback multiPurchaseCallback) {
        // Purchases that are neither PURCHASED nor UNSPECIFIED_STATE, such as pending ones, are
        // neither delivered nor consumed. They count as a success so that the chain moves on to
        // the next index.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED ||
                purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
            SqLogUtil.i("查询到的订单有: " + purchase.getSkus().get(0) + ", 调用发货消耗掉，订单状态：" + purchase.getPurchaseState());
            // 开始发货(开始搜索现有缓存中的订单号和skuId)
            String uuid = mSpUtils.getString(SP_FILE_NAME, purchase.getSkus().get(0));
            // Without a cached uuid for the first sku, the backend is asked for the uuid and paid
            // value that belong to this purchase before delivery is attempted.
            if (uuid == null) {
                // 本地没有缓存的uuid，向后端查询
                SqLogUtil.i("本地订单号为空，走findOrder");
                SdkStatisticHelper.sendEvent(true, "g_find_order");
                GooglePayHttpUtil.findOrder(mContext, purchase, new HttpCallBack<Response>() {
                    @Override
                    public void onRequestSuccess(Response response) {
                        // On state 0 the returned uuid and paid value are cached first, so that
                        // completeOrder reads this uuid from preferences. A JSON error fails this
                        // purchase and stops the chain.
                        if (response.getState() == 0) {
                            try {
                                SdkStatisticHelper.sendEvent(true, "g_find_order_succ");
                                JSONObject data = new JSONObject(response.getData());
                                String uuid = data.optString("uuid");
                                final String paid = data.optString("paid");
                                mSpUtils.putString(SP_FILE_NAME, purchase.getSkus().get(0), uuid);
                                mSpUtils.putString(SP_FILE_NAME, "PAID", paid);
                                completeOrder(purchase, new InitFlagListener() {
                                    @Override
                                    public void callbackSuccess() {
                                        SqLogUtil.e("补单成功");
                                        callback.onSuccess(purchases, index, multiPurchaseCallback);
                                    }

                                    @Override
                                    public void callbackFail(String errorMsg) {
                                        SqLogUtil.e("37补单失败: " + errorMsg);
                                        callback.onFail(multiPurchaseCallback);
                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                                callback.onFail(multiPurchaseCallback);
                            }
                        } else if (response.getState() == 30078 || response.getState() == 30004 || response.getState() == 20000) {
                            SqLogUtil.e("findOrder返回订单状态" + response.getState() + "，将在后面流程跳过消耗");
                            SdkStatisticHelper.sendEvent(true, "g_find_order_special");

                            // 直接进行发货监测并返回结果
                            completeOrder(purchase, new InitFlagListener() {
                                @Override
                                public void callbackSuccess() {
                                    SqLogUtil.e("补单成功");
                                    callback.onSuccess(purchases, index, multiPurchaseCallback);
                                }

                                @Override
                                public void callbackFail(String errorMsg) {
                                    callback.onFail(multiPurchaseCallback);
                                }
                            });
                        } else {
                            // Any other state, and any request error below, fails this purchase
                            // and with it the whole batch.
                            SqLogUtil.e("findOrder失败了。状态码为: " + response.getState());
                            SdkStatisticHelper.sendEvent(true, "g_find_order_fail");
                            callback.onFail(multiPurchaseCallback);
                        }
                    }

                    @Override
                    public void onRequestError(String error) {
                        callback.onFail(multiPurchaseCallback);
                    }
                });
            } else {
                SqLogUtil.i("本地订单号不为空，走正常补单");
                // With a cached uuid the backend lookup is skipped and the purchase goes straight
                // to delivery and consumption.
                completeOrder(purchase, new InitFlagListener() {
                    @Override
                    public void callbackSuccess() {
                        SqLogUtil.e("补单成功");
                        callback.onSuccess(purchases, index, multiPurchaseCallback);
                    }

                    @Override
                    public void callbackFail(String errorMsg) {
                        callback.onFail(multiPurchaseCallback);
                    }
                });
            }
        } else {
            // 支付挂起，直接成功
            SqLogUtil.e("订单状态Pending,暂不处理,但回调成功");
            SdkStatisticHelper.sendEvent(true, "g_order_pending");
            // The index still advances through the shared continuation, so purchases after a
            // pending one are processed.
            callback.onSuccess(purchases, index, multiPurchaseCallback);
        }
    }

    @Override
    public void queryInventoryAndDiliver() {

    }

    /**
     * 处理正常流程的购买 37发货后再进行GP消耗
     *
     * @param purchase
     */
    private void completeNormalOrder(final Purchase purchase) {
        // The uuid is read before the sku query, so the value cached by handleSpay or by findOrder
        // is the one saved with the order and passed to consumePurchase.
        final String uuid = mSpUtils.getString(SP_FILE_NAME, purchase.getSkus().get(0));
        mHelper.querySkuDetails(purchase.getSkus().get(0), new GooglePayHelper.IQuerySkuDetailListener() {
            @Override
            public void onSuccess(String skuTitle, String skuPrice) {
                // uuid、商品信息、purchase存起来，后面消费最重要的是purchase.getPurchaseToken 用于GP消耗
                mSqPayHelper.saveOrder(uuid, skuTitle, skuPrice, purchase, new SqPayHelper.OnSaveOrderListener() {
                    @Override
                    public void saveSuccess() {
                        // 上传服务器发货，拿到37返回码后进行GP消耗
                        mSqPayHelper.consumeOrders(new SqPayHelper.OnConsumeOrderListener() {
                            @Override
                            public void consumeSuccess(int code) {
                                if (mPayListener != null) {
                                    SqLogUtil.e("37发货成功，准备调起GP消耗");
                                    // Codes 30078 and 10002 end the payment as a success without
                                    // consuming on Google Play. An already acknowledged purchase
                                    // also succeeds without consumption; any other code consumes
                                    // it and reports success only when the billing response code
                                    // is 0.
                                    if (code == 30078 || code == 10002) {
                                        SqLogUtil.e("后端验证失败，错误码" + code + "，正常流程不走消耗");
                                        mPayListener.paySuccess("支付成功");
                                    } else if (purchase.isAcknowledged()) {
                                        SqLogUtil.i("該商品已經消耗了");
                                        if (mPayListener != null) {
                                            mPayListener.paySuccess("支付成功");
                                        }
                                    } else {
                                        mHelper.consumePurchase(purchase, uuid, new ConsumeResponseListener() {
                                            @Override
                                            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                                                if (billingResult.getResponseCode() == 0) {
                                                    SqLogUtil.e("37已发货成功，调起GP消耗已完成");
                                                    if (mPayListener != null) {
                                                        mPayListener.paySuccess("支付成功");
                                                    }
                                                } else {
                                                    if (mPayListener != null) {
                                                        mPayListener.payFail("消耗失败");
                                                    }
                                                }
                                            }
                                        });
                                    }
                                }
                            }

                            @Override
                            public void consumeFail() {
                                if (mPayListener != null) {
                                    mPayListener.payFail("支付失败");
                                }
                            }

                            @Override
                            public void consumeNull() {
                                if (mPayListener != null) {
                                    // consumeNull is reported as a success with its own message,
                                    // not as a failure.
                                    mPayListener.paySuccess("不需要消耗");
                                }
                            }
                        });
                    }

                    @Override
                    public void noNeedSave() {

                    }
                });
            }
        });
    }

    /**
     * 完成补单
     *
     * @param purchase
     */
    private void completeOrder(final Purchase purchase, final InitFlagListener initFlagListener) {
        // Settles a purchase found during recovery. Unlike completeNormalOrder, it stores the
        // order through PurchaseObservable and reports to an InitFlagListener instead of the pay
        // listener, so the settlement chain decides what comes next.
        SdkStatisticHelper.sendEvent(true, "g_sq_complete_order");
        final String uuid = mSpUtils.getString(SP_FILE_NAME, purchase.getSkus().get(0));
        mHelper.querySkuDetails(purchase.getSkus().get(0), new GooglePayHelper.IQuerySkuDetailListener() {
            @Override
            public void onSuccess(String skuTitle, String skuPrice) {
                PurchaseBean localPurchase = new PurchaseBean(uuid, skuTitle, skuPrice, purchase);
                // The PurchaseBean bundles the uuid, the sku title and price, and the purchase,
                // whose token is later used for consumption. consumeOrders is called directly
                // after execute returns.
                PurchaseObservable.savePurchase(localPurchase).execute();
                // 去上传服务器
                mSqPayHelper.consumeOrders(new SqPayHelper.OnConsumeOrderListener() {
                    @Override
                    public void consumeSuccess(int code) {
                        SdkStatisticHelper.sendEvent(true, "g_sq_complete_order_succ");
                        SqLogUtil.e("37发货成功，准备调起GP消耗: " + code);
                        // 后端验证失败的错误码不走消耗
                        if (code == 30078 || code == 10002) {
                            SqLogUtil.e("后端验证失败，错误码" + code + "，补单不走消耗");
                            initFlagListener.callbackSuccess();
                        } else if (purchase.isAcknowledged()) {
                            // Success is reported before the log line; an acknowledged purchase is
                            // not consumed again.
                            initFlagListener.callbackSuccess();
                            // 已消耗，不进行处理
                            SqLogUtil.i("該商品已經消耗了，不重複消耗");
                        } else {
                            // 调起GP消耗
                            mHelper.consumePurchase(purchase, uuid, new ConsumeResponseListener() {
                                @Override
                                public void onConsumeResponse(BillingResult billingResult, String s) {
                                    // Only a billing response code of 0 counts as consumed. Any
                                    // other code fails this purchase, and through the continuation
                                    // it fails the remaining batch as well.
                                    if (billingResult.getResponseCode() == 0) {
                                        initFlagListener.callbackSuccess();
                                        SqLogUtil.e("调用GP消耗成功");
                                    } else {
                                        initFlagListener.callbackFail("已发货调用GP消耗失败");
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void consumeFail() {
                        SdkStatisticHelper.sendEvent(true, "g_sq_complete_order_fail");
                        // A failed upload fails this purchase, which stops the settlement chain.
                        initFlagListener.callbackFail("未发货商品失败");
                    }

                    @Override
                    public void consumeNull() {
                        SdkStatisticHelper.sendEvent(true, "g_sq_complete_order_succ");
                        // consumeNull counts as success with nothing to consume, so the chain
                        // continues with the next purchase.
                        initFlagListener.callbackSuccess();
                    }
                });
            }
        });
    }
}
