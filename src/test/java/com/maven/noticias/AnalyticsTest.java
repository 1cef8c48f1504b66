package com.maven.noticias;

import static com.maven.noticias.TestSupport.*;
import static org.junit.Assert.*;

import br.com.maven.cfm.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stub.WebService;

/**
 * Job 19: NewsActivity's tracker. Firebase (R.bool.useFirebaseAnalytics, false in this app) and the
 * default tracker (only when R.string.GA is empty) can't be switched on without changing the app.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    @BeforeClass
    public static void server() {
        start();
    }

    @Test
    public void withoutTheLabelTheTrackerIsTheOneOfRStringGA() {
        NewsActivity a = launch();
        String id = a.getString(R.string.GA);
        assertSame(a.getApp().getAppTracker(id), NewsActivity.tracker);
        assertEquals(id, NewsActivity.tracker.get("&tid"));
        assertTrue(FirebaseAnalytics.EVENTS.isEmpty());
        controller.pause().stop();
    }

    @Test
    public void theGoogleAnalyticsAppLabelChoosesTheTracker() {
        WebService.data.labels.put("GoogleAnalyticsApp", "UA-777-2");
        try {
            // A new start of the app fetches the labels again.
            RuntimeEnvironment.getApplication().onCreate();
            NewsActivity a = launch();
            assertSame(a.getApp().getAppTracker("UA-777-2"), NewsActivity.tracker);
            assertEquals("UA-777-2", NewsActivity.tracker.get("&tid"));
        } finally {
            WebService.reset();
        }
    }
}
