/*
 * Wraps a non-cancelable AlertDialog with a message and one confirm button. The button starts with
 * no listener and gets the real one in show, because getButton returns the button only once the
 * dialog is shown. The click dismisses the dialog and then calls the callback.
 */
package com.quadania.mobileappsdk.sdk.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.quadania.mobileappsdk.common.ResourceUtil;

/**
 * A message with one confirm button; the button's click goes to the callback.
 */
public class ConfirmDialog {
    private final AlertDialog dialog;
    /**
     * Read when the button is clicked, so it may be set before or after show.
     */
    private ConfirmDialogCallback callback;

    public interface ConfirmDialogCallback {
        void onClick(View view);
    }

    public ConfirmDialog(Context context, String message) {
        dialog = new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(ResourceUtil.getStringForResName(context, "evvenia_base_string_confirm"),
                        (DialogInterface.OnClickListener) null)
                .create();
    }

    public void setDialogCallback(ConfirmDialogCallback callback) {
        this.callback = callback;
    }

    public void show() {
        dialog.show();
        // A plain View listener replaces AlertDialog's own handling, so the dialog no longer
        // closes by itself; hence the explicit dismiss.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (callback != null) {
                    callback.onClick(v);
                }
            }
        });
    }
}
