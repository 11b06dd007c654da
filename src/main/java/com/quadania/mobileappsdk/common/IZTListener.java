package com.quadania.mobileappsdk.common;

import org.json.JSONObject;

/**
 * The game's listener: every SDK result arrives here as (what, errcode, data).
 */
public interface IZTListener {
    void onFinished(int what, int errcode, JSONObject data);
}
