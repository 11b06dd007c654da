package com.quadania.mobileappsdk.sdk;

import org.json.JSONObject;

public class ParseJson {

    /**
     * Reads a v4 login answer: openid and account from "entity", token from the top level.
     */
    public static ZTSDK parseJson4(JSONObject json) {
        ZTSDK sdk = new ZTSDK();
        JSONObject entity = json.optJSONObject("entity");
        if (entity != null) {
            sdk.openid = entity.optString("openid");
            sdk.account = entity.optString("account");
        }
        sdk.token = json.optString("token");
        return sdk;
    }
}
