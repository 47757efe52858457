package com.syvidor.kotzulla.octopus.kot_Activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.syvidor.kotzulla.octopus.R;
import com.syvidor.kotzulla.octopus.kot_Classes.AppState;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.PiScreenshot;
import com.syvidor.kotzulla.octopus.kot_Classes.server.NetworkState;
import com.syvidor.kotzulla.octopus.kot_Classes.server.OctopusRequest;
import com.syvidor.kotzulla.octopus.kot_Classes.ui.CustomToast;
import com.syvidor.kotzulla.octopus.kot_Classes.ui.TextScaler;

import java.util.Map;

/**
 * The server's checklist page for one AVR (extras "avr_id" and "auto"). The engineer fills it in
 * with the work times shown above it, then saves a screenshot of it: PI_SCR_<avr>.jpg is stored,
 * queued for upload and the AVR's checklist marked done. Messages of the page go to pi_data.
 */
public class Activity_PI_browser extends AppCompatActivity {

    private Context context;
    private WebView webView;
    private PiScreenshot piScreenshot;
    private String avrId = "";
    private int auto = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getApplicationContext();
        new TextScaler().applyThemeToActivity(this);
        setContentView(R.layout.activity_pi_browser);

        if (!getIntent().hasExtra("avr_id")) {
            finish();
            return;
        }
        avrId = getIntent().getStringExtra("avr_id");
        auto = getIntent().getIntExtra("auto", -1);
        piScreenshot = new PiScreenshot(context, avrId);

        final PiScreenshot.WorkTimes times = piScreenshot.getWorkTimes();
        TextView timesView = findViewById(R.id.pi_times);
        timesView.setText("Приезд: " + times.arriveTime + "   Начало: " + times.startTime + "   Завершение: " + times.endTime);
        Button copyButton = findViewById(R.id.pi_copy);
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                times.copyDescription(context);
            }
        });
        Button screenshotButton = findViewById(R.id.pi_screenshot);
        screenshotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveScreenshot();
            }
        });

        final ProgressBar progressBar = findViewById(R.id.pi_progress);
        webView = findViewById(R.id.pi_webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void sendMessage(String message) {
                piScreenshot.sendMessage(message);
            }
        }, "octopus");
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                progressBar.setProgress(progress);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                view.loadUrl("file:///android_asset/no_internet_plug/plug.html");
            }
        });

        NetworkState networkState = new NetworkState(context);
        if (networkState.isOfflineMode() || !networkState.isConnected()) {
            webView.loadUrl("file:///android_asset/no_internet_plug/plug.html");
        } else {
            webView.loadUrl(AppState.withPrefix("L29jdG9wdXMvYW5kcm9pZC93ZWIvcGkvaW5kZXgucGhw"), buildHeaders());
        }
    }

    /**
     * Credentials, the AVR and the auto mode, compressed into the "octopus" header.
     */
    private Map<String, String> buildHeaders() {
        OctopusRequest request = new OctopusRequest(context);
        request.putParam("avr", avrId);
        request.putParam("auto", String.valueOf(auto));
        return request.toEncodedMap();
    }

    /**
     * The file row is made as sent and then marked unsent, so UploadQueue sends it. pi 2: the
     * checklist needs nothing more.
     */
    private void saveScreenshot() {
        // The whole screen: the filled-in page with the work times above it.
        View screen = findViewById(android.R.id.content);
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        piScreenshot.saveScreenshot(bitmap);
        piScreenshot.uploadScreenshot();
        piScreenshot.markUnsent();
        piScreenshot.markPi(2);
        new CustomToast(this, "Чеклист", "Скриншот сохранён и будет отправлен на сервер").showSuccess(true);
        finish();
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) webView.goBack();
        else super.onBackPressed();
    }
}
