package com.cyrelia.common.net;

import org.json.JSONObject;

/**
 * 解析 {"state": int, "msg": string, "data": {...}}；无法解析的内容为 state -1
 */
public class ResponseParser {
    public Response parse(String json) {
        try {
            JSONObject object = new JSONObject(json);
            Object data = object.opt("data");
            return new Response(object.optInt("state", -1), object.optString("msg"),
                    data == null || data == JSONObject.NULL ? "" : data.toString());
        } catch (Exception e) {
            return new Response(-1, e.getMessage(), "");
        }
    }
}
