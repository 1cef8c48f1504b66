/*
 * Covers the tag bar and the location-based Minha Região category. brasilia() grants or withholds
 * the location permissions and gives Robolectric's LocationManager a GPS fix near Brasília; NEAR
 * lists the titles expected for that fix. Tests select categories through the drawer, the tag bar,
 * permission results and the geo switch. They check the selected id, the primary-colour marking of
 * tags, dialogs, and the GPS flags read through GPSUtil. Some tests reverse or stop the
 * webservice, so @After resets and restarts it. The SemJornal application turns newspaper mode off
 * for one test.
 */
package com.maven.noticias;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static com.maven.noticias.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import br.com.maven.cfm.R;
import com.maven.mavenflip.util.GPSUtil;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import stub.WebService;

/** Jobs 13 and 18: Minha Região and the tag bar. */
@RunWith(RobolectricTestRunner.class)
public class RegionTest {
    /**
     * Tag bar labels in the served menu's order; the bar shows five of the drawer's twelve items.
     */
    static final List<String> TAGS = Arrays.asList("Home", "Política", "Economia", "Esportes", "Minha Região");
    /** The articles within 50 km (label gpsRange) of Brasília. */
    static final List<String> NEAR = Arrays.asList("CFM debate nova resolução sobre telemedicina",
            "Corrida dos médicos reúne dois mil atletas", "Senado aprova projeto sobre residência médica",
            "Campanha contra a violência a profissionais", "Código de Ética completa cinco anos de vigência");
    /**
     * Both location permissions, used for granting and as the permissions array passed to
     * onRequestPermissionsResult.
     */
    static final String[] PERMS = {ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION};
    Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() {
        start();
    }

    @After
    public void clean() {
        // Undoes changes to WebService.data, such as the reversed menu, or a stop, then starts the
        // webservice again for the next test.
        WebService.reset();
        start();
    }

    /** The device is in Brasília with GPS on; granted adds the location permission. */
    void brasilia(boolean granted) {
        // The permission is granted before launch, so the app sees it from the start; without it
        // the app has to ask.
        if (granted) shadowOf(app).grantPermissions(PERMS);
        LocationManager lm = app.getSystemService(LocationManager.class);
        // Enables GPS and sets its last known location, so reading the last known GPS location
        // returns this fix.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(-15.79);
        l.setLongitude(-47.88);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    }

    static RecyclerView tagBar(NewsActivity a) {
        // The tags container holds the bar's RecyclerView as its first child.
        return (RecyclerView) ((ViewGroup) a.findViewById(R.id.tags)).getChildAt(0);
    }

    static TextView tag(NewsActivity a, String name) {
        RecyclerView bar = tagBar(a);
        for (int i = 0; i < bar.getChildCount(); i++) {
            // Only attached child views are searched, so a tag scrolled out of the bar is not
            // found and the AssertionError is thrown.
            if (((TextView) bar.getChildAt(i)).getText().toString().equals(name)) return (TextView) bar.getChildAt(i);
        }
        throw new AssertionError("no tag " + name);
    }

    /** The selected tag is shown in the primary colour. */
    static boolean marked(NewsActivity a, String name) {
        // Selection is detected by text colour alone: a tag counts as marked when its colour
        // equals colorPrimary.
        return tag(a, name).getCurrentTextColor() == a.getColor(R.color.colorPrimary);
    }

    static String dialogText() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when no dialog has been shown since the last reset, so callers can compare
        // the result directly.
        return d == null ? null : shadowOf(d).getMessage().toString();
    }

    @Test
    public void tagBarShowsTheMenuAndATapSwitchesTheFeed() {
        brasilia(true);
        NewsActivity a = launch();
        // Waits until the visible tag texts equal TAGS exactly, which needs the menu loaded and
        // laid out.
        idleUntil(() -> texts(tagBar(a)).equals(TAGS));
        tag(a, "Esportes").performClick();
        idleUntil(() -> titles(a).size() == 4);
        assertEquals("Corrida dos médicos reúne dois mil atletas", titles(a).get(0));
        // A tag tap selects the same id (12) as the Esportes drawer row, and only the tapped tag
        // keeps the primary colour.
        assertEquals(12, a.getSelectedId());
        assertTrue(marked(a, "Esportes"));
        assertFalse(marked(a, "Home"));
        tag(a, "Minha Região").performClick();
        idleUntil(() -> titles(a).equals(NEAR));
        assertTrue(marked(a, "Minha Região"));
    }

    @Test
    public void offlineTheTagBarAndDrawerShowTheStoredItemsInTheMenusOrder() {
        // The reversed menu is stored by the first launch; after the stop, a fresh activity must
        // rebuild both lists from storage, showing the reversed tags with Home first.
        Collections.reverse(WebService.data.menu);
        launch();
        WebService.stop();
        NewsActivity b = Robolectric.buildActivity(NewsActivity.class).setup().get();
        idle();
        assertEquals(Arrays.asList("Home", "Minha Região", "Esportes", "Economia", "Política"), texts(tagBar(b)));
        // The drawer still holds all twelve items offline.
        assertEquals(12, b.getAdapter().getItemCount());
    }

    @Test
    public void minhaRegiaoShowsOnlyNearbyArticles() {
        brasilia(true);
        NewsActivity a = launch();
        clickDrawer(a, "Minha Região");
        idleUntil(() -> titles(a).equals(NEAR));
        // Minha Região carries id 13, and selecting it from the drawer also marks its tag.
        assertEquals(13, a.getSelectedId());
        assertTrue(marked(a, "Minha Região"));
    }

    @Test
    public void withoutPermissionItAsksAndAGrantOpensTheRegion() {
        brasilia(false);
        NewsActivity a = launch();
        clickDrawer(a, "Minha Região");
        // Without permission, choosing the region shows a dialog titled with gps_hi instead of
        // switching the feed.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.gps_hi), shadowOf(d).getTitle().toString());
        // The neutral button starts the system permission request with request code 1.
        d.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals(1, shadowOf(a).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(PERMS);
        // The result is not delivered automatically, so the test grants the permissions and calls
        // the callback with request code 1 and two results of 0, PERMISSION_GRANTED.
        a.onRequestPermissionsResult(1, PERMS, new int[]{0, 0});
        idleUntil(() -> titles(a).equals(NEAR));
        assertTrue(GPSUtil.permissionGPSGet(a));
    }

    @Test
    public void geoSwitchOffIsStoredLeavesTheRegionAndRefusesIt() {
        brasilia(true);
        NewsActivity a = launch();
        // The user allowed the location when asked: the region opens.
        a.onRequestPermissionsResult(1, PERMS, new int[]{0, 0});
        idleUntil(() -> titles(a).equals(NEAR));
        // Leaves the region and selects it again, this time through the drawer rather than through
        // the permission callback.
        clickDrawer(a, "Política");
        clickDrawer(a, "Minha Região");
        idleUntil(() -> titles(a).equals(NEAR));
        a.findViewById(R.id.config_open).performClick();
        View sw = a.findViewById(R.id.geo_switch);
        assertTrue(((Checkable) sw).isChecked());
        // Switching off must store the refusal and return to Home, whose feed has more than five
        // titles.
        sw.performClick();
        idleUntil(() -> titles(a).size() > 5);
        assertFalse(GPSUtil.permissionGPSGet(a));
        assertEquals(NewsActivity.TAG_HOME, a.getSelectedId());
        String refused = a.getString(R.string.gps_manually_disabled);
        // With the switch off, the drawer row shows the gps_manually_disabled message and keeps
        // Home selected.
        clickDrawer(a, "Minha Região");
        assertEquals(refused, dialogText());
        // Clears the recorded dialog, so the next check proves that the tag tap showed its own
        // dialog.
        ShadowAlertDialog.reset();
        tag(a, "Minha Região").performClick();
        idle();
        assertEquals(refused, dialogText());
        assertEquals(NewsActivity.TAG_HOME, a.getSelectedId());
        assertTrue(titles(a).size() > 5);
    }

    @Test
    public void theAnswerToTheStartPromptIsRecorded() {
        brasilia(true);
        NewsActivity a = launch();
        // Answers request 9001 with two grants; GPSUtil must then report both that permission is
        // given and that it has been asked.
        a.onRequestPermissionsResult(9001, PERMS, new int[]{0, 0});
        assertTrue(GPSUtil.permissionGPSGet(a));
        assertFalse(GPSUtil.permissionHasNeverRequired(a));
    }

    /** A build with isNewspaper false: no newspaper tag bar. */
    public static class SemJornal extends App {
        @Override
        public boolean isNewspaper() {
            return false;
        }
    }

    @Test
    @Config(application = SemJornal.class)
    public void outsideNewspaperModeAGrantIsRecordedWithoutOpeningTheRegion() {
        brasilia(false);
        // Built directly because launch() waits for tag bar items, which this build has none of;
        // only the drawer is awaited.
        NewsActivity a = Robolectric.buildActivity(NewsActivity.class).setup().get();
        idleUntil(() -> a.getAdapter().getItemCount() > 3);
        shadowOf(app).grantPermissions(PERMS);
        a.onRequestPermissionsResult(1, PERMS, new int[]{0, 0});
        assertTrue(GPSUtil.permissionGPSGet(a));
        // The grant is stored, but the selection stays on Home.
        assertEquals(NewsActivity.TAG_HOME, a.getSelectedId());
    }

    @Test
    public void minhaRegiaoIsSelectedAfterFiveSecondsWhenGpsWasNeverCalled() {
        brasilia(true);
        // Not launch(): GPS was never called, so NewsActivity schedules the timed selection.
        NewsActivity a = Robolectric.buildActivity(NewsActivity.class).setup().get();
        idleUntil(() -> titles(a).size() > 5);
        // Taken once the Home feed shows, which is after the menu arrived, so the remaining wait
        // is measured from here.
        long t0 = System.currentTimeMillis();
        // The real Timer fires once, 5 s after the menu arrived; then nothing is left to fire.
        idleUntil(() -> titles(a).equals(NEAR));
        assertEquals(13, a.getSelectedId());
        // More than 3000 ms of wall-clock time must pass, showing that a real timer fired rather
        // than looper time. The 5 s count starts when the menu arrives, which is earlier than t0,
        // hence the lower bound.
        assertTrue(System.currentTimeMillis() - t0 > 3000);
    }
}
