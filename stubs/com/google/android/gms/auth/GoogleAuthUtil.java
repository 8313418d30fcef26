// Stand-in for Play services' token call made by GoogleAccountCredential: a local token for the signed-in account.
package com.google.android.gms.auth;

import android.content.Context;

public final class GoogleAuthUtil {
    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope) throws GoogleAuthException {
        if (accountName == null) throw new GoogleAuthException("No account selected");
        return "local-" + accountName;
    }

    public static void invalidateToken(Context context, String token) {
    }
}
