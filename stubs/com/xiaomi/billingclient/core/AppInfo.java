// Stand-in for the store's billing SDK: the game's context and settings that the engine keeps.
package com.xiaomi.billingclient.core;

import android.content.Context;

public class AppInfo {

    private static final AppInfo INSTANCE = new AppInfo();
    private Context context;
    private int orientation = -1;
    private String jsInfo = "";

    public static AppInfo getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    public String getPackageName() {
        return context.getPackageName();
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public String getJsInfo() {
        return jsInfo;
    }

    public void setJsInfo(String jsInfo) {
        this.jsInfo = jsInfo;
    }
}
