/*
 * Static hooks that the game activity calls from its own lifecycle methods. init must run first,
 * because it creates the instance that every other hook looks up through IZTLibBase.getInstance.
 * Each hook checks for null on every call, so one that arrives before init, or after the instance
 * is gone, is dropped, not queued. The arguments are passed on unchanged to the matching QuadaNia
 * method.
 */
package com.galbevel.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.quadania.mobileappsdk.common.IZTLibBase;

/**
 * The game activity's hooks into the vendor SDK: init creates the SDK for the activity, and each
 * lifecycle call goes to the SDK's matching call. Before the SDK exists the calls do nothing.
 */
public class GiantSDKWrapper {

    public static void init(Activity activity) {
        // The instance is tied to this activity. Calling init again asks the library for a new
        // instance, and later hooks use whatever getInstance then returns.
        IZTLibBase.newInstance(activity);
    }

    public static void onNewIntent(Intent intent) {
        IZTLibBase sdk = IZTLibBase.getInstance();
        // The intent is passed on as it came, without checks.
        if (sdk != null) sdk.onNewIntentQuadaNia(intent);
    }

    public static void onStart() {
        IZTLibBase sdk = IZTLibBase.getInstance();
        if (sdk != null) sdk.onStartQuadaNia();
    }

    public static void onRestart() {
        IZTLibBase sdk = IZTLibBase.getInstance();
        if (sdk != null) sdk.onRestartQuadaNia();
    }

    public static void onPause() {
        IZTLibBase sdk = IZTLibBase.getInstance();
        if (sdk != null) sdk.onPauseQuadaNia();
    }

    public static void onResume() {
        IZTLibBase sdk = IZTLibBase.getInstance();
        if (sdk != null) sdk.onResumeQuadaNia();
    }

    public static void onStop() {
        IZTLibBase sdk = IZTLibBase.getInstance();
        if (sdk != null) sdk.onStopQuadaNia();
    }

    /**
     * Maps to destroyQuadaNia, not a method named onDestroy, unlike the other hooks.
     */
    public static void onDestroy() {
        IZTLibBase sdk = IZTLibBase.getInstance();
        if (sdk != null) sdk.destroyQuadaNia();
    }

    /**
     * The focus flag goes through unchanged, so the SDK can tell gaining from losing focus.
     */
    public static void onWindowFocusChanged(boolean hasFocus) {
        IZTLibBase sdk = IZTLibBase.getInstance();
        if (sdk != null) sdk.onWindowFocusChangedQuadaNia(hasFocus);
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        IZTLibBase sdk = IZTLibBase.getInstance();
        if (sdk != null) sdk.onConfigurationChangedQuadaNia(newConfig);
    }

    /**
     * The SDK writes its own state into the same Bundle the activity will save.
     */
    public static void onSaveInstanceState(Bundle outState) {
        IZTLibBase sdk = IZTLibBase.getInstance();
        if (sdk != null) sdk.onSaveInstanceStateQuadaNia(outState);
    }

    /**
     * Request and result codes are not filtered here, so the SDK gets every result the activity
     * forwards.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        IZTLibBase sdk = IZTLibBase.getInstance();
        if (sdk != null) sdk.onActivityResultQuadaNia(requestCode, resultCode, data);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        IZTLibBase sdk = IZTLibBase.getInstance();
        // The permission and result arrays go through as given, in the same order and of the same
        // length.
        if (sdk != null) sdk.onRequestPermissionsResultQuadaNia(requestCode, permissions, grantResults);
    }
}
