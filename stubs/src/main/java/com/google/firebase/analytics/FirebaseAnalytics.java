/*
 * Stand-in: Firebase Analytics is not served; this records what it is given. Only the members
 * FirebaseAnalyticsUtil calls: getInstance(Context) and logEvent(String, Bundle).
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FirebaseAnalytics {
    /** Every logEvent call, in order. */
    public static final List<Event> EVENTS = Collections.synchronizedList(new ArrayList<Event>());
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    public static final class Event {
        public final String name;
        public final Bundle params;

        Event(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void logEvent(String name, Bundle params) {
        EVENTS.add(new Event(name, params));
    }
}
