/*
 * Shows the service history for one serial number: records are read from the local repository and,
 * when none exist, requested once from the server before the repository is read again. The intent
 * supplies serial and avr_id; onCreate wires the views and adapter and then calls updateView,
 * which either fills the list or hands off to loadFromServer. The fromServer flag, set by both
 * server callbacks, decides the status text and colour and keeps updateView from asking the server
 * a second time. The force-update button repeats the request when the settings allow server
 * contact. Pausing or stopping clears AppState.avrHistoryOpen and finishes the activity.
 */
package com.syvidor.kotzulla.octopus.kot_Activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syvidor.kotzulla.octopus.R;
import com.syvidor.kotzulla.octopus.kot_Classes.AppState;
import com.syvidor.kotzulla.octopus.kot_Classes.database.OctopusRepository;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.ServiceRecord;
import com.syvidor.kotzulla.octopus.kot_Classes.helpers.AdBanner;
import com.syvidor.kotzulla.octopus.kot_Classes.server.NetworkState;
import com.syvidor.kotzulla.octopus.kot_Classes.server.OctopusRequest;
import com.syvidor.kotzulla.octopus.kot_Classes.server.ServerResponse;
import com.syvidor.kotzulla.octopus.kot_Classes.server.ServerUpdateParser;
import com.syvidor.kotzulla.octopus.kot_Classes.settings.AppSettings;
import com.syvidor.kotzulla.octopus.kot_Classes.ui.TextScaler;

import app.avr.adapter.HistoryAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Activity_AVR_History extends AppCompatActivity {

    /**
     * Replaced wholesale on each updateView call rather than mutated in place; the adapter is then
     * told the whole data set changed.
     */
    public List<ServiceRecord> avrEntries = new ArrayList<>();
    /**
     * Stays false until a server reply or error arrives; once true, an empty history shows a
     * not-found status instead of starting another request, so updateView and loadFromServer
     * cannot call each other in a loop.
     */
    private boolean fromServer = false;
    private String serial = "";
    private String avrId = "";
    private ImageView statusImage;
    private HistoryAdapter adapter;
    private TextView statusText;
    private TextView serialText;
    private ImageButton forceUpdateButton;
    private ProgressBar progressBar;
    private Context context;

    private void updateView() {
        OctopusRepository repository = new OctopusRepository(context);
        // The repository is reread on every call, ordered by "id", so rows written after a server
        // reply show up here.
        avrEntries = repository.getAvrHistory(serial, "id");

        if (avrEntries.size() > 0) {
            if (!fromServer) {
                statusText.setText("Локальная история");
                statusImage.setColorFilter(getResources().getColor(R.color.colorOrange));
            } else {
                statusText.setText("Загружено с сервера");
                statusImage.setColorFilter(getResources().getColor(R.color.colorGreeen));
            }
            adapter.notifyDataSetChanged();
        } else {
            // Nothing stored locally: ask the server once
            if (!fromServer) {
                // Same endpoint the force-update button uses; because fromServer is still false,
                // this runs at most once before a callback flips the flag.
                loadFromServer(AppState.withPrefix("L29jdG9wdXMvYW5kcm9pZC9yZXF1ZXN0L2hpc3RvcnkucGhw"));
            } else {
                statusText.setText("Ничего не найдено");
                statusImage.setColorFilter(getResources().getColor(R.color.colorRed));
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    public void loadFromServer(String url) {

        NetworkState networkState = new NetworkState(context);
        // Missing credentials or no connection stop before the progress bar appears; only the
        // status text changes and fromServer stays false.
        if (networkState.isCredentialsMissing() || !networkState.isConnected()) {
            statusText.setText("Сервер недоступен");
            return;
        }

        statusText.setText("Запрос на сервере...");
        progressBar.setVisibility(View.VISIBLE);
        forceUpdateButton.setVisibility(View.GONE);

        StringRequest serverRequest = new StringRequest(
                Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Set before parsing so the updateView call below shows a not-found status
                        // instead of requesting again if the repository is still empty.
                        fromServer = true;

                        ServerResponse serverResponse = new ServerResponse(context);
                        if (!serverResponse.parseResponse(response)) {
                            statusText.setText(serverResponse.message);
                            statusImage.setColorFilter(getResources().getColor(R.color.colorRed));
                        } else {
                            // ServerUpdateParser is built only for its side effect on the
                            // response; updateView then rereads the repository to pick up the
                            // result.
                            new ServerUpdateParser(response, context);
                            updateView();
                        }

                        forceUpdateButton.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        statusText.setText("Сервер недоступен");
                        progressBar.setVisibility(View.GONE);
                        forceUpdateButton.setVisibility(View.VISIBLE);
                        statusImage.setColorFilter(getResources().getColor(R.color.colorRed));
                        // Marking the flag on error as well means a later updateView reports not
                        // found rather than retrying automatically.
                        fromServer = true;
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {

                // Volley calls getParams when it builds the request body, so avrId and serial are
                // read at send time.
                Map<String, String> map = new OctopusRequest(context).buildActionParams("history");
                map.put("avr_id", avrId);
                map.put("serial", serial);

                return map;
            }
        };

        // Volley delivers both callbacks on the main thread, which is why they can touch the views
        // directly.
        app.auth.VolleyQueue.getInstance(context).getRequestQueue().add(serverRequest);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application context is kept for the repository, network checks and request queue.
        context = getApplicationContext();
        new TextScaler().applyThemeToActivity(this);

        setContentView(R.layout.activity_avr_history);

        // getSupportActionBar can be null; the exception is swallowed so the up arrow is simply
        // optional.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
        }

        // True while this screen is open; onPause and onStop reset it.
        AppState.avrHistoryOpen = true;

        new AdBanner(this);

        Intent intent = getIntent();
        serial = intent.getStringExtra("serial");
        avrId = intent.getStringExtra("avr_id");

        serialText = (TextView) findViewById(R.id.history_serial);
        statusText = (TextView) findViewById(R.id.history_status);
        progressBar = (ProgressBar) findViewById(R.id.history_progress);
        progressBar.getIndeterminateDrawable().setColorFilter(TextScaler.getAccentColor(context), PorterDuff.Mode.MULTIPLY);
        forceUpdateButton = (ImageButton) findViewById(R.id.history_force_update);
        statusImage = (ImageView) findViewById(R.id.history_status_img);

        serialText.setText(serial);

        adapter = new HistoryAdapter(this);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.history_recycler);

        // The cast expects the default item animator; turning off change animations stops
        // notifyDataSetChanged from cross-fading every row.
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);

        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        // The first load runs before the button listener exists, so a request may already be in
        // flight when the user can tap.
        updateView();

        forceUpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (new AppSettings(context).canConnectToServer()) {
                    loadFromServer(AppState.withPrefix("L29jdG9wdXMvYW5kcm9pZC9yZXF1ZXN0L2hpc3RvcnkucGhw"));
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pausing finishes the activity, so the screen never survives being left; onStop repeats
        // the same reset.
        AppState.avrHistoryOpen = false;
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();

        AppState.avrHistoryOpen = false;
        finish();
    }

}
