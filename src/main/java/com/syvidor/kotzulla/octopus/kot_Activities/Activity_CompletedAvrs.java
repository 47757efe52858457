/*
 * Lists AVR service requests that are no longer active, with a search bar, a delete-all action and
 * an empty-state image. Every search, the first load and the reset after deleting go through
 * filterAvrs. It swaps the adapter's item list and then calls updateEmptyState, which toggles the
 * image and refreshes the list. The query runs either inline or in LoadAvrsTask, which does the
 * same work off the main thread.
 */
package com.syvidor.kotzulla.octopus.kot_Activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.android.material.snackbar.Snackbar;
import com.syvidor.kotzulla.octopus.R;
import com.syvidor.kotzulla.octopus.kot_Classes.AppState;
import com.syvidor.kotzulla.octopus.kot_Classes.database.OctopusRepository;
import com.syvidor.kotzulla.octopus.kot_Classes.database.OctopusWriter;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.PiScreenshot;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.ServiceRequest;
import com.syvidor.kotzulla.octopus.kot_Classes.helpers.AdBanner;
import com.syvidor.kotzulla.octopus.kot_Classes.monitor.Telemetry;
import com.syvidor.kotzulla.octopus.kot_Classes.ui.SearchBarController;
import com.syvidor.kotzulla.octopus.kot_Classes.ui.TextScaler;

import app.avr.adapter.AvrListAdapter;

import java.util.List;

public class Activity_CompletedAvrs extends AppCompatActivity {

    private Context context;
    private AvrListAdapter adapter;
    ImageView emptyImage;
    SearchBarController searchBar;

    /**
     * The column that search results are sorted by, in descending order. The inactive list loaded
     * for an empty query does not use it.
     */
    private String sortColumn = "Date_Time_Finish";


    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * Clears the search box and then refreshes the list with whatever items the adapter holds.
     */
    public void resetSearch() {
        searchBar.setSearchText("");
        updateEmptyState();
    }

    /**
     * When qaTester is 5, the query runs on a background task. Otherwise it runs right here on
     * the calling thread. A non-empty query searches, and an empty one lists all inactive AVRs.
     */
    public void filterAvrs(String query) {

        if (AppState.qaTester == 5) {
            new LoadAvrsTask(query);
        } else {

            if (query.length() > 0) {
                adapter.items =
                        new OctopusRepository(context).searchActiveAvrs(query, "0", sortColumn, "DESC");
            } else {
                adapter.items =
                        new OctopusRepository(context).getInactiveAvrs();
            }
            updateEmptyState();
        }
    }

    /**
     * Shows the empty image only when the adapter has no items, then redraws the list. Callers set
     * adapter.items first, and it must not be null here.
     */
    public void updateEmptyState() {

        if (adapter.items.size() > 0) {
            emptyImage.setVisibility(View.GONE);
        } else {
            emptyImage.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this.getApplicationContext();
        new TextScaler().applyThemeToActivity(this);
        setContentView(R.layout.activity_main_completed_avrs);

        try {
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            ActionBar actionBar = getSupportActionBar();

            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        } catch (Exception ignored) {
        }

        new AdBanner(this);
        // completedAvrsOpen stays true while this screen is open. It is set back to false when the
        // screen is left without a configuration change.
        AppState.completedAvrsOpen = true;
        new Telemetry(this, 1, null, null, true);

        emptyImage = findViewById(R.id.noActImg);

        adapter = new AvrListAdapter(this);

        // Set before the first load at the end of onCreate.
        adapter.filterMode = new PiScreenshot(context, "").getPiMode();

        RecyclerView recyclerview = findViewById(R.id.rv_Completedavrs);

        ((SimpleItemAnimator) recyclerview.getItemAnimator())
                .setSupportsChangeAnimations(false);

        recyclerview.setLayoutManager(TextScaler.createLayoutManager(true));
        recyclerview.setAdapter(adapter);
        // A fixed size lets the recycler skip a full re-layout when its contents change. The cache
        // keeps up to 20 off-screen rows ready for reuse without rebinding.
        recyclerview.setHasFixedSize(true);
        recyclerview.setItemViewCacheSize(20);
        recyclerview.setDrawingCacheEnabled(true);
        recyclerview.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        adapter.isDetailsMode = true;

        // The anonymous subclass sends every search that the bar reports to filterAvrs.
        searchBar = new SearchBarController(this, "Завершенные АВР", true) {
            @Override
            public void onSearch(String query) {
                filterAvrs(query);
            }
        };

        // The bar's action button is used as the delete action.
        searchBar.actionButton.setImageResource(R.drawable.ic_delete_forever_black_24dp);
        searchBar.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
				// The first tap only shows a snackbar. Nothing is deleted unless its action is
				// tapped before the snackbar goes away.
				Snackbar snack = Snackbar.make(
										findViewById(R.id.mainlyaout),
										"Завершенные АВР",
										Snackbar.LENGTH_LONG);
				
				snack.setBackgroundTint(TextScaler.getPrimaryDarkColor(context));
                snack.setAction("УДАЛИТЬ?", new View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        // After the delete, resetSearch clears the query and refreshes the view.
                        new OctopusWriter(context).deleteInactiveAvrs();

                        new Telemetry(context, 35, null, null, true);
                        resetSearch();
                    }
                });
                snack.show();
            }
        });
        // An empty query loads every inactive item.
        filterAvrs("");
    }

    @Override
    public void onPause() {
        super.onPause();
        // The bar loses focus while the screen is paused and gets it back in onResume.
        searchBar.setFocusState(false);


        // isChangingConfigurations is true during a rotation, when the activity is recreated.
        // Finishing then would close the screen instead of rebuilding it.
        if (!isChangingConfigurations()) {
            AppState.completedAvrsOpen = false;
            finish();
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

        if (!isChangingConfigurations()) {
            AppState.completedAvrsOpen = false;
            finish();
        }
    }

    /**
     * Creating the task starts it, so callers do not keep a reference. The query runs in
     * doInBackground, and the adapter's list is swapped and refreshed in onPostExecute.
     */
    @SuppressLint("StaticFieldLeak")
    class LoadAvrsTask extends AsyncTask<Void, Void, Void> {

        /**
         * query is read in doInBackground. items is written there and read in onPostExecute, which
         * runs on the main thread after doInBackground returns.
         */
        String query;
        List<ServiceRequest> items;

        LoadAvrsTask(String query) {
            this.query = query;
            this.execute();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            if (query.length() > 0) {
                items =
                        new OctopusRepository(context).searchActiveAvrs(query, "0", sortColumn, "DESC");
            } else {
                items =
                        new OctopusRepository(context).getInactiveAvrs();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            // The adapter's list is replaced only here, on the main thread.
            adapter.items = items;
            updateEmptyState();
        }
    }

}
