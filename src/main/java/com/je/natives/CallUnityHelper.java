package com.je.natives;

import com.unity3d.player.UnityPlayer;

/**
 * Sends answers to the game: each call becomes UnitySendMessage on the game's bridge object, with
 * the callback name as the method and the payload as the message ("" for null).
 */
public class CallUnityHelper {
    public static final String GAME_OBJECT = "JeNative";

    private static CallUnityHelper instance;

    public static CallUnityHelper getInstance() {
        if (instance == null) {
            instance = new CallUnityHelper();
        }
        return instance;
    }

    public void CallBack(String method, String message) {
        LogHelper.logD("CallBack " + method + " : " + message);
        UnityPlayer.UnitySendMessage(GAME_OBJECT, method, message == null ? "" : message);
    }

    public void NativeCallBack(String method, String message) {
        CallBack(method, message);
    }
}
