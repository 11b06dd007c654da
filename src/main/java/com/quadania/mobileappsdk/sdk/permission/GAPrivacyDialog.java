/*
 * Shows the privacy agreement as a non-cancelable DialogFragment with agree and disagree buttons;
 * subclasses change only the body text, through messageName. Callers register the callback first
 * and then call onFramentShow. Agreeing writes true under AGREE_KEY and then calls agree.
 * Disagreeing writes nothing and only calls disagree.
 */
package com.quadania.mobileappsdk.sdk.permission;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;

import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;

/**
 * The privacy agreement shown on first start. Agreeing is remembered under
 * "giant_user_agree_privacy"; either answer goes to the registered callback.
 */
public class GAPrivacyDialog extends DialogFragment {
    public static final String AGREE_KEY = "giant_user_agree_privacy";
    /**
     * Stays null until registerLoginCallback; each button checks for null, so without a callback
     * the answer is dropped, though agreeing still stores the flag.
     */
    private GAPrivacyResultCallBack callBack;

    public interface GAPrivacyResultCallBack {
        void agree();

        void disagree();
    }

    /**
     * The framework needs an empty public constructor to recreate the fragment.
     */
    public GAPrivacyDialog() {
    }

    public void registerLoginCallback(GAPrivacyResultCallBack callBack) {
        this.callBack = callBack;
    }

    public void onFramentShow(FragmentManager manager, String tag) {
        show(manager, tag);
        // Runs the show transaction now instead of later, so the fragment is attached when this
        // returns.
        manager.executePendingTransactions();
    }

    /**
     * Resource name of the body text; the overseas subclass returns its own name here.
     */
    protected String messageName() {
        return "evvenia_base_string_privacy_content";
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Set on the fragment, so back and outside taps don't close the dialog, and one of the two
        // buttons must answer.
        setCancelable(false);
        return new AlertDialog.Builder(getActivity())
                .setTitle(ResourceUtil.getStringForResName(getActivity(), "evvenia_base_string_privacy_title"))
                .setMessage(ResourceUtil.getStringForResName(getActivity(), messageName()))
                .setPositiveButton(ResourceUtil.getStringForResName(getActivity(), "evvenia_base_string_privacy_agree"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Stored before the callback runs, so code in agree already sees
                                // the flag as set.
                                ZTSharedPrefs.putPair(getActivity(), AGREE_KEY, true);
                                if (callBack != null) {
                                    callBack.agree();
                                }
                            }
                        })
                .setNegativeButton(ResourceUtil.getStringForResName(getActivity(), "evvenia_base_string_privacy_disagree"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (callBack != null) {
                                    callBack.disagree();
                                }
                            }
                        })
                .create();
    }
}
