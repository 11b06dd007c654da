package com.quadania.mobileappsdk.sdk;

/**
 * Picks the login and order flow by version. Only flow 4 is in this tree, so every version gets it.
 */
public class QuadaNiaFactory {

    public static QuadaNiaListener getInstance(int version) {
        return new QuadaNia4();
    }
}
