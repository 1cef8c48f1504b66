/*
 * Tests the settings panel opened from the drawer: hiding read articles, clearing read marks,
 * clearing the cache, the rate and privacy rows, and the font size popup. settings() launches,
 * opens the drawer without animation and taps config_open. tap() and answer() click a view or a
 * dialog button, then idle so the effect lands before the next assertion. Stored choices are read
 * back with getConfig from the app's Repository. The font tests drive the popup's SeekBar with
 * synthetic touch events.
 */
package com.maven.noticias;

import static android.content.DialogInterface.*;
import static com.maven.noticias.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.drawerlayout.widget.DrawerLayout;
import br.com.maven.cfm.R;
import com.maven.mavenflip.db.Repository;
import java.io.File;
import java.nio.file.Files;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 8 and 9: the settings rows in the drawer and the font size popup. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    NewsActivity a;

    @BeforeClass
    public static void server() {
        start();
    }

    /** Launches, opens the drawer and its settings panel. */
    void settings() {
        a = launch();
        ((DrawerLayout) a.findViewById(R.id.drawer_layout)).openDrawer(Gravity.LEFT, false);
        // The drawer was opened without animation, so the config_open row can be tapped at once.
        tap(R.id.config_open);
    }

    void tap(int id) {
        a.findViewById(id).performClick();
        idle();
    }

    void answer(int button) {
        // Clicks a button of the latest dialog, chosen by a DialogInterface constant such as
        // BUTTON_POSITIVE.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    Repository db() {
        // The Repository where these tests read and write config values.
        return a.getApp().getDatasourceWrite();
    }

    /** Opens the first article of the feed (marks it read); returns its title. */
    String readFirst() {
        String title = titles(a).get(0);
        // Clicking the first feed row opens that article, which marks it as read.
        feed(a).getChildAt(0).performClick();
        return title;
    }

    @Test
    public void hideReadSwitchStoresTheChoiceAndFiltersTheFeed() {
        settings();
        String read = readFirst();
        tap(R.id.ocultar_container);
        // The toggle row stores 1 when on and 0 when off, under ocultar_lidas.
        assertEquals("1", db().getConfig("ocultar_lidas"));
        // Besides the read article being gone, more than two titles must remain, so the feed was
        // reloaded rather than emptied.
        idleUntil(() -> !titles(a).contains(read) && titles(a).size() > 2);
        tap(R.id.ocultar_container);
        assertEquals("0", db().getConfig("ocultar_lidas"));
        idleUntil(() -> titles(a).contains(read));
    }

    @Test
    public void clearingReadMarksOnlyOnYesBringsThemBack() {
        ((App) RuntimeEnvironment.getApplication()).getDatasourceWrite().setConfig("ocultar_lidas", "1");
        // Hiding read articles is stored before launch, so the article read next disappears once
        // the feed refreshes.
        settings();
        String read = readFirst();
        // The refresh applies the filter to the article just read.
        tap(R.id.atualizar_container);
        idleUntil(() -> !titles(a).contains(read));
        tap(R.id.limpar_container);
        // No keeps the read marks, so the article stays hidden; only Yes clears them and brings it
        // back.
        answer(BUTTON_NEGATIVE);
        assertFalse(titles(a).contains(read));
        tap(R.id.limpar_container);
        answer(BUTTON_POSITIVE);
        idleUntil(() -> titles(a).contains(read));
    }

    @Test
    public void clearingTheCacheEmptiesItsFolder() throws Exception {
        // A 3072-byte file in the cache folder is shown as 3 kB (3072 / 1024).
        Files.write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "img").toPath(), new byte[3072]);
        settings();
        TextView size = a.findViewById(R.id.cachesize);
        assertEquals("3 kB", size.getText().toString());
        tap(R.id.limpar_cache_container);
        answer(BUTTON_POSITIVE);
        // After Yes, the label reads 0 Bytes and the cache folder has no entries.
        assertEquals("0 Bytes", size.getText().toString());
        assertEquals(0, a.getCacheDir().list().length);
    }

    @Test
    public void rateAndPolicyRowsOpenTheirPages() {
        settings();
        tap(R.id.avaliar_container);
        Intent rate = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The rate row opens a market details URI for the app's id.
        assertEquals("market://details?id=br.com.maven.cfm", rate.getDataString());
        tap(R.id.politicas_container);
        Intent page = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // The policy row opens WebViewActivity with the privacy_policy_url string as its url
        // extra.
        assertEquals(a.getString(R.string.privacy_policy_url), page.getStringExtra("url"));
    }

    @Test
    public void fontSeekBarScalesRegisteredTextsAndStoresOnRelease() {
        settings();
        // These three texts are expected to scale; their sizes are recorded before the popup
        // opens.
        TextView[] views = {a.findViewById(R.id.it_fonte), a.findViewById(R.id.news_notification), a.findViewById(R.id.etPesquisa)};
        float[] before = new float[views.length];
        for (int i = 0; i < views.length; i++) before[i] = views[i].getTextSize();
        tap(R.id.fonte_container);
        SeekBar bar = popupBar();
        // x is the middle of the track: left padding plus half the width between the paddings.
        // Touching there gives the 1.5 scale and progress 5 that the asserts expect.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * 0.5f;
        touch(bar, MotionEvent.ACTION_DOWN, x);
        for (int i = 0; i < views.length; i++) assertEquals(before[i] * 1.5f, views[i].getTextSize(), 0.01);
        // During the drag the texts already scale, but nothing is stored until the finger lifts.
        assertEquals("", db().getConfig("font_multiplier"));
        touch(bar, MotionEvent.ACTION_UP, x);
        // Release stores progress 5 as a string, and reopening the popup restores it.
        assertEquals("5", db().getConfig("font_multiplier"));
        tap(R.id.fonte_container);
        assertEquals(5, popupBar().getProgress());
    }

    @Test
    public void theStoredFontSizeAppliesAtStart() {
        ((App) RuntimeEnvironment.getApplication()).getDatasourceWrite().setConfig("font_multiplier", "5");
        a = launch();
        TextView fonte = a.findViewById(R.id.it_fonte);
        // The expected size is 16 sp converted to pixels with scaledDensity, times 1.5, the scale
        // asserted for stored value 5.
        assertEquals(16 * a.getResources().getDisplayMetrics().scaledDensity * 1.5f, fonte.getTextSize(), 0.01);
    }

    static SeekBar popupBar() {
        // The popup is found as the application's latest popup window, and the SeekBar by its
        // seek_bar id.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.seek_bar);
    }

    static void touch(SeekBar bar, int action, float x) {
        long t = SystemClock.uptimeMillis();
        // Sends the event through dispatchTouchEvent at the vertical centre, with down time and
        // event time both set to now, so the SeekBar handles it like a real touch.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, bar.getHeight() / 2f, 0));
        idle();
    }
}
