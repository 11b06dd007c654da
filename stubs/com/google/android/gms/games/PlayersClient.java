package com.google.android.gms.games;

/*
 * Stand-in for Play Games v1's players client (com.google.android.gms.games.PlayersClient).
 */

public class PlayersClient {
}
