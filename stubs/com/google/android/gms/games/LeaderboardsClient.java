package com.google.android.gms.games;

/*
 * Stand-in for Play Games v1's leaderboards (com.google.android.gms.games.LeaderboardsClient):
 * "leaderboard.<id>" holds the player's best score.
 */

import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class LeaderboardsClient {
    private final SharedPreferences store;

    LeaderboardsClient(SharedPreferences store) {
        this.store = store;
    }

    public void submitScore(String id, long score) {
        if (!store.contains("leaderboard." + id) || store.getLong("leaderboard." + id, 0) < score) {
            store.edit().putLong("leaderboard." + id, score).apply();
        }
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS"));
    }
}
