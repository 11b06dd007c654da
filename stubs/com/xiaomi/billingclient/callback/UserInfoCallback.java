// Stand-in for the store's billing SDK: the answer to a store account request.
package com.xiaomi.billingclient.callback;

public interface UserInfoCallback {
    void onSuccess(String userJson);

    void onFailure();
}
