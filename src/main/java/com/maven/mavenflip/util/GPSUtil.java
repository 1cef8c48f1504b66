/*
 * Records the history of the location-permission request in private preferences: whether the
 * request was ever made and what the user answered, kept apart from the live permission check.
 * HandsUtil passes the permission result to onRequestPermissionResult, which writes all three
 * flags at once.
 */
package com.maven.mavenflip.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * Estado do GPS guardado nas SharedPreferences: se já foi chamado, se a permissão já foi pedida
 * e a preferência do usuário.
 */
public class GPSUtil {
    private static final String CHAMADO = "gps_chamado", PEDIDA = "permissao_pedida", PREF = "gps_preferencia";

    private static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences("MavenFlipGPS", Context.MODE_PRIVATE);
    }

    public static boolean GPSAlreadyCalled(Context ctx) {
        return prefs(ctx).getBoolean(CHAMADO, false);
    }

    /**
     * True until the first permission result is recorded, since the flag defaults to false.
     */
    public static boolean permissionHasNeverRequired(Context ctx) {
        return !prefs(ctx).getBoolean(PEDIDA, false);
    }

    public static boolean hasGPSPermission(Context ctx) {
        return ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * This is the stored answer, not a live check, so it can differ from hasGPSPermission after
     * the user changes the permission in system settings.
     */
    public static boolean permissionGPSGet(Context ctx) {
        return prefs(ctx).getBoolean(PREF, false);
    }

    public static void permissionGPSSet(Context ctx, boolean value) {
        prefs(ctx).edit().putBoolean(PREF, value).apply();
    }

    /** Guarda que o GPS foi chamado e a permissão pedida, e a resposta como preferência. */
    public static boolean onRequestPermissionResult(Activity activity, String[] permissions, int[] results) {
        boolean concedidas = ambasConcedidas(permissions, results);
        prefs(activity).edit().putBoolean(CHAMADO, true).putBoolean(PEDIDA, true).putBoolean(PREF, concedidas).apply();
        return concedidas;
    }

    /**
     * Both permissions must appear granted in the same result, checked over the shorter of the two
     * arrays. For example, [FINE, COARSE] with [GRANTED, DENIED] gives false, and empty arrays
     * from a cancelled request also give false.
     */
    static boolean ambasConcedidas(String[] permissions, int[] results) {
        boolean fine = false, coarse = false;
        for (int i = 0; i < permissions.length && i < results.length; i++) {
            if (results[i] != PackageManager.PERMISSION_GRANTED) continue;
            if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[i])) fine = true;
            if (Manifest.permission.ACCESS_COARSE_LOCATION.equals(permissions[i])) coarse = true;
        }
        return fine && coarse;
    }
}
