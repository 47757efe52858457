/*
 * Shows the notification history from the database. Opening the screen first marks every unviewed
 * row as viewed and then loads the list. The clear menu item, after a snackbar confirmation,
 * deletes viewed rows and reloads without marking. AppState.notifyHistoryOpen is true while the
 * screen is resumed.
 */
package com.syvidor.kotzulla.octopus.kot_Activities;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.android.material.snackbar.Snackbar;
import com.syvidor.kotzulla.octopus.R;
import com.syvidor.kotzulla.octopus.kot_Classes.AppState;
import com.syvidor.kotzulla.octopus.kot_Classes.database.OctopusRepository;
import com.syvidor.kotzulla.octopus.kot_Classes.database.OctopusWriter;
import com.syvidor.kotzulla.octopus.kot_Classes.monitor.Telemetry;
import com.syvidor.kotzulla.octopus.kot_Classes.ui.TextScaler;

import app.avr.adapter.NotifyHistoryAdapter;

public class Activity_Notify_History extends AppCompatActivity {

    /**
     * Reads the history into the adapter and refreshes it. With markAsViewed true, rows whose
     * viewed column is 0 are first set to 1, so they are loaded as already viewed.
     */
    private void loadNotifications(boolean markAsViewed) {

        if (markAsViewed) {
            ContentValues cv = new ContentValues();
            cv.put("viewed", 1);

            OctopusWriter writer = new OctopusWriter(context);
            writer.updateRows("notify_hostory", "viewed", "0", cv);

        }

        adapter.items = new OctopusRepository(context).getNotifyHistory();
        adapter.notifyDataSetChanged();

        // The status text is only ever made visible here, and for an empty list it shows a
        // no-notifications message.
        if (adapter.items.size() <= 0) {
            TextView status = (TextView) findViewById(R.id.textView31);
            status.setVisibility(View.VISIBLE);
            status.setText("Нет уведомлений");
        }

    }

    NotifyHistoryAdapter adapter;
    private Context context;

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this.getApplicationContext();

        new TextScaler().applyThemeToActivity(this);
        setContentView(R.layout.activity_notify_history);

        // Without an action bar this call throws, and the catch leaves the screen open without an
        // up arrow.
        try {
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
        } catch (Exception ignored) {
        }

        new Telemetry(this, 6, null, null, true);

        adapter = new NotifyHistoryAdapter();

        RecyclerView recyclerView = findViewById(R.id.recview_notify_hist);

        ((SimpleItemAnimator) recyclerView.getItemAnimator())
                .setSupportsChangeAnimations(false);

        recyclerView.setLayoutManager(TextScaler.createLayoutManager(false));
        recyclerView.setAdapter(adapter);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // Passes true, so opening the screen counts as viewing every notification present.
        loadNotifications(true);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_notify_hist_menu, menu);

        // Every menu icon is tinted with the accent colour. mutate gives the drawable its own
        // state, so the tint does not spread to other uses of the same resource.
        for (int i = 0; i < menu.size(); ++i) {
            MenuItem item = menu.getItem(i);
            Drawable drawable = item.getIcon();
            if (drawable != null) {
                drawable.mutate();
                drawable.setColorFilter(TextScaler.getAccentColor(context), PorterDuff.Mode.SRC_ATOP);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.clear) {

            // With an empty list the tap does nothing, but it still returns true as handled.
            if (adapter.items.size() > 0) {
                Snackbar snack = Snackbar.make(
										findViewById(R.id.mainlyaout),
										"История уведомлений",
										Snackbar.LENGTH_LONG);
				
				snack.setBackgroundTint(TextScaler.getPrimaryDarkColor(context));
                snack.setAction("ОЧИСТИТЬ?", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OctopusWriter writer = new OctopusWriter(context);
                        // Deletes only rows whose viewed value is 1, so any rows still at 0
                        // remain.
                        writer.deleteRows("notify_hostory", "viewed", new String[]{"1"});

                        AppState.locationEnabled = false;
                        // Reloads with false, because the rows that remain should not be marked.
                        loadNotifications(false);

                    }
                });
                snack.show();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // notifyHistoryOpen is true only while this screen is in the foreground. Leaving without a
        // configuration change clears it and closes the screen.
        if (!isChangingConfigurations()) {
            AppState.notifyHistoryOpen = false;
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set each time the screen returns to the foreground.
        AppState.notifyHistoryOpen = true;
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (!isChangingConfigurations()) {
            AppState.notifyHistoryOpen = false;
            finish();
        }
    }

}
