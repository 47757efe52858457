/*
 * Shows one page in a WebView, chosen by the launching intent: raw HTML from an "html" extra, the
 * app's message log when url is "wmlogs", or otherwise a URL loaded with request headers. Any load
 * error replaces the page with a bundled asset, and the activity finishes itself whenever it is
 * paused or stopped.
 */
package com.syvidor.kotzulla.octopus.kot_Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.syvidor.kotzulla.octopus.R;
import com.syvidor.kotzulla.octopus.kot_Classes.helpers.AdBanner;
import com.syvidor.kotzulla.octopus.kot_Classes.monitor.MessageLog;
import com.syvidor.kotzulla.octopus.kot_Classes.server.OctopusRequest;
import com.syvidor.kotzulla.octopus.kot_Classes.ui.TextScaler;

import java.util.Map;

public class Activity_Map_Browser extends AppCompatActivity {

    private Context context;

    WebView webView;
    String url = "";
    Map<String, String> headers = null;

    /**
     * Builds the headers from OctopusRequest on first use and keeps them, so later calls reuse the
     * same map.
     */
    private Map<String, String> getHeaders() {
        if (headers == null) {
            OctopusRequest requestMap = new OctopusRequest(context);
            headers = requestMap.toEncodedMap();
        }
        return headers;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this.getApplicationContext();
        new TextScaler().applyThemeToActivity(this);
        setContentView(R.layout.activity_map_browser);

        new AdBanner(this);
        Intent intent = getIntent();
        // The launching intent must carry a "url" extra (or "html", a page to show as it is). If
        // both are missing, url is null and the equals call below throws.
        url = intent.getStringExtra("url");

        webView = findViewById(R.id.webview);

        WebSettings settings = webView.getSettings();

        // JavaScript and DOM storage are switched on for the pages loaded here, and zoom works by
        // gesture without on-screen controls.
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);

        // Passing true also removes the disk cache, so every launch fetches the page again.
        webView.clearCache(true);
        // A hardware layer is used from KitKat on, and a software layer on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        webView.setWebChromeClient(new WebChromeClient());

        webView.setWebViewClient(
                new WebViewClient() {

                    @Override
                    public void onReceivedError(WebView view, int errorCode,
                                                String description, String failingUrl) {
                        // Any load error swaps in the bundled no-internet page.
                        webView.loadUrl("file:///android_asset/no_internet_plug/plug.html");
                    }

                    // Links open in this same WebView instead of leaving the app, and these loads
                    // go through loadUrl without the custom headers.
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        view.loadUrl(url);
                        return false;
                    }

                });

        // The html extra is checked first, so when it is present url is never read.
        if (intent.hasExtra("html")) {
            webView.loadData(intent.getStringExtra("html"), "text/html", null);
        } else if (url.equals("wmlogs")) {
            MessageLog logsManager = new MessageLog(context, true);
            String html = logsManager.buildHtmlLog();
            webView.loadData(html, "text/html", null);

        } else {
            webView.loadUrl(url, getHeaders());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        finish();
    }

}
