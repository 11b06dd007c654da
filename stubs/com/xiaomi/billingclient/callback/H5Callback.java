// Stand-in for the store's billing SDK: a callback of its web pages.
package com.xiaomi.billingclient.callback;

import org.json.JSONObject;

public interface H5Callback {
    void onResult(JSONObject result);
}
