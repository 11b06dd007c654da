/*
 * Contract for one login and order flow: version and URL getters, account conversion that reports
 * through a ZTConvertSimple, and payment that reports through a ZTPayIntf. QuadaNiaFactory chooses
 * the implementation.
 */
package com.quadania.mobileappsdk.sdk;

import android.app.Activity;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTPayInfo;

import java.util.HashMap;

/**
 * One version of the SDK's login and order flow.
 */
public interface QuadaNiaListener {
    String getPayUrl();

    int getCurrentVersion();

    String getConvertUrl();

    void convertAccount(Activity activity, IZTLibBase ztBase, HashMap<String, Object> extra,
                        HashMap<String, Boolean> controlSuccess, ZTConvertSimple listener);

    void payQuadaNia(Activity activity, ZTPayInfo payInfo, IZTLibBase libBase, ZTPayIntf payIntf);
}
