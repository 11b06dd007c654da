/*
 * Checks TLS hostnames for HTTPS connections by requiring a session and then handing the check to
 * the platform's default HostnameVerifier; it also holds a list of host names that toString
 * prints.
 */
package com.quadania.mobileappsdk.http.httpservice.https;

import java.util.Arrays;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class ZTSafeHostVerifier implements HostnameVerifier {

    /**
     * Static, so it is shared by every instance; the second constructor replaces it for all of
     * them.
     */
    public static String[] safeHosts = {
            "channel.sdk.mobile-vendor.example",
            "pay.sdk.mobile-vendor.example",
            "passport-api.sdk.mobile-vendor.example",
            "stat.sdk.mobile-vendor.example",
            "push.sdk.mobile-vendor.example",
            "passport.sdk.mobile-vendor.example",
            "plugin.sdk.mobile-vendor.example",
            "data.m-vendor.example",
            "passport.m-vendor.example",
            "login.vendor.example",
            "apis.sdk.mobile-vendor.example",
            "pter.vendor.example",
            "beacon.vendor.example",
            "beacon-p.vendor.example",
            "3rd.login.vendor.example",
            "abd-passport-api.sdk.mobile-vendor.example",
            "abd-channel.sdk.mobile-vendor.example",
            "abd-pay.sdk.mobile-vendor.example",
            "abd-apis.sdk.mobile-vendor.example",
            "pay-sdk.vendor.example",
    };


    public ZTSafeHostVerifier() {
    }

    /**
     * Assigns through this to the static field, so the passed array becomes the list every
     * ZTSafeHostVerifier reports.
     */
    public ZTSafeHostVerifier(String[] safeHosts) {
        this.safeHosts = safeHosts;
    }

    public String toString() {

        return Arrays.toString(safeHosts);
    }

    @Override
    public boolean verify(String hostname, SSLSession sslSession) {
        // A null session is rejected before the default verifier is asked; otherwise the default
        // verifier's answer is returned as is.
        return sslSession != null && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, sslSession);
    }
}
