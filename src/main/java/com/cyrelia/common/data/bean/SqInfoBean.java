package com.cyrelia.common.data.bean;

/**
 * SDK 自身的信息
 */
public class SqInfoBean {
    public String sdkVersion;
}
