package com.evvenia.gup.sharesdk.controller;

import android.app.Activity;
import android.content.Intent;

import com.evvenia.gup.sharesdk.MShareSDKCallback;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTMessage;
import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.sharesdk.GAShareParams;

import org.json.JSONObject;

/**
 * A share and sign-in platform. A sign-in result goes to the callback of the last doLogin; a
 * share result goes to the game as what 81, type "share". The callback and the action are kept
 * for the process, since a result may reach another instance (a redirect screen looks the
 * platform up again).
 */
public abstract class MPlatform {
    private static final String TAG = "GiantSDKSocialBase";
    /**
     * Action of the last call: the platform's sign-in or share id.
     */
    public static int actionType;
    private static MShareSDKCallback marsCallback;
    /**
     * 1 while a sign-in waits for its result, 0 for a share.
     */
    protected int mCallbackType;

    public void setMarsCallback(MShareSDKCallback callback) {
        marsCallback = callback;
    }

    /**
     * Tells the game a share result: code 0 shared, -1 cancelled, -4 failed.
     */
    public static void marsShareSendMessage(int code, int actionType, String msg) {
        sendGameMessage("share", code, actionType, msg);
    }

    /**
     * Tells the game a result of the share plug-in as what 81 of the given type.
     */
    public static void sendGameMessage(String type, int code, int actionType, String info) {
        GiantSDKLog.getInstance().i(TAG, "MPlatform:sendGameMessage " + type + " " + code + " " + actionType + " " + info);
        try {
            JSONObject result = new JSONObject();
            result.put("code", code);
            result.put("action_type", actionType);
            result.put("info", info);
            ZTMessage message = new ZTMessage();
            message.errcode = code;
            message.put("type", type);
            message.put("msg", result);
            IZTLibBase.getInstance().sendMessage(81, message);
        } catch (Throwable t) {
            GiantSDKLog.getInstance().i(TAG, "MPlatform:sendGameMessage exception " + t.getMessage());
        }
    }

    public void sendSuccessMsg(String msg) {
        if (mCallbackType == 1 && marsCallback != null) {
            marsCallback.onSuccess(actionType, msg);
        } else {
            marsShareSendMessage(0, actionType, msg);
        }
    }

    public void sendCancelMsg() {
        if (mCallbackType == 1 && marsCallback != null) {
            marsCallback.onCancel(actionType, "cancel");
        } else {
            marsShareSendMessage(-1, actionType, "cancel");
        }
    }

    public void sendErrorMsg(int code, String msg) {
        if (mCallbackType == 1 && marsCallback != null) {
            marsCallback.onError(actionType, code + "|" + msg);
        } else {
            marsShareSendMessage(-4, actionType, code + "|" + msg);
        }
    }

    /**
     * @return the order in the platform list, from the share config's "MSortId"
     */
    public int getSortId() {
        try {
            return Integer.parseInt(MPlatformHandlImpl.mapHashMap.get(getPlatformName()).get("MSortId"));
        } catch (Throwable t) {
            return 0;
        }
    }

    public abstract void handleResult(int requestcode, int resultcode, Intent data);

    public abstract int getPlatformId();

    public abstract String getPlatformName();

    public abstract String getVersion();

    public abstract MPlatform getPlatformType();

    public abstract void doLogin(Activity activity, MShareSDKCallback callback);

    public abstract void loginInner(Activity activity);

    public abstract void logout();

    public abstract void userInner(Object obj);

    public abstract void doShare(Activity activity, GAShareParams shareParams, int type, MShareSDKCallback callback);

    public abstract void shareInner(Activity activity, GAShareParams shareParams, int type);
}
