/*
 * Value holder, with no setters, that pairs an order uuid and the product title and price with the
 * Play Purchase. PurchaseObservable stores it and rebuilds it by purchase token.
 */
package com.cyrelia.google.database.bean;

import com.android.billingclient.api.Purchase;

/**
 * 本地保存的 GP 购买记录：订单 uuid、商品标题与价格、GP 购买信息
 */
public class PurchaseBean {
    private String uuid;
    private String skuTitle;
    private String skuPrice;
    private Purchase purchase;

    public PurchaseBean(String uuid, String skuTitle, String skuPrice, Purchase purchase) {
        this.uuid = uuid;
        this.skuTitle = skuTitle;
        this.skuPrice = skuPrice;
        this.purchase = purchase;
    }

    public String getUuid() {
        return uuid;
    }

    public String getSkuTitle() {
        return skuTitle;
    }

    public String getSkuPrice() {
        return skuPrice;
    }

    public Purchase getPurchase() {
        return purchase;
    }
}
