package com.maven.noticias;

import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows the "url" extra. The "access-token" and "access-name" extras, when given, go as request
 * headers of the same names.
 */
public class WebViewActivity extends AppCompatActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open here instead of in the browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        abrir(getIntent().getStringExtra("url"));
    }

    private void abrir(String url) {
        if (url == null || url.isEmpty()) return;
        Map<String, String> headers = new HashMap<>();
        String token = getIntent().getStringExtra("access-token");
        String nome = getIntent().getStringExtra("access-name");
        if (token != null) headers.put("access-token", token);
        if (nome != null) headers.put("access-name", nome);
        Log.d("WebViewActivity", "abrindo " + url);
        webView.loadUrl(url, headers);
    }
}
