/*
 * Shows the login dialog: the button checks that both fields are filled, disables itself and posts
 * the username and password to the webservice login call. A map with a token becomes a User stored
 * through SessionManager, the static login user, the app's isLogin flag and the LOGIN config
 * entry. If the host is a NewsActivity, it then refreshes its user bar. A message or a failure is
 * shown in the dialog instead.
 */
package com.maven.mavenflip.view.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import br.com.maven.cfm.R;

import com.maven.mavenflip.MavenFlipApp;
import com.maven.mavenflip.model.LoginUser;
import com.maven.mavenflip.model.User;
import com.maven.mavenflip.util.SessionManager;
import com.maven.noticias.App;
import com.maven.noticias.NewsActivity;

import java.util.Map;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Login pelo webservice. A resposta é um mapa com os dados do usuário ("token") ou "message".
 */
public class LoginDialogNew extends DialogFragment {
    private TextView mensagem;
    private Button botao;

    /**
     * The framework re-creates fragments through this public no-argument constructor, so it must
     * stay.
     */
    public LoginDialogNew() {
    }

    /** mensagem: texto inicial mostrado no diálogo ("" para nenhum). */
    public LoginDialogNew(Context ctx, String mensagem) {
        Bundle args = new Bundle();
        // Kept in the arguments so the message survives the dialog being re-created.
        args.putString("mensagem", mensagem);
        setArguments(args);
    }

    /**
     * Subclasses may swap the layout, which must still contain the four ids looked up in
     * onCreateView.
     */
    protected int getLayout() {
        return R.layout.fragment_login_new;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayout(), container, false);
        final EditText usuario = view.findViewById(R.id.login_user);
        final EditText senha = view.findViewById(R.id.login_password);
        mensagem = view.findViewById(R.id.login_message);
        botao = view.findViewById(R.id.login_button);
        if (getArguments() != null) {
            mensagem.setText(getArguments().getString("mensagem", ""));
        }
        botao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The username is trimmed; the password is sent as typed.
                entrar(usuario.getText().toString().trim(), senha.getText().toString());
            }
        });
        return view;
    }

    private void entrar(final String username, String password) {
        if (username.isEmpty() || password.isEmpty()) {
            mensagem.setText("Informe usuário e senha.");
            return;
        }
        final Activity activity = getActivity();
        // Blocks repeat taps while the request is in flight; both callbacks enable the button
        // again.
        botao.setEnabled(false);
        MavenFlipApp.getService(0, activity).login(MavenFlipApp.API_KEY, username, password).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Response<Object> response, Retrofit retrofit) {
                botao.setEnabled(true);
                if (!(response.body() instanceof Map)) {
                    mensagem.setText("Não foi possível entrar. Tente novamente.");
                    return;
                }
                Map m = (Map) response.body();
                // token wins over message; a map with neither leaves the dialog unchanged apart
                // from the re-enabled button.
                if (m.containsKey("token")) {
                    logado(activity, m, username);
                } else if (m.containsKey("message")) {
                    mensagem.setText(String.valueOf(m.get("message")));
                }
            }

            @Override
            public void onFailure(Throwable t) {
                Log.d("LoginDialog", "login: " + t);
                botao.setEnabled(true);
                mensagem.setText("Não foi possível entrar. Verifique sua conexão.");
            }
        });
    }

    private void logado(Activity activity, Map m, String username) {
        String nome = texto(m, "name");
        User user = new User(nome, texto(m, "email"), texto(m, "token"), texto(m, "type"), texto(m, "avatar"));
        NewsActivity news = activity instanceof NewsActivity ? (NewsActivity) activity : null;
        // Reusing the activity's own SessionManager puts the new user in that instance's cache,
        // which news.user then reads back.
        SessionManager session = news != null && news.session != null ? news.session : new SessionManager(activity);
        session.createLoginSession(user);
        App.setLoginUser(new LoginUser(true, nome, username));
        ((MavenFlipApp) activity.getApplicationContext()).isLogin = true;
        App.getDatasourceReadonly().setConfig("LOGIN", "TRUE");
        if (news != null) {
            news.user = session.getUserDetails();
            news.setLogAction();
            news.setUserBar();
        }
        // dismissAllowingStateLoss avoids an exception when the response arrives after the host
        // activity has saved its state.
        dismissAllowingStateLoss();
    }

    private static String texto(Map m, String key) {
        Object o = m.get(key);
        // Returns null for a missing key and toString otherwise; Gson numbers come through as
        // Double text, so a numeric 5 becomes "5.0".
        return o == null ? null : o.toString();
    }
}
