/*
 * Builds dialogs from the app's layouts in the JeDialogTheme style. Each tip dialog is created
 * fresh and not tracked. The permission banner is kept in a static field so that only one shows at
 * a time: each show dismisses the previous banner, and closePermissionDialog clears the field.
 */
package com.je.natives.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.unity3d.player.R;

/**
 * The game's own dialogs: a tip with one or two buttons, and the banner shown over the system's
 * permission prompt.
 */
public class JeCustomDialog {
    /**
     * Holds the open banner, and with it the activity it was built on, until closePermissionDialog
     * runs.
     */
    private static Dialog sPermissionDialog;

    /**
     * A null cancelText hides the second button; backing out of the dialog then runs cancel.
     * Each button closes the dialog before its listener runs.
     */
    public static void showTipDialog(Activity activity, String title, String content, String sureText, String cancelText,
                                     View.OnClickListener sure, View.OnClickListener cancel) {
        Dialog dialog = new Dialog(activity, R.style.JeDialogTheme);
        dialog.setContentView(R.layout.je_tip_dialog);
        TextView titleView = dialog.findViewById(R.id.je_tip_title);
        titleView.setText(title);
        // A null or empty title hides the title row.
        titleView.setVisibility(title == null || title.isEmpty() ? View.GONE : View.VISIBLE);
        ((TextView) dialog.findViewById(R.id.je_tip_content)).setText(content);
        Button sureButton = dialog.findViewById(R.id.je_tip_sure);
        Button cancelButton = dialog.findViewById(R.id.je_tip_cancel);
        sureButton.setText(sureText);
        sureButton.setOnClickListener(v -> {
            dialog.dismiss();
            if (sure != null) sure.onClick(v);
        });
        if (cancelText == null) {
            cancelButton.setVisibility(View.GONE);
            // With no second button, cancelling the dialog runs cancel, which then gets a null
            // view.
            dialog.setOnCancelListener(d -> {
                if (cancel != null) cancel.onClick(null);
            });
        } else {
            cancelButton.setText(cancelText);
            cancelButton.setOnClickListener(v -> {
                dialog.dismiss();
                if (cancel != null) cancel.onClick(v);
            });
        }
        dialog.show();
    }

    public static void showPermissionDialog(Activity activity, String title, String content) {
        // Closing first keeps a repeated call from leaving an untracked banner on screen.
        closePermissionDialog();
        Dialog dialog = new Dialog(activity, R.style.JeDialogTheme);
        dialog.setContentView(R.layout.je_permission_dialog);
        ((TextView) dialog.findViewById(R.id.je_permission_title)).setText(title);
        ((TextView) dialog.findViewById(R.id.je_permission_content)).setText(content);
        dialog.getWindow().setGravity(Gravity.TOP);
        // Back cannot dismiss the banner; only closePermissionDialog removes it, so callers must
        // close it once the permission answer arrives.
        dialog.setCancelable(false);
        dialog.show();
        sPermissionDialog = dialog;
    }

    public static void closePermissionDialog() {
        if (sPermissionDialog != null) {
            sPermissionDialog.dismiss();
            sPermissionDialog = null;
        }
    }
}
