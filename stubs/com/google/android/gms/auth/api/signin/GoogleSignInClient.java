// Stand-in for Play services' sign-in client: silent sign-in, the sign-in screen's intent and sign-out.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    private final Context context;

    GoogleSignInClient(Context context) {
        this.context = context;
    }

    /** Succeeds only for an account signed in before (through the sign-in screen) and not signed out. */
    public Task<GoogleSignInAccount> silentSignIn() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        return account != null ? new Task<>(account, null) : new Task<>(null, new Exception("4: SIGN_IN_REQUIRED"));
    }

    public Intent getSignInIntent() {
        return new Intent(context, SignInActivity.class);
    }

    public Task<Void> signOut() {
        GoogleSignIn.store(context).edit().remove("email").apply();
        return new Task<>(null, null);
    }
}
