// Stand-in for Google Play Games leaderboards, which no registry serves: it keeps each
// leaderboard's submitted score in memory, and the leaderboard screen is only an intent.
package com.google.android.gms.games;

import android.content.Intent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LeaderboardsClient {
    public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.VIEW_LEADERBOARD_SCORES";
    public static final String EXTRA_LEADERBOARD_ID = "com.google.android.gms.games.LEADERBOARD_ID";

    private static final Map<String, Long> scores = new ConcurrentHashMap<>();

    LeaderboardsClient() {
    }

    public void submitScore(String leaderboardId, long score) {
        // Keeps the last score, unlike Play Games, which keeps the best.
        scores.put(leaderboardId, score);
    }

    /** The score last submitted to the leaderboard, or -1 when none was. */
    public long loadCurrentPlayerScore(String leaderboardId) {
        Long score = scores.get(leaderboardId);
        return score == null ? -1 : score;
    }

    public Intent getLeaderboardIntent(String leaderboardId) {
        return new Intent(ACTION_SHOW_LEADERBOARD).setPackage("com.google.android.gms")
                .putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
    }
}
