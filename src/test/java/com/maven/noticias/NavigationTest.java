/*
 * Drives NewsActivity under Robolectric against the WebService that is started once per class. It
 * checks the first screen, switching categories from the drawer, selection surviving recreation,
 * and back handling while the drawer is open. Each test calls launch(), which waits until the
 * feed, the drawer and the tag bar are filled, then taps drawer rows with clickDrawer. Results
 * arrive asynchronously and only appear after looper steps, so tests poll with idleUntil.
 */
package com.maven.noticias;

import static com.maven.noticias.TestSupport.*;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.View;
import androidx.drawerlayout.widget.DrawerLayout;
import br.com.maven.cfm.R;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 1, 2 and 20: start, drawer categories, rotation and back. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    /**
     * Runs before Robolectric creates the Application, so the webservice is already up when the
     * app first starts.
     */
    @BeforeClass
    public static void server() {
        start();
    }

    /**
     * Reads every item of the activity's drawer adapter by index, so rows scrolled off screen are
     * counted too; used to compare the menu before and after recreation.
     */
    private static List<String> drawerNames(NewsActivity a) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < a.getAdapter().getItemCount(); i++) names.add(a.getAdapter().getItem(i).getName());
        return names;
    }

    @Test
    public void startsWithLabelsHomeFeedAndDrawerMenu() {
        NewsActivity a = launch();
        assertTrue(a.getApp().isSearchAvailable());
        assertEquals(View.VISIBLE, a.findViewById(R.id.pesquisar).getVisibility());
        assertEquals("CFM debate nova resolução sobre telemedicina", titles(a).get(0));
        assertEquals(Arrays.asList("Favoritos", "Edição digital", "Home", "Política", "Economia", "Esportes",
                "Minha Região", "Parceiros", "WhatsApp", "Fale por e-mail", "Blog", "Institucional"), drawerNames(a));
    }

    @Test
    public void categoryShowsItsArticlesAndHomeComesBack() {
        NewsActivity a = launch();
        clickDrawer(a, "Esportes");
        // The category feed loads asynchronously, so the test waits for exactly four titles before
        // checking their order.
        idleUntil(() -> titles(a).size() == 4);
        assertEquals(Arrays.asList("Corrida dos médicos reúne dois mil atletas", "Futebol dos médicos vence torneio nacional",
                "Maratona terá posto de atendimento do CRM", "Equipe olímpica terá apoio de médicos brasileiros"), titles(a));
        // getSelectedId reports the id of the chosen drawer item, which is 12 after tapping
        // Esportes.
        assertEquals(12, a.getSelectedId());
        clickDrawer(a, "Home");
        // Home has more than the four Esportes titles, so a size above 4 shows that the Home feed
        // has replaced the category.
        idleUntil(() -> titles(a).size() > 4);
        assertEquals(NewsActivity.TAG_HOME, a.getSelectedId());
    }

    @Test
    public void recreateKeepsSelectionAndDrawerItems() {
        NewsActivity a = launch();
        clickDrawer(a, "Economia");
        idleUntil(() -> titles(a).size() == 5);
        List<String> economia = titles(a), before = drawerNames(a);
        // recreate() destroys the activity and builds a new one from its saved state, as a
        // rotation does; b is the new instance.
        NewsActivity b = controller.recreate().get();
        // The feed shows the restored category, not Home.
        idleUntil(() -> titles(b).equals(economia));
        assertNotSame(a, b);
        // Both the activity and its drawer adapter must keep id 11, the one selected through
        // Economia.
        assertEquals(11, b.getSelectedId());
        assertEquals(11, b.getAdapter().getItemSelectedId());
        assertEquals(before, drawerNames(b));
    }

    @Test
    public void backClosesTheDrawerBeforeLeaving() {
        NewsActivity a = launch();
        DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
        // Opens the drawer without animation, so it is fully open before back is pressed.
        drawer.openDrawer(Gravity.LEFT, false);
        idle();
        a.onBackPressed();
        // Only a draw target is needed; nothing in the bitmap is inspected, so its 8 by 8 size
        // does not matter.
        Canvas canvas = new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        // The drawer slides while it is drawn (computeScroll).
        idleUntil(() -> {
            a.getWindow().getDecorView().draw(canvas);
            return !drawer.isDrawerOpen(Gravity.LEFT);
        });
        // When back only closes the drawer, the activity must not finish.
        assertFalse(a.isFinishing());
    }
}
