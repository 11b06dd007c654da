package com.evvenia.gup.sharesdk;

/**
 * Result of a platform sign-in; the int is the action id of the sign-in (e.g. 14 for X).
 */
public interface MShareSDKCallback {
    void onSuccess(int actionType, String data);

    void onError(int actionType, String msg);

    void onCancel(int actionType, String msg);
}
