package com.evvenia.gup.payment.ui.web;

import android.app.Activity;
import android.webkit.WebChromeClient;

/**
 * The cashier page's chrome client: the platform's default dialogs and progress.
 */
public class WebChromeClientDefault extends WebChromeClient {

    public WebChromeClientDefault(Activity activity) {
    }
}
