/*
 * A non-cancelable dialog with a spinner and one line of text in a row; the text starts as the
 * loading string and can be changed through setTitle.
 */
package com.quadania.mobileappsdk.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quadania.mobileappsdk.common.ResourceUtil;

/**
 * A spinner with a line of text while a request runs.
 */
public class LoadingDialog extends Dialog {
    private final TextView text;

    public LoadingDialog(Context context) {
        super(context);
        // Back and outside taps don't close it; the caller must dismiss it when the request ends.
        setCancelable(false);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(48, 48, 48, 48);
        layout.addView(new ProgressBar(context));
        text = new TextView(context);
        text.setPadding(32, 0, 0, 0);
        text.setText(ResourceUtil.getStringForResName(context, "evvenia_base_webview_data_loading"));
        layout.addView(text);
        setContentView(layout);
    }

    /**
     * Redirects the standard Dialog title call to the text line beside the spinner, so no separate
     * title area appears.
     */
    @Override
    public void setTitle(CharSequence title) {
        text.setText(title);
    }
}
