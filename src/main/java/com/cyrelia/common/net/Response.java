package com.cyrelia.common.net;

/**
 * 服务器返回：state 0 为成功，data 为 "data" 字段的 JSON 文本
 */
public class Response {
    private int state;
    private String message;
    private String data;

    public Response(int state, String message, String data) {
        this.state = state;
        this.message = message;
        this.data = data;
    }

    public int getState() {
        return state;
    }

    public String getMessage() {
        return message;
    }

    public String getData() {
        return data;
    }
}
