/*
 * Checks the drawer's link rows, the digital edition, the new-articles banner and pushed URLs on a
 * launched NewsActivity. started takes the next intent the activity started; web builds the
 * activity that intent names and returns the WebView it shows; pages drains every started intent
 * and keeps the url extras of WebViewActivity ones. Menu items and articles are added to the
 * stub's data before the step that reads them, and WebService.reset clears them after each test.
 */
package com.maven.noticias;

import static android.os.Looper.getMainLooper;
import static com.maven.noticias.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import br.com.maven.cfm.R;
import com.maven.mavenflip.model.User;
import com.maven.mavenflip.util.SessionManager;
import com.maven.mavenflip.view.activity.NewsStandActivity;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stub.WebService;

/** Jobs 14 to 17: drawer links, digital edition, new-articles banner, pushed URLs. */
@RunWith(RobolectricTestRunner.class)
public class LinksTest {
    Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() {
        start();
    }

    @After
    public void clean() {
        WebService.reset();
    }

    static Intent started(NewsActivity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /** The WebView that an activity started from this intent shows. */
    static WebView web(Class<? extends Activity> c, Intent i) {
        // The WebView is taken as the first child of the content root of the freshly set-up
        // activity.
        return (WebView) ((ViewGroup) Robolectric.buildActivity(c, i).setup().get().findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The urls of the WebViewActivity pages started since the last call. */
    static List<String> pages(NewsActivity a) {
        List<String> urls = new ArrayList<>();
        // Each started call removes one intent from the queue, so a later call of pages only sees
        // newer starts.
        for (Intent i; (i = started(a)) != null; ) {
            // Intents without a component, such as implicit ones, are skipped.
            if (i.getComponent() != null && i.getComponent().getClassName().equals(WebViewActivity.class.getName())) urls.add(i.getStringExtra("url"));
        }
        return urls;
    }

    @Test
    public void linkRowsOpenTheirPageWithTheTokenOrAnEmail() {
        // Logged in as ASSINANTE, so the page can receive the user's name and token.
        new SessionManager(app).createLoginSession(new User("Maria Souza", "maria@exemplo.com.br", "tok-assinante", "ASSINANTE", null));
        NewsActivity a = launch();
        clickDrawer(a, "Fale por e-mail");
        Intent mail = started(a);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The e-mail row starts a SENDTO intent rather than a page.
        assertEquals("mailto:contato@cfm.org.br", mail.getDataString());
        clickDrawer(a, "Parceiros");
        Intent page = started(a);
        assertEquals("Maria Souza", page.getStringExtra("access-name"));
        WebView w = web(WebViewActivity.class, page);
        assertEquals(WebService.BASE + "page/parceiros", shadowOf(w).getLastLoadedUrl());
        // The token travels as an access-token header on the load, while the name travels as an
        // intent extra.
        assertEquals("tok-assinante", shadowOf(w).getLastAdditionalHttpHeaders().get("access-token"));
    }

    @Test
    public void digitalEditionAndRow653OpenTheNewsStand() {
        // Adds menu row 653 to the stub before launch so the drawer receives it.
        WebService.MenuItem m = new WebService.MenuItem();
        m.id = 653;
        m.name = "Revista";
        m.appVertical = "S";
        m.type = "C";
        WebService.data.menu.add(m);
        NewsActivity a = launch();
        // Waits until the drawer's adapter lists more than 12 items, so the added row is there to
        // click.
        idleUntil(() -> a.getAdapter().getItemCount() > 12);
        clickDrawer(a, "Edição digital");
        Intent edition = started(a);
        assertEquals(a.getString(R.string.urlEdicaoDigital), shadowOf(web(NewsStandActivity.class, edition)).getLastLoadedUrl());
        clickDrawer(a, "Revista");
        // Row 653 also goes to NewsStandActivity, checked here only by class name.
        assertEquals(NewsStandActivity.class.getName(), started(a).getComponent().getClassName());
    }

    @Test
    public void newerArticleShowsTheBannerAndATapPutsItOnTop() {
        NewsActivity a = launch();
        WebService.Article n = new WebService.Article();
        n.id = 115;
        n.tag = 10;
        // Dated later than the feed's head, so it should become the first article.
        n.date = "2024-05-15 07:00";
        n.title = "Nova diretriz para atendimento de urgência";
        WebService.data.articles.add(n);
        TextView banner = a.findViewById(R.id.news_notification);
        // NotificationUtil asks every 60 s.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(61));
        // A translationY of 50 is where the banner sits once shown with its count; after the tap
        // it moves back to a negative offset.
        idleUntil(() -> banner.getTranslationY() == 50);
        assertEquals("1 nova notícia", banner.getText().toString());
        banner.performClick();
        // The tap reloads the feed with the new article first and the former head second.
        idleUntil(() -> titles(a).get(0).equals(n.title));
        assertEquals("CFM debate nova resolução sobre telemedicina", titles(a).get(1));
        assertTrue(banner.getTranslationY() < 0);
    }

    @Test
    public void pushedUrlOpensAtStartAndWhileTheAppRuns() {
        String first = WebService.BASE + "article/105", second = WebService.BASE + "article/106";
        // The broadcast goes out before the activity exists, so its URL must wait for the launch.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("url", first);
        app.sendBroadcast(push);
        idle();
        NewsActivity a = launch();
        // The URL pushed before launch is opened once, when the activity starts.
        assertEquals(Arrays.asList(first), pages(a));
        app.sendBroadcast(push.putExtra("url", second));
        idle();
        // While running, a second push opens only its own URL and the first is not reopened.
        assertEquals(Arrays.asList(second), pages(a));
    }
}
