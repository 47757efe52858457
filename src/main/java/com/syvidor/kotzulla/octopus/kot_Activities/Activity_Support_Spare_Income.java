/*
 * Shows a searchable list of spare-part serial entries and hands the chosen entry's id back to the
 * calling screen as a result. onCreate sets up the theme, toolbar, adapter and search bar, then
 * calls search("") to load every entry. search fills the list either inline or through
 * SearchSparesTask, depending on AppState.qaTester. AppState.spareIncomeOpen is set on create and
 * cleared when the screen pauses or stops outside a configuration change, which also finishes it.
 */
package com.syvidor.kotzulla.octopus.kot_Activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.syvidor.kotzulla.octopus.R;
import com.syvidor.kotzulla.octopus.kot_Classes.AppState;
import com.syvidor.kotzulla.octopus.kot_Classes.database.OctopusRepository;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.SparePartSerial;
import com.syvidor.kotzulla.octopus.kot_Classes.helpers.AdBanner;
import com.syvidor.kotzulla.octopus.kot_Classes.monitor.Telemetry;
import com.syvidor.kotzulla.octopus.kot_Classes.ui.SearchBarController;
import com.syvidor.kotzulla.octopus.kot_Classes.ui.TextScaler;

import app.avr.adapter.SpareIncomeAdapter;

import java.util.ArrayList;
import java.util.List;

public class Activity_Support_Spare_Income extends AppCompatActivity
{
    /**
     * Application context captured in onCreate; every repository and telemetry call here uses it,
     * so search must not run before onCreate sets it.
     */
    public Context appContext;
    SpareIncomeAdapter adapter;
    SearchBarController searchBar;

    /**
     * Replaced as a whole on each search rather than edited in place.
     */
    public List<SparePartSerial> spares = new ArrayList<>();

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * The id travels as a decimal string under result code 9, e.g. 42 becomes "42", and the screen
     * closes right after.
     */
    public void returnSelectedId(long id){
        Intent intent = new Intent();
        intent.putExtra("id", String.valueOf(id));

        setResult(9, intent);
        finish();
    }

    /**
     * An empty query loads every entry and any other text filters by it. When AppState.qaTester
     * is 5 the lookup runs on a background task; otherwise it runs inline before the refresh.
     */
    public void search(String searchquery){
        if (AppState.qaTester == 5){
            // The task's constructor starts it, so creating the object is enough and no reference
            // is kept.
            new SearchSparesTask(searchquery);
        }else {
            spares = searchquery.length() > 0 ? new OctopusRepository(appContext).searchSpareIncome(searchquery) : new OctopusRepository(appContext).getAllSpareIncome();
            // Runs after spares has been reassigned, so the refresh sees the new list.
            adapter.notifyDataSetChanged();
        }
    }
    /**
     * The list is read on the worker thread, and spares is replaced and the adapter refreshed only
     * in onPostExecute on the main thread, as the adapter reads spares directly.
     */
    @SuppressLint("StaticFieldLeak")
    class SearchSparesTask extends AsyncTask<Void, Void, Void> {
        String query;
        List<SparePartSerial> found;
        /**
         * Calling execute here means each new instance runs at once; an AsyncTask instance can be
         * executed only once.
         */
        SearchSparesTask(String query){
            this.query = query;
            this.execute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // An empty query loads all entries, the same rule as the inline path in search.
            found = query.length() > 0 ? new OctopusRepository(appContext).searchSpareIncome(query) : new OctopusRepository(appContext).getAllSpareIncome();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Assigned on the main thread, after the worker thread has finished reading.
            spares = found;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the layout inflates with it.
        new TextScaler().applyThemeToActivity(this);
        setContentView(R.layout.activity_support_spare_income);
        appContext = this.getApplicationContext();
        AppState.spareIncomeOpen = true;
        new AdBanner(this);
        // Any failure while setting up the toolbar is swallowed, so the screen still opens without
        // an up button.
        try {
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(true);
        } catch (Exception er){
        }

        // Records telemetry event 15 each time the screen is created.
        new Telemetry(appContext, 15, null, null, true);

        adapter = new SpareIncomeAdapter(this);

        // Only the presence of the "swap" extra matters; its value is never read.
        if (getIntent().hasExtra("swap")) adapter.isReadOnly = false;

        RecyclerView rvSpareList = findViewById(R.id.recview_supp_spare_income);
        ((SimpleItemAnimator) rvSpareList.getItemAnimator()).setSupportsChangeAnimations(false);

        rvSpareList.setLayoutManager(TextScaler.createLayoutManager(true));

        rvSpareList.setAdapter(adapter);

        // Created after the adapter because every query it forwards reaches search, which
        // refreshes the adapter.
        searchBar = new SearchBarController(this, "Оприходование запчастей", false) {
            @Override public void onSearch(String query) { search(query); }
        };

        // The initial empty query fills the list with every entry.
        search("");
    }

    @Override
    public void onPause(){
        super.onPause();

        searchBar.setFocusState(false);

        // A rotation keeps the screen, but leaving it any other way clears the flag and finishes
        // it, so coming back opens a fresh instance.
        if (!this.isChangingConfigurations()) {
            AppState.spareIncomeOpen = false;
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
        // Repeats the onPause cleanup, so a stop outside a configuration change also clears the
        // flag and finishes.
        if (!this.isChangingConfigurations()) {
            AppState.spareIncomeOpen = false;
            this.finish();
        }
    }
}
