// Stand-in for Google Play services' signed-in account (see GoogleSignIn): it carries nothing.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
}
