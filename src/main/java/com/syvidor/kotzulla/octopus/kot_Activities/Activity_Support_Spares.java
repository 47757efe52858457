/*
 * Lists in-stock spare parts, minus those whose keys the caller passes in "usedspares", lets the
 * user search them, and returns the picked part's key under result code 3. loadSpares reads the
 * repository and builds filteredSpares, refreshAdapter hands that list to the adapter, and search
 * chains the two either inline or through LoadSparesTask. The search bar's action button can post
 * a store-update request through Volley; on a successful parse the response goes to
 * ServerUpdateParser and the full stock is reloaded. AppState.sparesOpen is set on create and
 * cleared when the screen pauses or stops outside a configuration change.
 */
package com.syvidor.kotzulla.octopus.kot_Activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.syvidor.kotzulla.octopus.R;
import com.syvidor.kotzulla.octopus.kot_Classes.AppState;
import com.syvidor.kotzulla.octopus.kot_Classes.database.OctopusRepository;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.SparePart;
import com.syvidor.kotzulla.octopus.kot_Classes.helpers.AdBanner;
import com.syvidor.kotzulla.octopus.kot_Classes.monitor.Telemetry;
import com.syvidor.kotzulla.octopus.kot_Classes.server.NetworkState;
import com.syvidor.kotzulla.octopus.kot_Classes.server.OctopusRequest;
import com.syvidor.kotzulla.octopus.kot_Classes.server.ServerResponse;
import com.syvidor.kotzulla.octopus.kot_Classes.server.ServerUpdateParser;
import com.syvidor.kotzulla.octopus.kot_Classes.settings.AppSettings;
import com.syvidor.kotzulla.octopus.kot_Classes.ui.SearchBarController;
import com.syvidor.kotzulla.octopus.kot_Classes.ui.TextScaler;

import app.auth.VolleyQueue;
import app.avr.adapter.SparesAdapter;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Activity_Support_Spares extends AppCompatActivity
{
    /**
     * Keys to hide, taken from the intent; loadSpares calls contains on it, so the caller must
     * pass "usedspares".
     */
    List<String> usedSpares;
    /**
     * The unfiltered repository result, kept so the empty-stock message can check it.
     */
    List<SparePart> allSpares = new ArrayList<>();
    Context appContext;
    /**
     * Rebuilt as a new list on every load, so the adapter must be handed the new reference each
     * time.
     */
    List<SparePart> filteredSpares = new ArrayList<>();
    SearchBarController searchBar;
    SparesAdapter adapter;
    /**
     * Read from the intent and passed only to telemetry here.
     */
    String avrId = "";

    /**
     * An empty query takes all in-stock parts, and any other text searches them. Parts whose key
     * is in usedSpares are then dropped; for example, stock keys A, B, C with usedSpares ["B"]
     * leave A and C.
     */
    private void loadSpares(String query) {
        allSpares = query.equals("") ? new OctopusRepository(appContext).getInStockSpares() : new OctopusRepository(appContext).searchInStockSpares(query);
        filteredSpares = new ArrayList<>();
        for (SparePart sp : allSpares) {
            if (!usedSpares.contains(sp.key)) {
                filteredSpares.add(sp);
            }
        }
    }

    /**
     * Needed because loadSpares builds a fresh list; the adapter would otherwise keep the list it
     * was given in onCreate.
     */
    private void refreshAdapter() {
        adapter.items = filteredSpares;
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    public void requestStoreUpdate(String url){

        NetworkState networkState = new NetworkState(appContext);

        // Without credentials or a connection it only sets the status text and returns, so the
        // progress indicator is never shown.
        if (networkState.isCredentialsMissing() || !networkState.isConnected()) {
            searchBar.setStatusText("Сервер недоступен"); return;
        }

        searchBar.setStatusText("Запрос на сервере...");
        searchBar.showProgress(true);

        // A POST whose form fields come from the getParams override below.
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ServerResponse serverResponse = new ServerResponse(appContext);
                // When parsing fails, the server's message is shown and the local stock is left
                // untouched.
                if (!serverResponse.parseResponse(response)) {
                    searchBar.setStatusText(serverResponse.message);
                } else {
                    // The parser is created only for the work its constructor does with the
                    // response; no reference is kept.
                    new ServerUpdateParser(response, appContext);

                    // Reloads with an empty query, so any search text is dropped and the whole
                    // unused stock is shown.
                    loadSpares("");
                    refreshAdapter();
                    searchBar.setStatusText("Склад обновлен: " + AppState.formatCurrentTime(false, appContext));
                }
                // The progress indicator is hidden on both the success and the failure branch.
                searchBar.showProgress(false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any exception while updating the search bar on a network error is swallowed.
                try {
                    searchBar.setStatusText("Сервер недоступен");
                    searchBar.showProgress(false);
                } catch (Exception er){
                }
            }
        }) {
            // Form parameters are built for each request with the action name "storeupdate".
            @Override protected Map<String, String> getParams() {
                return new OctopusRequest(appContext).buildActionParams("storeupdate");
            }
        };
        // Requests go through the shared app-wide Volley queue.
        VolleyQueue.getInstance(appContext).getRequestQueue().add(request);
    }

    /**
     * The key is returned under result code 3, and the screen closes.
     */
    public void returnSelectedKid(String kid){
        Intent intent = new Intent();
        intent.putExtra("kid", kid);

        setResult(3, intent);
        finish();
    }

    public void search(String searchquery){

        if (AppState.qaTester == 5){
            new LoadSparesTask(searchquery);
        } else {
            loadSpares(searchquery.length() > 0 ? searchquery : "");
            refreshAdapter();
            // The message checks allSpares, not the filtered list, so if every in-stock part is
            // already in usedSpares the list is empty but no message appears.
            if (allSpares.size() <= 0) {
                searchBar.setStatusText("На вашем складе нет запчастей");
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    class LoadSparesTask extends AsyncTask<Void, Void, Void> {
        String query;
        LoadSparesTask(String query){
            this.query = query;
            this.execute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            loadSpares(query.length() > 0 ? query : "");

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Must run on the main thread because it notifies the adapter.
            refreshAdapter();

            if (allSpares.size() <= 0) {
                searchBar.setStatusText("На вашем складе нет запчастей");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = this.getApplicationContext();
        new TextScaler().applyThemeToActivity(this);
        setContentView(R.layout.activity_support_spares);
        new AdBanner(this);
        try {
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(true);
        } catch (Exception er){
        }

        AppState.sparesOpen = true;

        Intent myIntent = getIntent();
        // Read before the first search, which depends on it.
        usedSpares = myIntent.getStringArrayListExtra("usedspares");
        avrId = myIntent.getStringExtra("avr_id");

        // Records telemetry event 14 together with the avr id.
        new Telemetry(appContext, 14, avrId, null, true);

        // The adapter starts with the empty initial list; each later load swaps in a new list
        // through refreshAdapter.
        adapter = new SparesAdapter(this, filteredSpares);
        RecyclerView rvSpareList = findViewById(R.id.rvSupportSpareList);
        ((SimpleItemAnimator) rvSpareList.getItemAnimator()).setSupportsChangeAnimations(false);
        rvSpareList.setLayoutManager(TextScaler.createLayoutManager(false));
        rvSpareList.setAdapter(adapter);

        searchBar = new SearchBarController(this, "Склад", true) {
            @Override public void onSearch(String query) { search(query); }
        };

        // Telemetry event 31 is logged on every tap, but the request is sent only when AppSettings
        // allows a server connection.
        searchBar.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Telemetry(appContext, 31, null, null, true);
                if (new AppSettings(appContext).canConnectToServer()){
                    requestStoreUpdate(AppState.withPrefix("L29jdG9wdXMvYW5kcm9pZC9yZXF1ZXN0L3N0b3JldXBkYXRlLnBocA=="));
                }
            }
        });

        // The initial empty query shows all in-stock parts that are not excluded.
        search("");
    }

    @Override
    public void onPause(){
        super.onPause();

        searchBar.setFocusState(false);

        // A rotation keeps the screen; any other pause clears the flag and finishes it.
        if (!this.isChangingConfigurations()) {
            AppState.sparesOpen = false;
            this.finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        searchBar.setFocusState(true);

    }

    @Override
    public void onStop() {
        super.onStop();
        // Repeats the onPause cleanup for a stop outside a configuration change.
        if (!this.isChangingConfigurations()) {
            AppState.sparesOpen = false;
            this.finish();
        }
    }
}
