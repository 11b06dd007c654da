/*
 * DialogFragment that shows a notice with a confirm button. The caller sets the type and the
 * answer JSON, then shows it with onFramentShow. The text comes from the answer, or from a named
 * string resource when the answer has none. Any dismissal clears GAAntiAddictionApi.isShowing.
 */
package com.quadania.mobileappsdk.sdk.antiaddiction;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;

import org.json.JSONObject;

/**
 * The anti-addiction notice of the server's login or heartbeat answer: its "realname" "msg" (or the
 * SDK's default text for the type). Types 2 and 4 ask for real-name verification; other types are
 * play limits. Closing it lets the next notice show.
 */
public class GARealNameDialog extends DialogFragment {
    /**
     * Set both before showing; type only picks the default text and decides whether the verify
     * button appears.
     */
    protected int type;
    protected JSONObject jsonObject;

    public void setType(int type) {
        this.type = type;
    }

    public void setJsonObject(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public void onFramentShow(FragmentManager manager, String tag) {
        // show() only commits the transaction; executing the pending transactions attaches the
        // fragment before this method returns.
        show(manager, tag);
        manager.executePendingTransactions();
    }

    protected String message() {
        JSONObject realname = jsonObject == null ? null : jsonObject.optJSONObject("realname");
        // optString returns "" for a missing "msg", so a missing "realname" object, a missing
        // message and an empty message all fall back to the resource text.
        String msg = realname == null ? "" : realname.optString("msg");
        if (TextUtils.isEmpty(msg)) {
            msg = ResourceUtil.getStringForResName(getActivity(), type == 2 || type == 4
                    ? "evvenia_base_string_antiaddiction_realname" : "evvenia_base_string_antiaddiction_limit");
        }
        return msg;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Not cancelable: neither the back key nor a tap outside closes it, only a button does.
        setCancelable(false);
        // The confirm button has a null listener, yet it still closes the dialog, because
        // AlertDialog buttons dismiss it after their listener runs.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(ResourceUtil.getStringForResName(getActivity(), "evvenia_base_string_antiaddiction_title"))
                .setMessage(message())
                .setPositiveButton(ResourceUtil.getStringForResName(getActivity(), "evvenia_base_string_confirm"),
                        (DialogInterface.OnClickListener) null);
        if (type == 2 || type == 4) {
            // Only the real-name types add this button, which starts real-name verification
            // through IZTLibBase and then closes the dialog.
            builder.setNegativeButton(ResourceUtil.getStringForResName(getActivity(), "evvenia_base_string_antiaddiction_verify"),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            IZTLibBase.getInstance().realNameAuth();
                        }
                    });
        }
        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every dismissal, whichever button closed it, so the flag is always cleared.
        GAAntiAddictionApi.isShowing = false;
    }
}
