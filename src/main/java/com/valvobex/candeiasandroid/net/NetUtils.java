package com.valvobex.candeiasandroid.net;

import java.util.Map;

/**
 * Fills the placeholders of a service location template (":id", ":user_id", ...).
 */
public class NetUtils {

    public static String setPathParams(String url, Map<String, String> params) {
        String result = url;
        for (Map.Entry<String, String> param : params.entrySet()) {
            result = result.replace(param.getKey(), String.valueOf(param.getValue()));
        }
        return result;
    }
}
