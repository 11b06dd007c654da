/*
 * Inflates the loading layout into a themed dialog, shows it and returns it; the caller must keep
 * it and dismiss it, because cancelable is off.
 */
package com.je.natives.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.unity3d.player.R;

/**
 * A spinner with an optional line of text, which the user cannot close.
 */
public class JeLoadingDialog {

    public static Dialog showLoadingDialog(Activity activity, String message) {
        Dialog dialog = new Dialog(activity, R.style.JeDialogTheme);
        dialog.setContentView(R.layout.je_loading_dialog);
        TextView text = dialog.findViewById(R.id.je_loading_text);
        text.setText(message);
        // A null or empty message collapses the text view so it takes no space.
        text.setVisibility(message == null || message.isEmpty() ? View.GONE : View.VISIBLE);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }
}
