/*
 * Holds a static set of activities that PushReceiver wakes through notifyListeners after it stores
 * a push URL in the app. Each registered activity gets tratarOpenPush, and an exception from one
 * is logged without stopping the others.
 */
package com.maven.common.push;

import android.util.Log;

import com.maven.mavenflip.view.activity.UtilActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * As activities que tratam a URL de um push que chega com o app aberto.
 */
public class PushGCMUtil {
    private static final List<UtilActivity> listeners = new ArrayList<>();

    public static void registerListener(UtilActivity activity) {
        if (!listeners.contains(activity)) listeners.add(activity);
    }

    public static void unregisterListener(UtilActivity activity) {
        listeners.remove(activity);
    }

    public static void notifyListeners() {
        // Iterates a copy so a listener may unregister itself during the callback.
        for (UtilActivity activity : new ArrayList<>(listeners)) {
            try {
                activity.tratarOpenPush();
            } catch (Exception e) {
                Log.d("PushGCMUtil", "tratarOpenPush: " + e);
            }
        }
    }
}
