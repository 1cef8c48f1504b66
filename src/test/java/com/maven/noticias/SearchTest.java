/*
 * Drives the search feature of NewsActivity: live suggestions while typing, submitting a search,
 * the error path, voice input, and the label that enables the search icon. open() launches, taps
 * the search icon and keeps the field and the suggestion list for the tests to use. submit() sends
 * the IME search action and idles. Some tests reverse or break the webservice data, so @After
 * resets it.
 */
package com.maven.noticias;

import static com.maven.noticias.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;
import br.com.maven.cfm.R;
import com.maven.mavenflip.MavenFlipApp;
import com.maven.noticias.model.Labels;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;
import stub.WebService;

/** Jobs 5, 6 and 7: search suggestions, search results and voice search. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private NewsActivity a;
    private EditText field;
    private RecyclerView predictions;

    @BeforeClass
    public static void server() {
        start();
    }

    @After
    public void reset() {
        WebService.reset();
    }

    /** Launches and opens the searcher with the search icon. */
    private void open() {
        a = launch();
        a.findViewById(R.id.pesquisar).performClick();
        field = a.findViewById(R.id.etPesquisa);
        predictions = a.findViewById(R.id.recycler_prediction);
    }

    private void submit(String text) {
        // setText alone does not search; the IME_ACTION_SEARCH editor action sends the query, as
        // the keyboard's search key would.
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
    }

    @Test
    public void fiveCharactersShowSuggestionsAndOneOpensItsArticle() {
        open();
        // Five characters bring up suggestions; dropping to four must hide the list again.
        field.setText("gaúch");
        // Suggestions come from the webservice, so visibility is polled.
        idleUntil(predictions::isShown);
        assertEquals(Arrays.asList("Futebol dos médicos vence torneio nacional", "Maratona terá posto de atendimento do CRM"), texts(predictions));
        field.setText("gaúc");
        idle();
        assertEquals(View.GONE, predictions.getVisibility());
        field.setText("gaúch");
        idleUntil(predictions::isShown);
        // Tapping the first suggestion starts an activity with that article's url extra and
        // empties the field.
        predictions.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(WebService.BASE + "article/106", shadowOf(a).getNextStartedActivity().getStringExtra("url"));
        assertEquals("", field.getText().toString());
    }

    @Test
    public void submitShowsSortedResultsUntilACategoryIsChosen() {
        // The webservice gives the results in its data's order; the app sorts them.
        Collections.reverse(WebService.data.articles);
        open();
        submit("médicos");
        // Three results match, and they must appear in the same order whatever the order of the
        // served data.
        idleUntil(() -> titles(a).size() == 3);
        assertEquals(Arrays.asList("Corrida dos médicos reúne dois mil atletas", "Futebol dos médicos vence torneio nacional",
                "Equipe olímpica terá apoio de médicos brasileiros"), titles(a));
        // The content root still has a single child: the results appear without another view being
        // added there.
        assertEquals(1, ((ViewGroup) a.findViewById(android.R.id.content)).getChildCount());
        // Choosing a category replaces the results with that category's five articles.
        clickDrawer(a, "Economia");
        idleUntil(() -> titles(a).size() == 5);
        assertEquals("Reajuste da tabela de honorários é anunciado", titles(a).get(0));
    }

    @Test
    public void failingWebserviceShowsSearchError() {
        open();
        // Set after open(), so the launch succeeds and only the search request fails.
        WebService.data.failing = true;
        submit("médicos");
        assertEquals(a.getString(R.string.search_error), ShadowToast.getTextOfLatestToast());
        // The error shows a toast only; nothing is added to the content root.
        assertEquals(1, ((ViewGroup) a.findViewById(android.R.id.content)).getChildCount());
    }

    @Test
    public void voiceResultFillsTheFieldWithoutSearching() {
        open();
        a.findViewById(R.id.voice_search).performClick();
        IntentForResult voice = shadowOf(a).getNextStartedActivityForResult();
        // The voice button starts speech recognition with request code INTENT_VOICE_SEARCH.
        assertEquals(NewsActivity.INTENT_VOICE_SEARCH, voice.requestCode);
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, voice.intent.getAction());
        // Returns two candidates; only the first fills the field.
        shadowOf(a).receiveResult(voice.intent, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("honorários", "ora rios"))));
        idle();
        assertEquals("honorários", field.getText().toString());
        // The feed still starts with the Home article, so no search was run.
        assertEquals("CFM debate nova resolução sobre telemedicina", titles(a).get(0));
    }

    @Test
    public void searchIconNeedsPermiteBusca() {
        ((MavenFlipApp) RuntimeEnvironment.getApplication()).getDatasourceWrite()
                .setLabels(Arrays.asList(new Labels("tipobloqueio", "e"), new Labels("PermiteBusca", "N")));
        // Labels are written to storage before launch; with PermiteBusca set to N, the icon is
        // INVISIBLE.
        assertEquals(View.INVISIBLE, launch().findViewById(R.id.pesquisar).getVisibility());
    }
}
