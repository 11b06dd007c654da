/*
 * Shows a policy consent dialog that the user must answer. Yes dismisses it, which runs the
 * caller's dismiss listener, while No finishes the host activity; three text links open the
 * service, privacy and data-deletion pages through OpenURL without closing the dialog.
 */
package com.je.game;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.LayoutInflaterCompat;

import com.je.config.GameConstants;
import com.lky.toucheffectsmodule.factory.TouchEffectsInflaterFactory;
import com.unity3d.player.R;

public class PolicyDiaglog {
    /**
     * Hands the link to whichever app handles ACTION_VIEW. Does nothing if there is none.
     */
    static void OpenURL(String url, Activity activity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
        }
    }

    public static void show(Activity activity, DialogInterface.OnDismissListener dismissListener) {
        Dialog dialog = new Dialog(activity, R.style.CheckPermissionDialogTheme);
        // Back presses and outside touches cannot close it, so the two buttons are the only ways
        // out.
        dialog.setCancelable(false);
        // The factory must be installed before setContentView inflates the layout, or those views
        // are created without it; LayoutInflater also rejects a second factory on the same
        // inflater.
        LayoutInflaterCompat.setFactory2(dialog.getLayoutInflater(), new TouchEffectsInflaterFactory());
        dialog.setContentView(R.layout.policy_layout);
        ImageView button_no = dialog.findViewById(R.id.button_no);
        ImageView button_yes = dialog.findViewById(R.id.button_yes);
        TextView mPolicyDescript = dialog.findViewById(R.id.policy_descripy);
        // Lets long policy text scroll inside the TextView.
        mPolicyDescript.setMovementMethod(ScrollingMovementMethod.getInstance());
        mPolicyDescript.setText(R.string.descript_user_policy);
        TextView user_agreement = dialog.findViewById(R.id.user_agreementText);
        TextView privacy_policy = dialog.findViewById(R.id.privacy_policyText);
        TextView data_deletion = dialog.findViewById(R.id.data_deletionText);

        button_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ends the activity without calling dismiss here, so this button does not itself
                // trigger the dismiss listener.
                activity.finish();
            }
        });

        button_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Registered before show, so the dismiss from Yes always reaches the caller.
        dialog.setOnDismissListener(dismissListener);

        user_agreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each link leaves the dialog open, so the user comes back to it after viewing the
                // page.
                OpenURL(GameConstants.URL_PRIVACY_USER_AGREEMENT, activity);
            }
        });

        privacy_policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OpenURL(GameConstants.URL_PRIVACY_POLICY, activity);
            }
        });
        data_deletion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OpenURL(GameConstants.URL_PRIVACY_POLICY_DATA, activity);
            }
        });
        dialog.show();
    }
}
