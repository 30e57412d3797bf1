package com.cyrelia.common.constants;

/**
 * SDK 服务器地址，由配置文件中的服务器地址生成（SqSdkCommonDataRam.init）
 */
public class UrlSqPlatform {
    public static String ACTIVE;
    public static String FREG;
    public static String LOGIN;
    public static String LOGIN_SQ;
    public static String REG_SQ;
    public static String OAUTH_LOGIN;
    public static String OAUTH_BIND;
    public static String PAY_ORDER;
    public static String S_PAY;
    public static String FIND_ORDER;
    public static String DELIVER;
    public static String ROLE_REPORT;
    public static String STATISTIC;
    /**
     * 用户协议文本
     */
    public static String UAGREE;
    /**
     * 客服页面
     */
    public static String CUSTOMER;

    public static void setHost(String host) {
        ACTIVE = host + "/sdk/active";
        FREG = host + "/user/freg";
        LOGIN = host + "/user/login";
        LOGIN_SQ = host + "/user/loginSq";
        REG_SQ = host + "/user/regSq";
        OAUTH_LOGIN = host + "/oauth/login";
        OAUTH_BIND = host + "/oauth/bind";
        PAY_ORDER = host + "/pay/order";
        S_PAY = host + "/pay/spay";
        FIND_ORDER = host + "/pay/find";
        DELIVER = host + "/pay/deliver";
        ROLE_REPORT = host + "/role/report";
        STATISTIC = host + "/stat/event";
        UAGREE = host + "/static/agreement/user_agreement.txt";
        CUSTOMER = host + "/web/customer";
    }
}
