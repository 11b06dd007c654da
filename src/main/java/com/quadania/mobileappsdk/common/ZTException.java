/*
 * Player-facing error text; ServerFail(null, 500) gives "Server error (500)", and a given message
 * keeps the code suffix.
 */
package com.quadania.mobileappsdk.common;

/**
 * Error texts shown to the player.
 */
public class ZTException {
    public static String ConnectException = "Network connection failed, please try again";

    public static String ServerFail(String msg, int code) {
        return (msg == null || msg.length() == 0 ? "Server error" : msg) + " (" + code + ")";
    }
}
