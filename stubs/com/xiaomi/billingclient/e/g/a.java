// Stand-in for the store's billing SDK: whether the store's web page is open (obfuscated name
// kept).
package com.xiaomi.billingclient.e.g;

public class a {

    private static final a INSTANCE = new a();
    private boolean open;

    public static a e() {
        return INSTANCE;
    }

    public void c(boolean open) {
        this.open = open;
    }
}
