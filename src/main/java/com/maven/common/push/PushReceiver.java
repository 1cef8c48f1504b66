package com.maven.common.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.maven.mavenflip.MavenFlipApp;

/**
 * Recebe o push (com.google.android.c2dm.intent.RECEIVE): a URL do extra "url" fica pendente no
 * app e as activities registradas são avisadas.
 */
public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String url = intent.getStringExtra("url");
        Log.d("PushReceiver", "url: " + url);
        if (url == null || url.isEmpty()) return;
        ((MavenFlipApp) context.getApplicationContext()).openUrlFromPush = url;
        PushGCMUtil.notifyListeners();
    }
}
