// Stand-in for Play services' ConnectionResult: only the SUCCESS status the app compares with.
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
}
