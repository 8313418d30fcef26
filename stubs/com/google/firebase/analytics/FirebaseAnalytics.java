// Stand-in for Firebase Analytics (not served): keeps the logged events in memory.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    public final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    public final List<Bundle> parameters = Collections.synchronizedList(new ArrayList<Bundle>());
    public volatile boolean collectionEnabled = true;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    /**
     * Records events even after collection is switched off, which Firebase Analytics would then
     * not log.
     */
    public void logEvent(String name, Bundle params) {
        events.add(name);
        parameters.add(params);
    }
}
