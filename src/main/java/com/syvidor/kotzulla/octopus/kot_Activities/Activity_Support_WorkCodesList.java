/*
 * Shows the job type codes the caller has not already used, as listed in the "usedworks" extra,
 * and returns the tapped code under result code 1. onCreate binds the adapter to an empty list and
 * calls loadWorkCodes once. loadWorkCodes builds the unused list either inline or through
 * LoadWorkCodesTask, depending on AppState.qaTester, and hands it to the adapter.
 * AppState.workCodesListOpen is set on create and cleared when the screen pauses or stops outside
 * a configuration change, which also finishes it.
 */
package com.syvidor.kotzulla.octopus.kot_Activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.syvidor.kotzulla.octopus.R;
import com.syvidor.kotzulla.octopus.kot_Classes.AppState;
import com.syvidor.kotzulla.octopus.kot_Classes.database.OctopusRepository;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.CodeEntry;
import com.syvidor.kotzulla.octopus.kot_Classes.helpers.AdBanner;
import com.syvidor.kotzulla.octopus.kot_Classes.monitor.Telemetry;
import com.syvidor.kotzulla.octopus.kot_Classes.ui.TextScaler;

import app.avr.adapter.WorkTypeAdapter;

import java.util.ArrayList;
import java.util.List;

public class Activity_Support_WorkCodesList extends AppCompatActivity
{
    private Context appContext;
    /**
     * Every job type code from the repository, before filtering.
     */
    List<CodeEntry> workCodes = new ArrayList<>();
    /**
     * Rebuilt as a new list on each load, which is why adapter.workTypes is reassigned afterwards.
     */
    List<CodeEntry> unusedWorkCodes = new ArrayList<>();
    WorkTypeAdapter adapter;

    /**
     * "usedworks" is read from the intent on each call, so the caller must supply it. Example:
     * codes 10, 20, 30 with usedworks ["20"] show 10 and 30. On the async path the list is built on
     * the worker thread, then swapped into the adapter and refreshed on the main thread.
     */
    private void loadWorkCodes() {
        if (AppState.qaTester == 5){
            new LoadWorkCodesTask();
        }else {
            List<String> usedworks = getIntent().getStringArrayListExtra("usedworks");

            workCodes = new OctopusRepository(appContext).getJobTypeCodes();

            unusedWorkCodes = new ArrayList<>();
            for (int pos = 0; pos < workCodes.size(); pos++){
                // Matching is by each entry's getCode string against the used codes.
                if (!usedworks.contains(workCodes.get(pos).getCode())) unusedWorkCodes.add(workCodes.get(pos));
            }
            adapter.workTypes = unusedWorkCodes;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The code is returned under result code 1, and the screen closes.
     */
    public void returnSelectedCode(String code){
        Intent intent = new Intent();
        intent.putExtra("Code", code);

        setResult(1, intent);
        finish();
    }

    @SuppressLint("StaticFieldLeak")
    class LoadWorkCodesTask extends AsyncTask<Void, Void, Void> {

        /**
         * Creating the task starts it straight away.
         */
        LoadWorkCodesTask(){this.execute();}

        @Override
        protected Void doInBackground(Void... params) {
            // Same filtering as the inline branch of loadWorkCodes, but run on the worker thread.
            List<String> usedworks = getIntent().getStringArrayListExtra("usedworks");

            workCodes = new OctopusRepository(appContext).getJobTypeCodes();

            unusedWorkCodes = new ArrayList<>();
            for (int pos = 0; pos < workCodes.size(); pos++){
                if (!usedworks.contains(workCodes.get(pos).getCode())) unusedWorkCodes.add(workCodes.get(pos));
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The new list is handed over on the main thread, after the worker has finished
            // building it.
            adapter.workTypes = unusedWorkCodes;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new TextScaler().applyThemeToActivity(this);
        setContentView(R.layout.activity_support_work_codes_list);
        appContext = this.getApplicationContext();
        AppState.workCodesListOpen = true;
        new Telemetry(appContext, 20, null, null, true);

        new AdBanner(this);

        // Bound first to the empty initial list; loadWorkCodes later replaces it.
        adapter = new WorkTypeAdapter(unusedWorkCodes, this);
        RecyclerView rv = findViewById(R.id.rvWorkCodesList);
        ((SimpleItemAnimator) rv.getItemAnimator()).setSupportsChangeAnimations(false);
        rv.setLayoutManager(TextScaler.createLayoutManager(false));
        rv.setAdapter(adapter);

        // Scales the header text with the same helper used for the list.
        TextScaler.applyTextViewScale((TextView) findViewById(R.id.textView9), false);

        // The codes are loaded once on create; this screen has no search bar.
        loadWorkCodes();
    }

    @Override
    public void onPause(){
        super.onPause();

        // A rotation keeps the screen; any other pause clears the flag and finishes it.
        if (!this.isChangingConfigurations()) {
            AppState.workCodesListOpen = false;
            this.finish();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Repeats the onPause cleanup for a stop outside a configuration change.
        if (!this.isChangingConfigurations()) {
            AppState.workCodesListOpen = false;
            this.finish();
        }
    }
}
