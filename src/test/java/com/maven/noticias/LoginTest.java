/*
 * Checks login, logout, the must-login path and the avatar upload against the stub WebService.
 * Login dialogs are platform fragments tagged with the string form of their layout id; dialog
 * commits pending transactions before looking one up, and login fills its fields, taps its button
 * and lets the request finish. pick taps a picture view, checks the picker intent and answers it
 * with a small JPEG file. After each test the static login user and the stub are reset.
 */
package com.maven.noticias;

import static com.maven.noticias.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import br.com.maven.cfm.R;
import com.maven.mavenflip.model.User;
import com.maven.mavenflip.util.SessionManager;
import com.maven.noticias.model.Labels;
import com.maven.noticias.model.News;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.List;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stub.WebService;

/** Jobs 10 and 11: login, logout and the user's avatar. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * The drawer opens NEW, while the must-login dialog's positive button opens SPLASH.
     */
    private static final int NEW = R.layout.fragment_login_new, SPLASH = R.layout.fragment_login_splash;

    @BeforeClass
    public static void server() {
        start();
    }

    @After
    public void forget() {
        // App's login user is set through a static call and would otherwise carry into the next
        // test.
        App.setLoginUser(null);
        WebService.reset();
    }

    private static Fragment dialog(NewsActivity a, int layout) {
        // Commits pending fragment transactions so a dialog just shown or dismissed is seen as it
        // is now.
        a.getFragmentManager().executePendingTransactions();
        return a.getFragmentManager().findFragmentByTag(String.valueOf(layout));
    }

    /** Fills the login dialog shown under that tag and taps its button. */
    private static View login(NewsActivity a, int layout, String user, String password) {
        View v = dialog(a, layout).getView();
        ((EditText) v.findViewById(R.id.login_user)).setText(user);
        ((EditText) v.findViewById(R.id.login_password)).setText(password);
        v.findViewById(R.id.login_button).performClick();
        // Runs the queued login request and its answer before the caller checks the result.
        idle();
        return v;
    }

    private static String text(NewsActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void rightLoginShowsGreetingAndLogoutBringsBackLogin() {
        NewsActivity a = launch();
        // Logged out, the logout row reads Login.
        assertEquals("Login", text(a, R.id.it_logout));
        a.findViewById(R.id.log_container).performClick();
        login(a, NEW, "assinante", "senha123");
        // A good login dismisses the dialog.
        assertNull(dialog(a, NEW));
        assertEquals("Olá, Maria Souza", text(a, R.id.ola_usuario));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ola_usuario).getVisibility());
        assertEquals("Logout", text(a, R.id.it_logout));
        User u = new SessionManager(a).getUserDetails();
        // The session keeps email, token and type from the server's answer.
        assertEquals("maria@exemplo.com.br tok-assinante ASSINANTE", u.getEmail() + " " + u.getToken() + " " + u.getType());
        assertEquals("Maria Souza", a.user.getName());
        assertEquals("Maria Souza", App.getLoginUser().getNome());

        // Tapping again while logged in logs out instead of opening the dialog.
        a.findViewById(R.id.log_container).performClick();
        idle();
        assertEquals("Login", text(a, R.id.it_logout));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.ola_usuario).getVisibility());
        assertFalse(a.session.isLoggedIn());
        assertNull(App.getLoginUser());
        // Logout also writes FALSE under LOGIN in the config store.
        assertEquals("FALSE", App.getDatasourceReadonly().getConfig("LOGIN"));
        a.findViewById(R.id.log_container).performClick();
        // Logged out again, the same tap opens the dialog once more.
        assertNotNull(dialog(a, NEW));
    }

    @Test
    public void wrongPasswordKeepsTheDialogWithTheServersMessage() {
        NewsActivity a = launch();
        a.findViewById(R.id.log_container).performClick();
        View v = login(a, NEW, "assinante", "errada");
        // A wrong password keeps the dialog open and shows the server's own message text.
        assertNotNull(dialog(a, NEW));
        assertEquals("Usuário ou senha inválidos", ((TextView) v.findViewById(R.id.login_message)).getText().toString());
        assertEquals("Login", text(a, R.id.it_logout));
        assertFalse(a.session.isLoggedIn());
    }

    @Test
    public void blockedArticleOpensAfterLoginFromTheMustLoginDialog() {
        // Adds tipobloqueio t to the stored labels before launch, so opening articles needs a
        // login.
        List<Labels> labels = App.getDatasourceReadonly().getAllLabels();
        labels.add(new Labels("tipobloqueio", "t"));
        App.getDatasourceReadonly().setLabels(labels);
        NewsActivity a = launch();
        // Logged out, canOpenNews refuses a blank article and shows the must-login dialog.
        assertFalse(a.canOpenNews(new News()));
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button opened the SPLASH dialog, which logs in here as the LEITOR account.
        login(a, SPLASH, "leitor", "senha456");
        assertNull(dialog(a, SPLASH));
        assertEquals("Olá, João Lima", text(a, R.id.ola_usuario));
        // After that login the same blank article is allowed.
        assertTrue(a.canOpenNews(new News()));
    }

    /** Taps that picture and picks a small JPEG from the picker. */
    private static void pick(NewsActivity a, int picture) throws Exception {
        a.findViewById(picture).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // A real 4x4 JPEG in the cache directory gives the activity a readable file URI as the
        // picked result.
        File f = new File(a.getCacheDir(), "foto.jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
    }

    @Test
    public void anUploadAnsweredWithAnErrorStatusChangesNothing() throws Exception {
        NewsActivity a = launch();
        WebService.data.failing = true;
        pick(a, R.id.clickable);
        // Nothing signals the refused upload, so the test waits one wall-clock second before
        // checking.
        long fim = System.currentTimeMillis() + 1000;
        idleUntil(() -> System.currentTimeMillis() > fim);
        // The avatar stays unset after the error status.
        assertNull(a.session.getUserDetails().getAvatar());
    }

    @Test
    public void pickedImageIsUploadedAndBecomesTheAvatar() throws Exception {
        NewsActivity a = launch();
        // Logged out, the server refuses the upload for its token.
        pick(a, R.id.clickable);
        // The refusal shows up as a toast with the server's text.
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Token inválido", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.log_container).performClick();
        login(a, NEW, "leitor", "senha456");
        // Logged in now, this pick starts from the user_pic view rather than the clickable one.
        pick(a, R.id.user_pic);
        idleUntil(() -> a.session.getUserDetails().getAvatar() != null);
        String url = a.session.getUserDetails().getAvatar();
        // The session's avatar is the URL the stub stored for user 1, and it serves a non-empty
        // file.
        assertEquals(WebService.data.users.get(1).avatar, url);
        assertTrue(new URL(url).openStream().readAllBytes().length > 0);

        // The next login brings the avatar, which the user bar loads.
        a.findViewById(R.id.log_container).performClick();
        // The first tap logged out; this one opens the login dialog again.
        a.findViewById(R.id.log_container).performClick();
        login(a, NEW, "leitor", "senha456");
        // Glide keeps its request as a tag on the target view, and its string names the model URL
        // being loaded.
        Object request = a.findViewById(R.id.user_pic).getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        assertTrue(String.valueOf(request), String.valueOf(request).contains("[model=" + url + ","));
    }
}
