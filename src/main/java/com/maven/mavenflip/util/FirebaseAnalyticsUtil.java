/*
 * Logs screen views and custom events to Firebase Analytics. Neither logging method checks the
 * useFirebaseAnalytics flag, so callers must consult it first.
 */
package com.maven.mavenflip.util;

import android.content.Context;
import android.os.Bundle;

import br.com.maven.cfm.R;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseAnalyticsUtil {

    public static boolean useFirebaseAnalytics(Context ctx) {
        return ctx.getResources().getBoolean(R.bool.useFirebaseAnalytics);
    }

    public static void addScreen(Context ctx, String screen) {
        Bundle bundle = new Bundle();
        bundle.putString("screen_name", screen);
        FirebaseAnalytics.getInstance(ctx).logEvent("screen_view", bundle);
    }

    public static void addEntry(Context ctx, String category, String label, String action) {
        Bundle bundle = new Bundle();
        bundle.putString("category", category);
        bundle.putString("label", label);
        bundle.putString("action", action);
        // Category, label and action travel together as parameters of one event named evento.
        FirebaseAnalytics.getInstance(ctx).logEvent("evento", bundle);
    }
}
