package com.unity3d.player;

/*
 * Stand-in for the Unity engine's player view (com.unity3d.player.UnityPlayer). The engine itself is
 * not part of this build: this view only keeps the state the Android side drives (current activity,
 * paused) and prints each message the Android side sends to the game, keeping them readable.
 */

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    private static final List<String[]> sMessages = new ArrayList<>();

    private boolean mPaused = true;

    public UnityPlayer(Context context) {
        super(context);
        if (context instanceof Activity) {
            currentActivity = (Activity) context;
        }
    }

    /** What the game receives: gameObject.method(message). */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        synchronized (sMessages) {
            sMessages.add(new String[]{gameObject, method, message});
        }
        System.out.println("[Unity] " + gameObject + "." + method + "(" + message + ")");
    }

    /** The message of the last call of method, or null when there was none. */
    public static String lastMessage(String method) {
        synchronized (sMessages) {
            for (int i = sMessages.size() - 1; i >= 0; i--) {
                if (sMessages.get(i)[1].equals(method)) {
                    return sMessages.get(i)[2];
                }
            }
        }
        return null;
    }

    public static void clearMessages() {
        synchronized (sMessages) {
            sMessages.clear();
        }
    }

    public void pause() {
        mPaused = true;
    }

    public void resume() {
        mPaused = false;
    }

    public boolean isPaused() {
        return mPaused;
    }

    public void lowMemory() {
        System.gc();
    }

    public void destroy() {
        mPaused = true;
        if (currentActivity == getContext()) {
            currentActivity = null;
        }
    }
}
