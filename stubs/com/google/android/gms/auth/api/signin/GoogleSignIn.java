// Stand-in for Play services' sign-in service: signs in the local account whose address the system property google.signin.account gives.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.SharedPreferences;

public final class GoogleSignIn {
    /** Setting that names the account this machine signs in; without it, sign-in is cancelled. */
    public static final String ACCOUNT_PROPERTY = "google.signin.account";

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context.getApplicationContext());
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        String email = store(context).getString("email", null);
        return email == null ? null : new GoogleSignInAccount(email);
    }

    static SharedPreferences store(Context context) {
        return context.getApplicationContext().getSharedPreferences("google_signin", Context.MODE_PRIVATE);
    }
}
