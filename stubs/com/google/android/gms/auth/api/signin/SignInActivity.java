// Stand-in for Play services' sign-in screen: signs in the account the setting names and returns RESULT_OK, or RESULT_CANCELED without one.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.os.Bundle;

public class SignInActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String email = System.getProperty(GoogleSignIn.ACCOUNT_PROPERTY);
        if (email != null && !email.isEmpty()) {
            GoogleSignIn.store(this).edit().putString("email", email).apply();
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
