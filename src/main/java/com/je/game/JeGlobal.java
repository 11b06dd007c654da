package com.je.game;

import android.content.SharedPreferences;

import com.unity3d.player.UnityPlayer;

/**
 * App-wide access for helpers that have no context of their own: the running game activity's.
 */
public class JeGlobal {

    public static SharedPreferences getSharedPreferences(String name, int mode) {
        return UnityPlayer.currentActivity.getApplicationContext().getSharedPreferences(name, mode);
    }
}
