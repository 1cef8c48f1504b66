/*
 * Polls on the main thread: start posts the first check one minute later, and each run reposts
 * itself unless the activity is finishing or destroyed, which is the only way the loop ends. A
 * check reads the newest date from the fragment tagged news and asks newerCount for its current
 * tag.
 */
package com.maven.mavenflip.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.maven.mavenflip.MavenFlipApp;
import com.maven.noticias.NewsActivity;
import com.maven.noticias.fragment.NewsFragment;

import java.util.Map;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * A cada minuto pergunta ao webservice quantas notícias são mais novas que a mais nova do feed;
 * havendo alguma, a NewsActivity mostra o aviso. Para quando a activity termina.
 */
public class NotificationUtil {
    private static final long INTERVALO = 60 * 1000;
    /**
     * Must be an AppCompatActivity, and a NewsActivity for a notification to be shown, since both
     * casts are unchecked.
     */
    private final Context ctx;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public NotificationUtil(Context ctx) {
        this.ctx = ctx;
    }

    public void start() {
        // Each call starts its own chain of checks, so calling start twice doubles the polling.
        handler.postDelayed(verificar, INTERVALO);
    }

    private boolean encerrada() {
        AppCompatActivity activity = (AppCompatActivity) ctx;
        return activity.isFinishing() || activity.isDestroyed();
    }

    private final Runnable verificar = new Runnable() {
        @Override
        public void run() {
            if (encerrada()) return;
            try {
                Fragment f = ((AppCompatActivity) ctx).getSupportFragmentManager().findFragmentByTag("news");
                // No fragment or no date skips this round, but the next round is still scheduled.
                String data = f instanceof NewsFragment ? ((NewsFragment) f).getNewestDate() : null;
                if (data != null) {
                    MavenFlipApp.getService(0, ctx)
                            .newerCount(MavenFlipApp.API_KEY, ((NewsFragment) f).getCurrentTag(), data)
                            .enqueue(new Callback<Object>() {
                                @Override
                                public void onResponse(Response<Object> response, Retrofit retrofit) {
                                    // Checked again because the response arrives later, possibly
                                    // after the activity has closed.
                                    if (response.body() instanceof Map && !encerrada()) {
                                        // Gson turns JSON numbers into Double, so {"count": 3}
                                        // reaches showNewsNotification as 3.0; a missing or zero
                                        // count shows nothing.
                                        Object count = ((Map) response.body()).get("count");
                                        if (count instanceof Number && ((Number) count).doubleValue() > 0) {
                                            ((NewsActivity) ctx).showNewsNotification(((Number) count).doubleValue());
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(Throwable t) {
                                    Log.d("NotificationUtil", "newerCount: " + t);
                                }
                            });
                }
            } catch (Exception e) {
                Log.d("NotificationUtil", "verificar: " + e);
            }
            // Reached after errors too. The network call is asynchronous, so the next check comes
            // one minute after this run, not after the response.
            handler.postDelayed(this, INTERVALO);
        }
    };
}
