/*
 * Base for each group of collected fields: a subclass keeps the context and fills the shared
 * dataMap in build, which it returns.
 */
package com.quadania.mobileappsdk.datasdk.data;

import android.content.Context;

import com.quadania.mobileappsdk.datasdk.internal.GADCHashMap;

/**
 * One group of collected fields; build fills dataMap.
 */
public abstract class GADCIData {
    protected Context context;
    protected GADCHashMap dataMap = new GADCHashMap();

    public GADCIData(Context context) {
        this.context = context;
    }

    public abstract GADCHashMap build();
}
