/*
 * Builds a WebView in code with JavaScript enabled, makes it the whole content view and loads the
 * digital edition URL resource into it.
 */
package com.maven.mavenflip.view.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import br.com.maven.cfm.R;

/**
 * A edição digital: a página de R.string.urlEdicaoDigital num WebView.
 */
public class NewsStandActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of opening a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getString(R.string.urlEdicaoDigital));
    }
}
