/*
 * Holds process-wide state for the app: one Repository made in onCreate, a lazily built Retrofit
 * client shared by all callers, per-id Analytics trackers, GPS values and feature flags, and a
 * single radio MediaPlayer. The radio flow is setRadios, then setPlayerUrl to pick a stream, then
 * playPause to toggle it. Player callbacks reach the registered NewsActivity to stop its loader or
 * show a failure. Text views register once with addTV so setTextSizeMultiplier can rescale them
 * all from their original sizes.
 */
package com.maven.mavenflip;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.util.TypedValue;
import android.widget.TextView;

import br.com.maven.cfm.R;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.maven.mavenflip.db.Repository;
import com.maven.mavenflip.model.LoginUser;
import com.maven.mavenflip.service.MavenFlipService;
import com.maven.mavenflip.util.SessionManager;
import com.maven.noticias.NewsActivity;
import com.maven.noticias.model.Radio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import io.nlopez.smartlocation.SmartLocation;
import retrofit.GsonConverterFactory;
import retrofit.Retrofit;

public class MavenFlipApp extends Application {
    public static final String API_KEY = "cfm-teste";
    private static MavenFlipService service;
    // Cada TextView registrada com o seu tamanho original (px); fracas, para não reter activities.
    private static final Map<TextView, Float> textViews = new WeakHashMap<>();
    protected static LoginUser loginUser;

    public boolean isLogin;
    /**
     * Set by PushReceiver; an empty string means no push URL is waiting.
     */
    public String openUrlFromPush = "";

    private Repository datasource;
    private NewsActivity newsActivity;
    private final Map<String, Tracker> trackers = new HashMap<>();
    private boolean initialized, searchAvailable, commAvailable, accessClear;
    private int gpsRange = 50;
    /**
     * Both stay 0 until the first location update from HandsUtil.
     */
    private Double latitude = 0d, longitude = 0d;
    private Location lastLocation;
    private ArrayList<Radio> radios;
    /**
     * Non-null while a stream is preparing or playing; playPause uses this as its toggle state.
     */
    private MediaPlayer player;
    private String playerUrl;

    @Override
    public void onCreate() {
        super.onCreate();
        datasource = new Repository(this);
    }

    public static synchronized MavenFlipService getService(int type, Context ctx) {
        // The base URL comes from the context of the first call, and later calls return the same
        // client whatever type or context they pass.
        if (service == null) {
            String url = ctx.getString(R.string.urlWebservicePublish);
            service = new Retrofit.Builder().baseUrl(url)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build().create(MavenFlipService.class);
        }
        return service;
    }

    public static void addTV(TextView tv) {
        // Only the first registration records a size, so re-adding a view that is already scaled
        // does not make its scaled size the new base.
        if (tv != null && !textViews.containsKey(tv)) {
            textViews.put(tv, tv.getTextSize());
        }
    }

    public static void setTextSizeMultiplier(float m) {
        // Sizes come from the recorded base, so calls don't compound: a view registered at 20px
        // becomes 30px with m = 1.5, and m = 1 brings it back to 20px. The loop runs over a copy
        // of the entries.
        for (Map.Entry<TextView, Float> e : new ArrayList<>(textViews.entrySet())) {
            e.getKey().setTextSize(TypedValue.COMPLEX_UNIT_PX, e.getValue() * m);
        }
    }

    public Repository getDatasourceWrite() {
        return datasource;
    }

    public void setNewsActivity(NewsActivity newsActivity) {
        this.newsActivity = newsActivity;
    }

    public boolean isNewspaper() {
        return getResources().getBoolean(R.bool.isNewspaper);
    }

    public boolean hasRadio() {
        return getResources().getBoolean(R.bool.hasRadio);
    }

    public boolean hasGps() {
        return getResources().getBoolean(R.bool.hasGps);
    }

    public boolean isSearchAvailable() {
        return searchAvailable;
    }

    public void setSearchAvailable(boolean searchAvailable) {
        this.searchAvailable = searchAvailable;
    }

    public void setCommAvailable(boolean commAvailable) {
        this.commAvailable = commAvailable;
    }

    public boolean isAccessClear() {
        return accessClear;
    }

    public void setAccessClear(boolean accessClear) {
        this.accessClear = accessClear;
    }

    public int getGpsRange() {
        return gpsRange;
    }

    public void setGpsRange(Integer gpsRange) {
        if (gpsRange != null) this.gpsRange = gpsRange;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public Location getLastLocation() {
        return lastLocation;
    }

    public void setLastLocation(Location lastLocation) {
        this.lastLocation = lastLocation;
    }

    public SmartLocation getGPSsmart() {
        return SmartLocation.with(this);
    }

    /** Um tracker por id. Null quando o Analytics falha. */
    public synchronized Tracker getAppTracker(String id) {
        // A failed creation is not cached, so the next call for the same id tries again; the
        // method is synchronized because callers share the HashMap.
        Tracker tracker = trackers.get(id);
        if (tracker == null) {
            try {
                tracker = GoogleAnalytics.getInstance(this).newTracker(id);
                trackers.put(id, tracker);
            } catch (Exception e) {
                Log.d("MavenFlipApp", "tracker " + id + ": " + e);
            }
        }
        return tracker;
    }

    public Tracker getDefaultTracker() {
        return getAppTracker(getString(R.string.gaDefaultTracker));
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    /**
     * Passing null to logoutUser means no activity's user field is updated here.
     */
    public void clearLoginUser() {
        loginUser = null;
        new SessionManager(this).logoutUser(null);
    }

    public ArrayList<Radio> getRadios() {
        return radios;
    }

    public void setRadios(ArrayList<Radio> radios) {
        this.radios = radios;
    }

    /** Escolhe a rádio da posição; trocar de stream para a que estiver tocando. */
    public void setPlayerUrl(int position) {
        // radios must have been set and position must be a valid index. The current stream is
        // released only when the new URL differs, and the first choice, while playerUrl is still
        // null, never pauses.
        String url = radios.get(position).getUrl();
        if (playerUrl != null && !playerUrl.equals(url)) {
            pause();
        }
        playerUrl = url;
    }

    /** Toca a rádio escolhida, ou para quando já está tocando (ou carregando). */
    public void playPause() {
        // A second tap while the stream is buffering also lands here, because player is assigned
        // before prepareAsync finishes.
        if (player != null) {
            pause();
            return;
        }
        final MediaPlayer mp = new MediaPlayer();
        player = mp;
        try {
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer m) {
                    // Compares with the current player, so callbacks from a player that was
                    // released or replaced are ignored.
                    if (m != player) return;
                    m.start();
                    if (newsActivity != null) newsActivity.stoploader();
                }
            });
            mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer m, int what, int extra) {
                    Log.d("MavenFlipApp", "radio erro " + what + "/" + extra);
                    if (m == player) falhou();
                    // Returning true marks the error handled, so MediaPlayer does not go on to
                    // call an OnCompletionListener.
                    return true;
                }
            });
            mp.setDataSource(playerUrl);
            mp.prepareAsync();
        } catch (Exception e) {
            Log.d("MavenFlipApp", "radio " + playerUrl + ": " + e);
            // Setup failures take the same path as an asynchronous error: release, then the
            // activity's failure loader.
            falhou();
        }
    }

    private void falhou() {
        pause();
        if (newsActivity != null) newsActivity.stoploaderfail();
    }

    public void pause() {
        if (player == null) return;
        try {
            player.release();
        } catch (Exception e) {
            Log.d("MavenFlipApp", "pause: " + e);
        }
        // Cleared even when release throws, so the next playPause always starts a fresh player.
        player = null;
    }
}
