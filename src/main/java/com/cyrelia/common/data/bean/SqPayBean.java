package com.cyrelia.common.data.bean;

/**
 * 游戏传入的支付信息（CP 订单）
 */
public class SqPayBean {
    private String orderId;
    private String productName;
    private String productDesc;
    private String productId;
    private String serverId;
    private String serverName;
    private String extend;
    private long roleId;
    private String roleName;
    private int roleLevel;
    private String currencyName;
    private int radio;
    private float money;

    public String getOrderId() {
        return orderId;
    }

    public SqPayBean setOrderId(String orderId) {
        this.orderId = orderId;
        return this;
    }

    public String getProductName() {
        return productName;
    }

    public SqPayBean setProductName(String productName) {
        this.productName = productName;
        return this;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public SqPayBean setProductDesc(String productDesc) {
        this.productDesc = productDesc;
        return this;
    }

    public String getProductId() {
        return productId;
    }

    public SqPayBean setProductId(String productId) {
        this.productId = productId;
        return this;
    }

    public String getServerId() {
        return serverId;
    }

    public SqPayBean setServerId(String serverId) {
        this.serverId = serverId;
        return this;
    }

    public String getServerName() {
        return serverName;
    }

    public SqPayBean setServerName(String serverName) {
        this.serverName = serverName;
        return this;
    }

    public String getExtend() {
        return extend;
    }

    public SqPayBean setExtend(String extend) {
        this.extend = extend;
        return this;
    }

    public long getRoleId() {
        return roleId;
    }

    public SqPayBean setRoleId(long roleId) {
        this.roleId = roleId;
        return this;
    }

    public String getRoleName() {
        return roleName;
    }

    public SqPayBean setRoleName(String roleName) {
        this.roleName = roleName;
        return this;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public SqPayBean setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
        return this;
    }

    public String getCurrencyName() {
        return currencyName;
    }

    public SqPayBean setCurrencyName(String currencyName) {
        this.currencyName = currencyName;
        return this;
    }

    public int getRadio() {
        return radio;
    }

    public SqPayBean setRadio(int radio) {
        this.radio = radio;
        return this;
    }

    public float getMoney() {
        return money;
    }

    public SqPayBean setMoney(float money) {
        this.money = money;
        return this;
    }
}
