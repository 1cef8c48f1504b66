/*
 * Keeps one static instance of the application, and reads whether login is on from the stored
 * "LOGIN" config. At startup it fetches the labels from the webservice on a worker thread while
 * the main thread waits, then stores them in the Repository. The static methods share the
 * inherited loginUser and give the same Repository to code that has no Context.
 * getDatasourceReadonly only works after onCreate has set instance.
 */
package com.maven.noticias;

import android.util.Log;

import com.maven.mavenflip.MavenFlipApp;
import com.maven.mavenflip.db.Repository;
import com.maven.mavenflip.model.LoginUser;
import com.maven.noticias.model.Labels;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import retrofit.Response;

public class App extends MavenFlipApp {
    /**
     * Set in onCreate. Until then getDatasourceReadonly throws NullPointerException.
     */
    private static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Only the exact, case-sensitive string "TRUE" turns login on.
        isLogin = getDatasourceWrite().getConfig("LOGIN").equals("TRUE");
        carregarLabels();
    }

    /**
     * Busca os labels numa thread (nada de rede na main thread) e espera por ela, para que
     * NewsActivity já os encontre no Repository. Se falhar, ficam os labels já salvos.
     */
    private void carregarLabels() {
        // Carries the result from the worker thread to this thread, so a value set before the join
        // returns is seen here.
        final AtomicReference<List<Labels>> labels = new AtomicReference<>();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Response<List<Labels>> response = getService(0, App.this).labels(API_KEY).execute();
                    if (response.isSuccess() && response.body() != null) {
                        labels.set(response.body());
                    } else {
                        Log.d("App", "labels: resposta " + response.code());
                    }
                } catch (Exception e) {
                    Log.d("App", "labels: " + e);
                }
            }
        });
        thread.start();
        try {
            // Waits at most 10000 ms. A slower request leaves the reference null here, so the
            // saved labels stay, and a late result is set where no one reads it.
            thread.join(10000);
        } catch (InterruptedException e) {
            Log.d("App", "labels interrompido");
        }
        if (labels.get() != null) {
            getDatasourceWrite().setLabels(labels.get());
            // Marked initialized only when fresh labels were stored.
            setInitialized(true);
        } else {
            Log.d("App", "labels: mantendo os salvos");
        }
    }

    public static LoginUser getLoginUser() {
        return loginUser;
    }

    public static void setLoginUser(LoginUser user) {
        loginUser = user;
    }

    /**
     * Hands back the writable Repository; nothing here limits it to reads.
     */
    public static Repository getDatasourceReadonly() {
        return instance.getDatasourceWrite();
    }
}
