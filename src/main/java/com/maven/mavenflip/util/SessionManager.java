/*
 * Stores the logged-in user's fields and a login flag in private preferences. It caches one User
 * per instance, so getUserDetails reads the preferences only once between a login and a logout.
 */
package com.maven.mavenflip.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.maven.mavenflip.model.User;
import com.maven.noticias.NewsActivity;

/**
 * A sessão do usuário nas SharedPreferences. getUserDetails devolve sempre o mesmo User desta
 * instância (com campos null quando deslogado).
 */
public class SessionManager {
    private static final String KEY_LOGIN = "IsLoggedIn";
    private final SharedPreferences pref;
    /**
     * The cache is per instance: a logout through another SessionManager clears the shared
     * preferences but not this instance's User.
     */
    private User usuario;

    public SessionManager(Context context) {
        pref = context.getSharedPreferences("MavenFlipSession", Context.MODE_PRIVATE);
    }

    public void createLoginSession(User user) {
        pref.edit()
                .putBoolean(KEY_LOGIN, true)
                .putString("name", user.getName())
                .putString("email", user.getEmail())
                .putString("token", user.getToken())
                .putString("type", user.getType())
                .putString("avatar", user.getAvatar())
                .apply();
        // Caches the passed object, so getUserDetails returns it without waiting for apply to
        // write the preferences.
        usuario = user;
    }

    public boolean isLoggedIn() {
        return pref.getBoolean(KEY_LOGIN, false);
    }

    public User getUserDetails() {
        if (usuario == null) {
            usuario = new User(pref.getString("name", null), pref.getString("email", null),
                    pref.getString("token", null), pref.getString("type", null), pref.getString("avatar", null));
        }
        return usuario;
    }

    /** Apaga a sessão; a NewsActivity recebe o usuário vazio no seu campo user. */
    public void logoutUser(Activity activity) {
        pref.edit().clear().apply();
        // Dropping the cache makes the next getUserDetails rebuild from the cleared preferences,
        // which gives a User whose fields are all null.
        usuario = null;
        if (activity instanceof NewsActivity) {
            ((NewsActivity) activity).user = getUserDetails();
        }
    }
}
