package com.garbevan.finddifanimal;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;

/**
 * The game's use of Google Play Games: signs the player in and shows the leaderboard of all the
 * differences found.
 */
public class CustomPlayService {
    static final int RC_SIGN_IN = 9001;
    static final int RC_LEADERBOARD = 9004;
    static final String LEADERBOARD_ID = "leaderboard_differences_found";

    /** Set while the player asked for the leaderboard, so a finished sign-in goes on to it. */
    public boolean isRating = false;

    public void showLeaderboard(Activity activity) {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
        // Not signed in: the sign-in screen opens instead, and activityResult comes back here only
        // while isRating is set.
        if (account == null) {
            activity.startActivityForResult(GoogleSignIn.getSignInIntent(activity), RC_SIGN_IN);
            return;
        }
        // Cleared, so a later sign-in does not open the leaderboard again.
        isRating = false;
        DbAdapter dbAdapter = new DbAdapter(activity);
        dbAdapter.open();
        int finded = dbAdapter.GetFindedCount();
        dbAdapter.close();
        LeaderboardsClient leaderboards = Games.getLeaderboardsClient(activity, account);
        // The score is the count of found differences read just now. It is sent before the board
        // opens.
        leaderboards.submitScore(LEADERBOARD_ID, finded);
        activity.startActivityForResult(leaderboards.getLeaderboardIntent(LEADERBOARD_ID), RC_LEADERBOARD);
    }

    public void activityResult(int requestCode, int resultCode, Intent data, Activity activity) {
        // RC_LEADERBOARD results and all other codes are ignored.
        if (requestCode != RC_SIGN_IN) return;
        GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromResult(resultCode, data);
        if (account != null && isRating) showLeaderboard(activity);
    }
}
