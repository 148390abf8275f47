// Stand-in for the deep-link SDK's JsonUtil (com.lorvirex.common.util): a JSON object into a bean, by Gson.
package com.lorvirex.common.util;

import com.google.gson.Gson;

import org.json.JSONObject;

public class JsonUtil {
    public static <T> T fromJson(JSONObject json, Class<T> type) {
        return json == null ? null : new Gson().fromJson(json.toString(), type);
    }
}
