package com.quadania.mobileappsdk.sdk.view;

import android.app.Activity;

/**
 * The loading dialog shown while a game-made order is handed on.
 */
public class GAPayLoadingDialog extends LoadingDialog {

    public GAPayLoadingDialog(Activity activity) {
        super(activity);
    }
}
