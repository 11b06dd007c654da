/*
 * String-valued parameter map kept in put order, whose toString joins the entries with '&' and
 * writes keys and values exactly as stored, without URL encoding.
 */
package com.quadania.mobileappsdk.http;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request parameters in the order they were put; toString gives "k1=v1&k2=v2".
 */
public class RequestParams extends LinkedHashMap<String, String> {

    public RequestParams() {
    }

    /**
     * Stores the int as decimal text, so put("n", 7) holds "7".
     */
    public void put(String key, int value) {
        put(key, String.valueOf(value));
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : entrySet()) {
            sb.append(sb.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }
}
