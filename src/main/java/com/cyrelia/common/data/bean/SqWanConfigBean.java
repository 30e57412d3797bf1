package com.cyrelia.common.data.bean;

import java.util.Properties;

/**
 * SDK 配置（assets 中的配置文件）：合作方 pid、游戏 gid、渠道 refer、服务器地址
 */
public class SqWanConfigBean {
    private String partner;
    private String gameId;
    private String refer;
    private String serverUrl;

    public SqWanConfigBean(Properties config) {
        partner = config.getProperty("partner");
        gameId = config.getProperty("gameId");
        refer = config.getProperty("refer");
        serverUrl = config.getProperty("serverUrl");
    }

    public String getPartner() {
        return partner;
    }

    public String getGameId() {
        return gameId;
    }

    public String getRefer() {
        return refer;
    }

    public String getServerUrl() {
        return serverUrl;
    }
}
