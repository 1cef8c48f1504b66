package com.maven.mavenflip.view.activity;

import androidx.appcompat.app.AppCompatActivity;

import com.maven.mavenflip.MavenFlipApp;

/**
 * Base das activities: acesso ao app e tratamento da URL recebida por push.
 */
public abstract class UtilActivity extends AppCompatActivity {

    public MavenFlipApp getApp() {
        return (MavenFlipApp) getApplication();
    }

    /** Abre a URL pendente em MavenFlipApp.openUrlFromPush, se houver. */
    public abstract void tratarOpenPush();
}
