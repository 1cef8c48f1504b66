/*
 * Exercises the radio bar of NewsActivity through Robolectric's ShadowMediaPlayer. It covers the
 * station names served by the webservice, the play toggle, the loader shown while a stream
 * prepares, switching stations, and recovery from stream errors. Before each test, both stream
 * URLs get media info with a one-second preparation delay. A create listener also records every
 * ShadowMediaPlayer the app builds, in creation order. The loader turning GONE marks the end of
 * preparation, and the play state is read from the play button's drawable.
 */
package com.maven.noticias;

import static com.maven.noticias.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.shadows.ShadowMediaPlayer.State.*;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import br.com.maven.cfm.R;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import stub.WebService;

/** Job 12: the radio bar and its player. */
@RunWith(RobolectricTestRunner.class)
public class RadioTest {
    /**
     * Both URLs are built from WebService.BASE; media info and exceptions are keyed by these exact
     * data sources, and the tests assert that the players open them.
     */
    private static final String URL1 = WebService.BASE + "radio/1.mp3", URL2 = WebService.BASE + "radio/2.mp3";
    /**
     * Filled by the create listener in creation order; index 0 is the first player the app builds
     * in a test.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private NewsActivity a;
    private View play, loader;

    @BeforeClass
    public static void server() {
        start();
    }

    @Before
    public void open() {
        // The streams take a second to prepare.
        for (String url : new String[] {URL1, URL2})
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60_000, 1000));
        // Registered before launch, so every player the app creates is recorded.
        ShadowMediaPlayer.setCreateListener((MediaPlayer p, ShadowMediaPlayer s) -> players.add(s));
        a = launch();
        // Waits until the radio toggle is visible before looking up the play and loader views the
        // tests use.
        idleUntil(() -> a.findViewById(R.id.radiotoggle).getVisibility() == View.VISIBLE);
        play = a.findViewById(R.id.icon_play);
        loader = a.findViewById(R.id.progress_radio);
    }

    /** Whether the play button shows that drawable. */
    private boolean shows(int drawable) {
        // getDrawable returns a new Drawable on each call, so the images are compared by
        // ConstantState, which drawables loaded from the same resource share.
        return ((ImageView) play).getDrawable().getConstantState() == a.getDrawable(drawable).getConstantState();
    }

    private String name() {
        // The bar label that names the selected station.
        return ((TextView) a.findViewById(R.id.tv_radio)).getText().toString();
    }

    /** Taps play and waits for the stream to start. */
    private ShadowMediaPlayer playing() {
        play.performClick();
        return started();
    }

    /**
     * Polls until the loader hides, then returns the newest player; with the 1000 ms preparation
     * time and 50 ms looper steps, this takes about twenty rounds.
     */
    private ShadowMediaPlayer started() {
        idleUntil(() -> loader.getVisibility() == View.GONE);
        return players.get(players.size() - 1);
    }

    @Test
    public void barShowsTheServedStationsAndNamesTheFirst() {
        assertEquals("Selecionada: Rádio CFM", name());
        a.findViewById(R.id.arrow_toggle).performClick();
        idle();
        assertTrue(a.findViewById(R.id.radio_layout).isShown());
        // The expanded list shows each station name in view order, with the check mark right after
        // the selected first station.
        assertEquals(Arrays.asList("Rádio CFM", "✓", "Rádio Saúde"), texts(a.findViewById(R.id.radio_recycler)));
    }

    @Test
    public void playShowsTheLoaderUntilTheStreamIsPreparedThenPauses() {
        play.performClick();
        // Straight after the tap, before any idling, the loader has replaced the play button.
        assertEquals(View.VISIBLE, loader.getVisibility());
        assertEquals(View.GONE, play.getVisibility());
        ShadowMediaPlayer p = started();
        assertEquals(STARTED, p.getState());
        assertEquals(DataSource.toDataSource(URL1), p.getDataSource());
        assertEquals(View.VISIBLE, play.getVisibility());
        assertTrue(shows(R.drawable.bt_sound_pause));
        // A second tap while playing releases the player (END state) and puts the play icon back.
        play.performClick();
        assertEquals(END, p.getState());
        assertTrue(shows(R.drawable.ic_play_dark));
    }

    @Test
    public void selectingAnotherStationSwitchesTheStreamAndStopsPlayback() {
        ShadowMediaPlayer first = playing();
        a.findViewById(R.id.arrow_toggle).performClick();
        idle();
        RecyclerView list = a.findViewById(R.id.radio_recycler);
        // Position 1 is the second station; tapping it must release the playing player, reset the
        // icon, rename the bar and collapse the list.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        assertEquals(END, first.getState());
        assertTrue(shows(R.drawable.ic_play_dark));
        assertEquals("Selecionada: Rádio Saúde", name());
        assertFalse(a.findViewById(R.id.radio_layout).isShown());
        // The next play opens the second stream, which proves the selection changed the data
        // source.
        assertEquals(DataSource.toDataSource(URL2), playing().getDataSource());
    }

    @Test
    public void failingStreamShowsThePlayIconAgain() {
        // The stream fails while preparing ...
        play.performClick();
        // Simulates a server-died error during preparation; the loader must hide and play must
        // show at once, with no idling.
        players.get(0).invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
        assertEquals(View.GONE, loader.getVisibility());
        assertTrue(shows(R.drawable.ic_play_dark));
        // ... or can't be opened at all.
        ShadowMediaPlayer.addException(DataSource.toDataSource(URL1), new IOException("404"));
        play.performClick();
        assertEquals(View.GONE, loader.getVisibility());
        assertEquals(View.VISIBLE, play.getVisibility());
        assertTrue(shows(R.drawable.ic_play_dark));
        // players.get(1) is the player built by the second tap; after the failure it must be
        // released.
        assertEquals(END, players.get(1).getState());
    }

    @Test
    public void aRotationAfterAFailedStreamShowsPlayNotTheLoader() {
        play.performClick();
        players.get(0).invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
        // Recreates right after the error, so the restored state must not bring the loader back.
        NewsActivity b = controller.recreate().get();
        idle();
        assertEquals(View.GONE, b.findViewById(R.id.progress_radio).getVisibility());
        assertEquals(View.VISIBLE, b.findViewById(R.id.icon_play).getVisibility());
    }

    @Test
    public void playWithACategorySelectedDoesNotThrow() {
        clickDrawer(a, "Esportes");
        // With a category feed selected, play must still reach the loading state without an
        // exception.
        play.performClick();
        assertEquals(View.VISIBLE, loader.getVisibility());
    }
}
