package com.google.android.gms.games;

/*
 * Stand-in for Play Games v1's games client (com.google.android.gms.games.GamesClient): where the
 * service's pop-ups would show.
 */

import android.view.View;

public class GamesClient {
    private View viewForPopups;
    private int gravityForPopups;

    public void setViewForPopups(View view) {
        viewForPopups = view;
    }

    public void setGravityForPopups(int gravity) {
        gravityForPopups = gravity;
    }
}
