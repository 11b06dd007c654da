/*
 * Verbose logging only changes the debugger text; the stub logs nothing.
 */
package com.applovin.sdk;

/*
 * Stand-in for AppLovin's SDK settings (com.applovin.sdk.AppLovinSdkSettings).
 */

public class AppLovinSdkSettings {
    private boolean creativeDebuggerEnabled = true;
    private boolean verboseLogging = false;

    public void setCreativeDebuggerEnabled(boolean enabled) {
        creativeDebuggerEnabled = enabled;
    }

    public boolean isCreativeDebuggerEnabled() {
        return creativeDebuggerEnabled;
    }

    public void setVerboseLogging(boolean verbose) {
        verboseLogging = verbose;
    }

    public boolean isVerboseLoggingEnabled() {
        return verboseLogging;
    }
}
