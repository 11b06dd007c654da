// Stand-in for the store's billing SDK: hands a web page's JSON result to its callback.
package com.xiaomi.billingclient.core;

import com.xiaomi.billingclient.callback.H5Callback;

import org.json.JSONException;
import org.json.JSONObject;

public class H5ResultHandler {

    public static void deliver(String json, H5Callback callback) throws JSONException {
        callback.onResult(new JSONObject(json));
    }
}
