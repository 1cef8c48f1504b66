/*
 * Checks, under Robolectric against the stub WebService, how NewsActivity opens, blocks, stars and
 * plays articles. tap writes the tipobloqueio label to the shared repository, logs out and
 * optionally logs in, launches and taps a feed row. result turns that tap into either the started
 * page's url extra or the text of the dialog that refused it. Each test ends with
 * WebService.reset, so stub changes such as failing stay inside one test.
 */
package com.maven.noticias;

import static com.maven.noticias.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import br.com.maven.cfm.R;
import com.maven.mavenflip.MavenFlipApp;
import com.maven.mavenflip.db.Repository;
import com.maven.mavenflip.model.User;
import com.maven.mavenflip.util.SessionManager;
import com.maven.noticias.model.Labels;
import java.util.Arrays;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import stub.WebService;

/** Jobs 3, 4 and 21: favourites, opening an article behind canOpenNews, video articles. */
@RunWith(RobolectricTestRunner.class)
public class ArticlesTest {
    /**
     * An article's page is this base plus its id, so article 102 opens at PAGE + 102.
     */
    private static final String PAGE = WebService.BASE + "article/";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Labels are written and read marks checked through this repository, the same one the launched
     * activity reads.
     */
    private final Repository db = ((MavenFlipApp) app).getDatasourceWrite();

    @BeforeClass
    public static void server() {
        start();
    }

    @After
    public void reset() {
        WebService.reset();
    }

    /** Launches under that tipobloqueio, logged in with that user type (null: logged out), taps the home row of article id. */
    private NewsActivity tap(String mode, String type, int id) {
        db.setLabels(Arrays.asList(new Labels("tipobloqueio", mode)));
        SessionManager session = new SessionManager(app);
        // Logging out first keeps one call's login from carrying into the next call within the
        // same test.
        session.logoutUser(null);
        if (type != null) session.createLoginSession(new User("Maria", "m@x.br", "tok", type, null));
        NewsActivity a = launch();
        // Drops the intents started during launch, so the next started activity is the one the tap
        // caused.
        shadowOf(a).clearNextStartedActivities();
        // Position is id minus 101, so article 101 is row 0 and 102 is row 1; the launched feed
        // must list them in that order.
        feed(a).findViewHolderForAdapterPosition(id - 101).itemView.performClick();
        idle();
        return a;
    }

    /** The page the tap opened, or the message of the dialog it showed. */
    private String result(String mode, String type, int id) {
        // Clearing old dialogs makes the latest dialog the one this tap showed.
        ShadowDialog.reset();
        Intent next = shadowOf(tap(mode, type, id)).getNextStartedActivity();
        // No started activity means the tap was refused, and the dialog then holds the reason.
        if (next != null) return next.getStringExtra("url");
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void openingAnArticleFollowsTheBlockingMode() {
        String login = app.getString(R.string.must_login), subscribe = app.getString(R.string.must_subscribe);
        assertEquals(PAGE + 102, result("n", null, 102));
        // Only the opened article is marked read; 101 was never opened.
        assertTrue(db.isNewsRead(102));
        assertFalse(db.isNewsRead(101));
        // Under t a logged-out tap asks to log in, while any LEITOR login is enough.
        assertEquals(login, result("t", null, 101));
        assertEquals(PAGE + 101, result("t", "LEITOR", 101));
        // Under e article 102 needs an ASSINANTE login, even over LEITOR, yet 101 opens logged
        // out, so this mode also depends on the article.
        assertEquals(subscribe, result("e", null, 102));
        assertEquals(subscribe, result("e", "LEITOR", 102));
        assertEquals(PAGE + 102, result("e", "ASSINANTE", 102));
        assertEquals(PAGE + 101, result("e", null, 101));
    }

    @Test
    public void mustLoginDialogOffersTheLogin() {
        NewsActivity a = tap("t", null, 101);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The login dialog is found by its layout id used as the fragment tag.
        assertNotNull(a.getFragmentManager().findFragmentByTag(String.valueOf(R.layout.fragment_login_splash)));
    }

    @Test
    public void favouriteArticleShowsUnderFavoritos() {
        NewsActivity a = launch();
        // Stars the second row through its favourite button.
        feed(a).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.news_fav).performClick();
        clickDrawer(a, "Favoritos");
        // Favoritos loads later, so the test waits until it lists exactly the starred article.
        idleUntil(() -> titles(a).size() == 1);
        assertEquals("Reajuste da tabela de honorários é anunciado", titles(a).get(0));
    }

    @Test
    public void videoOpensThePlayerAndTheReturnReloadsAnEmptyFeed() {
        WebService.data.failing = true;
        app.getSharedPreferences("MavenFlipGPS", 0).edit().putBoolean("gps_chamado", true).commit();
        NewsActivity a = Robolectric.buildActivity(NewsActivity.class).setup().get();
        // With the server failing the feed ends on its empty view and never gets an adapter.
        idleUntil(() -> a.findViewById(R.id.news_empty).isShown());
        assertNull(feed(a).getAdapter());
        // From here the stub answers again, which both the search and the reload after the player
        // need.
        WebService.data.failing = false;
        // The feed is empty, so the video comes from the search suggestions.
        a.findViewById(R.id.pesquisar).performClick();
        ((TextView) a.findViewById(R.id.etPesquisa)).setText("Corrida");
        idleUntil(() -> a.findViewById(R.id.recycler_prediction).isShown());
        idle();
        ((RecyclerView) a.findViewById(R.id.recycler_prediction)).findViewHolderForAdapterPosition(0).itemView.performClick();
        IntentForResult player = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(NewsActivity.INTENT_YOUTUBE_PLAYER, player.requestCode);
        assertEquals("https://www.youtube.com/watch?v=abc123", player.intent.getDataString());
        // Returning RESULT_OK from the player reloads the feed, which now fills because the server
        // works.
        shadowOf(a).receiveResult(player.intent, Activity.RESULT_OK, null);
        idleUntil(() -> titles(a).size() > 3);
        // The newest article comes first.
        assertEquals("CFM debate nova resolução sobre telemedicina", titles(a).get(0));
    }
}
