package com.google.android.gms.games;

/*
 * Stand-in for Play Games v1's achievements (com.google.android.gms.games.AchievementsClient):
 * "achievement.<id>" holds -1 once unlocked, else the steps reached.
 */

import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class AchievementsClient {
    private final SharedPreferences store;

    AchievementsClient(SharedPreferences store) {
        this.store = store;
    }

    public void unlock(String id) {
        store.edit().putInt("achievement." + id, -1).apply();
    }

    /**
     * Steps grow without limit and never unlock; Play Games unlocks an incremental achievement
     * once its total is reached.
     */
    public void increment(String id, int steps) {
        int reached = store.getInt("achievement." + id, 0);
        if (reached >= 0) {
            store.edit().putInt("achievement." + id, reached + steps).apply();
        }
    }

    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS"));
    }
}
