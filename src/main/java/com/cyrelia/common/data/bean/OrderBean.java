package com.cyrelia.common.data.bean;

/**
 * 服务器下单返回的订单：SDK 订单号、订单 uuid 与商品 id
 */
public class OrderBean {
    private String mOrderId;
    private String uuid;
    private String productId;

    public OrderBean(String mOrderId, String uuid, String productId) {
        this.mOrderId = mOrderId;
        this.uuid = uuid;
        this.productId = productId;
    }

    public String getMOrderId() {
        return mOrderId;
    }

    public String getUuid() {
        return uuid;
    }

    public String getProductId() {
        return productId;
    }
}
