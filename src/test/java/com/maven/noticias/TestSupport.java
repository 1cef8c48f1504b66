package com.maven.noticias;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import br.com.maven.cfm.R;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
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

    /** Launches NewsActivity as Android would and waits until its feed has items. */
    public static NewsActivity launch() {
        start();
        controller = Robolectric.buildActivity(NewsActivity.class).setup();
        NewsActivity a = controller.get();
        idleUntil(() -> feed(a) != null && feed(a).getAdapter() != null && feed(a).getAdapter().getItemCount() > 0);
        return a;
    }

    /** The feed (NewsFragment's news_list), or null. */
    public static RecyclerView feed(NewsActivity activity) {
        return activity.findViewById(R.id.news_list);
    }

    /** Idles the main looper until cond holds; fails after 10 s. */
    public static void idleUntil(BooleanSupplier cond) {
        long deadline = System.currentTimeMillis() + 10_000;
        for (shadowOf(getMainLooper()).idle(); !cond.getAsBoolean(); shadowOf(getMainLooper()).idle()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("condition not met within 10 s");
            sleep(50);
        }
    }

    /** Idles the main looper until it stays idle for a while (pending webservice answers arrive). */
    public static void idle() {
        for (int quiet = 0, i = 0; quiet < 4 && i < 100; i++, sleep(30)) {
            quiet = shadowOf(getMainLooper()).isIdle() ? quiet + 1 : 0;
            shadowOf(getMainLooper()).idle();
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

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
