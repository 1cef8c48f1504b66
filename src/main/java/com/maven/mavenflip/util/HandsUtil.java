/*
 * Starts location updates once both location permissions are held; otherwise it requests them with
 * REQUEST_CODE and waits for the activity to pass the answer to onRequestPermissionResult. Each
 * update writes the position into MavenFlipApp for later readers.
 */
package com.maven.mavenflip.util;

import android.Manifest;
import android.app.Activity;
import android.location.Location;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.maven.mavenflip.MavenFlipApp;

import io.nlopez.smartlocation.OnLocationUpdatedListener;

/**
 * Atualizações de localização: guardam a última posição no MavenFlipApp.
 */
public class HandsUtil {
    public static final int REQUEST_CODE = 9001;

    public static void startGPSService(Activity activity) {
        if (!GPSUtil.hasGPSPermission(activity)) {
            ActivityCompat.requestPermissions(activity, new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_CODE);
            return;
        }
        iniciar(activity);
    }

    private static void iniciar(Activity activity) {
        // The listener captures only the application object, not the activity.
        final MavenFlipApp app = (MavenFlipApp) activity.getApplicationContext();
        try {
            app.getGPSsmart().location().start(new OnLocationUpdatedListener() {
                @Override
                public void onLocationUpdated(Location location) {
                    Log.d("HandsUtil", "localização " + location);
                    app.setLastLocation(location);
                    app.setLatitude(location.getLatitude());
                    app.setLongitude(location.getLongitude());
                }
            });
        } catch (Exception e) {
            // A failure to start is logged and swallowed, so the caller gets no updates and no
            // error.
            Log.d("HandsUtil", "GPS: " + e);
        }
    }

    /**
     * The request code is not checked here, so the activity must call this only for REQUEST_CODE.
     */
    public static void onRequestPermissionResult(Activity activity, String[] permissions, int[] results) {
        // A resposta fica guardada como a do pedido de código 1.
        if (GPSUtil.onRequestPermissionResult(activity, permissions, results)) {
            iniciar(activity);
        }
    }
}
