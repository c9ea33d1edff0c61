// Stand-in for Google Play Games sign-in (Google Play services), which no registry serves: there is
// no account service here, so the player is signed out until a sign-in result reports RESULT_OK.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public final class GoogleSignIn {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private static GoogleSignInAccount account;

    private GoogleSignIn() {
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return account;
    }

    /** The intent of the sign-in screen, to start for a result. */
    public static Intent getSignInIntent(Context context) {
        return new Intent(ACTION_SIGN_IN).setPackage("com.google.android.gms");
    }

    /** Reads the sign-in screen's result: signed in when it reports RESULT_OK, else null. */
    public static GoogleSignInAccount getSignedInAccountFromResult(int resultCode, Intent data) {
        // Ignores data, unlike Google Play services; RESULT_OK alone signs in.
        if (resultCode == Activity.RESULT_OK) account = new GoogleSignInAccount();
        return resultCode == Activity.RESULT_OK ? account : null;
    }
}
