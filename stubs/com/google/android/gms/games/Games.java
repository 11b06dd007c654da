package com.google.android.gms.games;

/*
 * Stand-in for Play Games v1's entry (com.google.android.gms.games.Games). The games service is
 * not part of this build: each client keeps the signed-in player's progress in the app's
 * preferences ("gms.games.<player id>").
 */

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;

public final class Games {
    public static final Scope SCOPE_GAMES_LITE = new Scope("https://www.googleapis.com/auth/games_lite");

    public static AchievementsClient getAchievementsClient(Activity activity, GoogleSignInAccount account) {
        return new AchievementsClient(store(activity, account));
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity, GoogleSignInAccount account) {
        return new LeaderboardsClient(store(activity, account));
    }

    public static EventsClient getEventsClient(Activity activity, GoogleSignInAccount account) {
        return new EventsClient(store(activity, account));
    }

    public static GamesClient getGamesClient(Activity activity, GoogleSignInAccount account) {
        return new GamesClient();
    }

    private static SharedPreferences store(Activity activity, GoogleSignInAccount account) {
        return activity.getApplicationContext().getSharedPreferences("gms.games." + account.getId(), Context.MODE_PRIVATE);
    }
}
