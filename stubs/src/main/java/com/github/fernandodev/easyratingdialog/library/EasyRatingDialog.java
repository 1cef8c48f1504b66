package com.github.fernandodev.easyratingdialog.library;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Small replacement for the EasyRatingDialog library, which isn't served: only rateNow(), which
 * opens the app's store page (the market app, else the Play Store web page).
 */
public class EasyRatingDialog {
    private final Context context;

    public EasyRatingDialog(Context context) {
        this.context = context;
    }

    public void rateNow() {
        String id = context.getPackageName();
        try {
            open("market://details?id=" + id);
        } catch (ActivityNotFoundException e) {
            open("https://play.google.com/store/apps/details?id=" + id);
        }
    }

    private void open(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
