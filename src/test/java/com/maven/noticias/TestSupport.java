package com.maven.noticias;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import br.com.maven.cfm.R;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import stub.WebService;

/** Shared test helper: the webservice stand-in, launching the app and idling the main looper. */
public class TestSupport {
    /** The controller of the last launch (pause, recreate ...). */
    public static ActivityController<NewsActivity> controller;

    /**
     * Starts the webservice stand-in. Call it from @BeforeClass: Robolectric creates the Application
     * before the test class's static initializer runs, but after @BeforeClass.
     */
    public static void start() {
        WebService.start();
    }

    /**
     * Launches NewsActivity as Android would and waits until its feed has items and the menu has
     * reached the drawer and the tag bar.
     */
    public static NewsActivity launch() {
        start();
        // The user has already been asked about GPS, so no timed Minha Região click (a real 5 s
        // Timer) outlives the test.
        RuntimeEnvironment.getApplication().getSharedPreferences("MavenFlipGPS", 0).edit().putBoolean("gps_chamado", true).commit();
        controller = Robolectric.buildActivity(NewsActivity.class).setup();
        NewsActivity a = controller.get();
        idleUntil(() -> feed(a) != null && feed(a).getAdapter() != null && feed(a).getAdapter().getItemCount() > 0
                && a.getAdapter().getItemCount() > 3
                && ((RecyclerView) ((ViewGroup) a.findViewById(R.id.tags)).getChildAt(0)).getAdapter().getItemCount() > 1);
        return a;
    }

    /** The feed (NewsFragment's news_list), or null. */
    public static RecyclerView feed(NewsActivity activity) {
        return activity.findViewById(R.id.news_list);
    }

    /** Taps the drawer row with that name, as a user would, and idles. */
    public static void clickDrawer(NewsActivity activity, String name) {
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(Gravity.LEFT, false);
        RecyclerView drawer = activity.findViewById(R.id.news_drawer);
        for (int i = 0; i < drawer.getAdapter().getItemCount(); i++) {
            if (activity.getAdapter().getItem(i).getName().equals(name)) {
                drawer.scrollToPosition(i);
                idle();
                drawer.findViewHolderForAdapterPosition(i).itemView.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no drawer row " + name);
    }

    /** The titles shown by the feed's adapter, in order. */
    public static List<String> titles(NewsActivity activity) {
        List<String> out = new ArrayList<>();
        RecyclerView feed = feed(activity);
        for (int i = 0; i < feed.getChildCount(); i++) {
            out.add(((TextView) feed.getChildAt(i).findViewById(R.id.news_title)).getText().toString());
        }
        return out;
    }

    /** Idles the main looper until cond holds; fails after 10 s. */
    public static void idleUntil(BooleanSupplier cond) {
        long deadline = System.currentTimeMillis() + 10_000;
        for (step(); !cond.getAsBoolean(); step()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("condition not met within 10 s");
            sleep(50);
        }
    }

    /** Idles the main looper until it stays idle for a while (pending webservice answers arrive). */
    public static void idle() {
        for (int quiet = 0, i = 0; quiet < 4 && i < 100; i++, sleep(30)) {
            quiet = shadowOf(getMainLooper()).isIdle() ? quiet + 1 : 0;
            step();
        }
    }

    /** The non-empty texts of the TextViews shown on screen, in view order. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) return out;
        if (v instanceof TextView && ((TextView) v).length() > 0) out.add(((TextView) v).getText().toString());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    /** Lets 50 ms pass on the main looper, so layout passes and posted work run. */
    private static void step() {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
