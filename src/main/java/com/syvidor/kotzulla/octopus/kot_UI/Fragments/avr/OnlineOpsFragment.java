/*
 * Shows the record's online operations page in the activity's shared WebView, with a progress bar,
 * swipe-to-refresh and a file picker for page uploads. onCreateView stores the WebView on
 * Activity_AVR_Details, configures it, wires chrome and view clients, then calls reloadPage, which
 * loads either a bundled offline page or the prefixed remote URL with headers built from the
 * current record. Links on the same host as that URL are reloaded with the same headers, and other
 * links load without them. When the page asks for a file, its callback is stored,
 * activity.finishOnLeave is cleared and a picker starts; onActivityResult sets the flag back and
 * passes the chosen URIs to the stored callback, which is then cleared.
 */
package com.syvidor.kotzulla.octopus.kot_UI.Fragments.avr;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.syvidor.kotzulla.octopus.R;
import com.syvidor.kotzulla.octopus.kot_Activities.Activity_AVR_Details;
import com.syvidor.kotzulla.octopus.kot_Classes.AppState;
import com.syvidor.kotzulla.octopus.kot_Classes.monitor.Telemetry;
import com.syvidor.kotzulla.octopus.kot_Classes.server.NetworkState;
import com.syvidor.kotzulla.octopus.kot_Classes.server.OctopusRequest;
import com.syvidor.kotzulla.octopus.kot_Classes.ui.CustomToast;
import com.syvidor.kotzulla.octopus.kot_Classes.ui.TextScaler;

import java.util.Map;

/*
    =====================================================================================
    PURPOSE OF FILE: FRAGMENT WITH WEBVIEW FOR AVR ONLINE OPERATIONS
    =====================================================================================
*/

public class OnlineOpsFragment extends Fragment {
    Activity_AVR_Details activity;
    NetworkState networkStatus;
    View rootView;
    ProgressBar progressBar;
    private SwipeRefreshLayout swipeRefresh;
    private ValueCallback<Uri> singleFileCallback;
    /**
     * Holds the WebView's pending upload callback between onShowFileChooser and onActivityResult;
     * it is nulled after each answer, so a later result with no pending request is ignored.
     */
    private ValueCallback<Uri[]> multiFileCallback;

    private void openFileChooser() {
        // для работы с файлами
        try
        {
            Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
            // Any content type is offered, and on API 18 and up the picker may return several
            // items, which handleMultiFileResult reads back from ClipData.
            if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.JELLY_BEAN_MR2) galleryIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            galleryIntent.setType("*/*");
            // 5567 is the request code that onActivityResult matches to route the result back to
            // the stored callback.
            startActivityForResult(galleryIntent, 5567);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Set back to true on every result, whatever the request code, undoing the false set
        // before the picker or catalogue opened.
        activity.finishOnLeave=true;

        if (requestCode == 5567) {
            if (singleFileCallback==null&&multiFileCallback==null) return;
            if(singleFileCallback!=null) {
                handleSingleFileResult(requestCode, resultCode, intent);
            }
            else if(multiFileCallback!=null){
                handleMultiFileResult(requestCode, resultCode, intent);
            }
        }
    }

    /**
     * Passes the single picked URI, or null when cancelled, to the callback and clears it; the
     * callback must be non-null on entry.
     */
    private void handleSingleFileResult(final int requestCode, final int resultCode, Intent intent) {
        Uri fileUri = null;
        try {
            if(resultCode == Activity.RESULT_OK) fileUri = intent.getData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        singleFileCallback.onReceiveValue(fileUri);
        singleFileCallback = null;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void handleMultiFileResult(final int requestCode, final int resultCode, Intent intent) {
        // Stays null on cancel or a missing intent, and the callback still receives that null, so
        // the page's pending file request completes.
        Uri[] results = null;
        try {
            if(resultCode == Activity.RESULT_OK && intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();

                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];

                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        results[i] = clipData.getItemAt(i).getUri();
                    }
                }

                // When the picker returns both a clip list and a data string, the single URI from
                // the data string replaces the list; for example, three clip items plus a data
                // string yield a one-element array.
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        multiFileCallback.onReceiveValue(results);
        multiFileCallback = null;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.tab_avr_onlineops, container, false);
        activity = (Activity_AVR_Details)getActivity();
        // The WebView is stored on the activity, so code there works with this same view.
        activity.webView = rootView.findViewById(R.id.wv_onlineops);
        progressBar=rootView.findViewById(R.id.pb);

        // Tints the progress bar with the app's accent colour.
        progressBar.getProgressDrawable().setColorFilter(
                TextScaler.getAccentColor(activity.appContext), android.graphics.PorterDuff.Mode.SRC_IN);

        networkStatus = new NetworkState(activity.appContext);

        if (activity.avr.state.completed != 1&&activity.avr.state.startTime != 0
                &&activity.hasActiveAvr){

        }

        WebSettings webSettings = activity.webView.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        // JavaScript and DOM storage are enabled for the remote page, and zoom works by gesture
        // with the on-screen controls hidden.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        // Uses hardware layers from KitKat up and software layers below it.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT)
            activity.webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        else  activity.webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        activity.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     JsResult result) {
                // JavaScript alerts become a toast instead of a dialog; result.cancel() lets the
                // page script continue, and returning true suppresses the default dialog.
                new CustomToast(activity,"АВР",message).showPrimary(true);
                result.cancel();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
                // Feeds the page's 0 to 100 load progress straight into the bar.
                progressBar.setProgress(progress);
            }

            @Override
            public boolean onShowFileChooser(final WebView webView, final ValueCallback<Uri[]> filePathCallback, final WebChromeClient.FileChooserParams fileChooserParams) {
                // Cleared before the picker opens; onActivityResult sets it true again when the
                // picker returns.
                activity.finishOnLeave=false;
                multiFileCallback = filePathCallback;
                OnlineOpsFragment.this.openFileChooser();
                return true;
            }
        });

        activity.webView.setWebViewClient(new WebViewClient(){

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true tells the WebView the load is handled here, so only URLs on the
                // page's own host carry the headers from buildHeaders.
                if (isOwnHost(url)) view.loadUrl(url, buildHeaders());
                else view.loadUrl(url);

                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                try{
                    // Any load error replaces the page with the bundled offline page.
                    activity.webView.loadUrl ( "file:///android_asset/no_internet_plug/plug.html");
                }catch(Exception ignored){}
            }
            @Override
            public void onPageFinished(WebView view, String url) {
            }


        });

        swipeRefresh=rootView.findViewById(R.id.swipe_container);
        TextScaler.applyRefreshColors(activity.appContext,swipeRefresh);
        // Swipe refresh runs the same reloadPage as the initial load; it is disabled when
        // webBrowserSwipe is 0.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadPage();
            }
        });
        if (activity.appSettings.webBrowserSwipe==0)
            swipeRefresh.setEnabled(false);
        reloadPage();

        return rootView;
    }

    private boolean isOwnHost(String url) {
        // Compares hosts case-insensitively with the host of the page URL from
        // AppState.withPrefix; a missing home host or a URL with no host gives false.
        String home = Uri.parse(AppState.withPrefix("L29jdG9wdXMvYW5kcm9pZC93ZWIvYXZyL2luZGV4LnBocA==")).getHost();
        String host = Uri.parse(url).getHost();
        return home != null && home.equalsIgnoreCase(host);
    }

    private Map<String, String> buildHeaders() {
        // Built anew on each call, so avr_state carries activity.workState as it is at load time.
        OctopusRequest octRequest=new OctopusRequest(activity.appContext);
        octRequest.putParam("avr",activity.avr.avr.avrId);
        octRequest.putParam("avr_state", String.valueOf(activity.workState));
        return octRequest.toEncodedMap();
    }

    private void reloadPage(){
        // The cache, disk files included, is cleared on every reload so the page is fetched again.
        activity.webView.clearCache(true);
        new Telemetry(activity.appContext, 51,
                activity.avr.avr.avrId,null,true);
        // In offline mode or with no connection, the bundled page is shown without a network
        // request.
        if (networkStatus.isOfflineMode()||!networkStatus.isConnected()){
            activity.webView.loadUrl ( "file:///android_asset/no_internet_plug/plug.html");
        }else{
            activity.webView.loadUrl(AppState.withPrefix("L29jdG9wdXMvYW5kcm9pZC93ZWIvYXZyL2luZGV4LnBocA=="), buildHeaders());
        }
        // The spinner stops as soon as the load is issued, not when the page finishes.
        stopRefreshing();
        activity.webActive=true;
    }

    private void stopRefreshing(){
        if (swipeRefresh!=null)
            swipeRefresh.setRefreshing(false);
    }

}
