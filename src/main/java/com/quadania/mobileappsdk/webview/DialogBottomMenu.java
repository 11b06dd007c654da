package com.quadania.mobileappsdk.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.quadania.mobileappsdk.common.ResourceUtil;

/**
 * The camera-or-gallery choice.
 */
public class DialogBottomMenu {
    private final AlertDialog dialog;

    public interface BottomDialogCallBack {
        void onClickLeft();

        void onClickRight();

        void dismiss();
    }

    public DialogBottomMenu(Activity activity, final BottomDialogCallBack callBack) {
        String[] items = {ResourceUtil.getStringForResName(activity, "evvenia_base_string_take_photo"),
                ResourceUtil.getStringForResName(activity, "evvenia_base_string_pick_photo")};
        dialog = new AlertDialog.Builder(activity)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (which == 0) {
                            callBack.onClickLeft();
                        } else {
                            callBack.onClickRight();
                        }
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        callBack.dismiss();
                    }
                })
                .create();
    }

    public void show() {
        dialog.show();
    }
}
