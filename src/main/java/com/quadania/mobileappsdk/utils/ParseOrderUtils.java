package com.quadania.mobileappsdk.utils;

import java.util.HashMap;
import java.util.Map;

public class ParseOrderUtils {

    /**
     * @return the parameters of a URL's query, or of a bare query string, values as written (not
     * decoded)
     */
    public static Map<String, String> parseUrl(String url) {
        Map<String, String> params = new HashMap<String, String>();
        if (url == null) {
            return params;
        }
        int start = url.indexOf('?');
        String query = start >= 0 ? url.substring(start + 1) : url;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return params;
    }
}
