// Stand-in for the Crashlytics crash reporter (not served): keeps what it is given in memory.
package com.crashlytics.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Crashlytics {
    public static final List<String> logs = Collections.synchronizedList(new ArrayList<String>());
    public static final List<Throwable> exceptions = Collections.synchronizedList(new ArrayList<Throwable>());
    public static final Map<String, Object> keys = Collections.synchronizedMap(new HashMap<String, Object>());
    public static volatile String userEmail;

    /**
     * Keeps the tag and message only and drops the priority; Crashlytics also writes this log to
     * logcat.
     */
    public static void log(int priority, String tag, String msg) {
        logs.add(tag + ": " + msg);
    }

    public static void logException(Throwable throwable) {
        exceptions.add(throwable);
    }

    public static void setBool(String key, boolean value) {
        keys.put(key, value);
    }

    public static void setInt(String key, int value) {
        keys.put(key, value);
    }

    public static void setString(String key, String value) {
        keys.put(key, value);
    }

    public static void setUserEmail(String email) {
        userEmail = email;
    }
}
