package com.syvidor.kotzulla.octopus.kot_Activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvidor.kotzulla.octopus.R;
import com.syvidor.kotzulla.octopus.kot_Classes.AppState;
import com.syvidor.kotzulla.octopus.kot_Classes.database.OctopusRepository;
import com.syvidor.kotzulla.octopus.kot_Classes.server.NetworkState;
import com.syvidor.kotzulla.octopus.kot_Classes.settings.AppSettings;
import com.syvidor.kotzulla.octopus.kot_Classes.settings.AccountSettings;
import com.syvidor.kotzulla.octopus.kot_Classes.ui.CustomToast;
import com.syvidor.kotzulla.octopus.kot_Classes.ui.SearchBarController;
import com.syvidor.kotzulla.octopus.kot_Classes.ui.StartupInitializer;
import com.syvidor.kotzulla.octopus.kot_Classes.ui.SupportRegistrationLauncher;
import com.syvidor.kotzulla.octopus.kot_Classes.ui.TextScaler;
import com.syvidor.kotzulla.octopus.kot_Schedulers.WorkScheduler;
import com.syvidor.kotzulla.octopus.kot_Services.kot_Intent_FullUpdateCycle;
import com.syvidor.kotzulla.octopus.kot_Services.kot_Service_BackgroundUpdate;

import app.auth.AppUpdateHelper;
import app.auth.Base64Util;
import app.auth.PinLockScreen;
import app.avr.adapter.AvrListAdapter;

/**
 * The launcher: restores the stored settings, sends the user to registration while no credentials
 * are stored, starts the sync and lists the active AVRs behind the PIN lock.
 */
public class Activity_Main extends AppCompatActivity {

    private Context context;
    private AvrListAdapter adapter;
    private SearchBarController searchBar;
    private TextView emptyText;
    private PinLockScreen lock;
    private String query = "";

    // The sync and the security checks report through local "FCM" broadcasts with an int "action".
    private final BroadcastReceiver fcmReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            int action = intent.getIntExtra("action", -1);
            if (intent.hasExtra("msg")) {
                new CustomToast(Activity_Main.this, intent.getStringExtra("head"), intent.getStringExtra("msg")).showInfo(true);
            } else if (action == 0 || action == 70) {
                startService(new Intent(context, kot_Service_BackgroundUpdate.class));
            } else if (action >= 50 && action <= 54) {
                new SupportRegistrationLauncher(context, 2, getResources().getStringArray(R.array.start_security_warnings)[action - 50]);
            }
            filterAvrs(query);
        }
    };

    public void filterAvrs(String query) {
        this.query = query;
        OctopusRepository repository = new OctopusRepository(context);
        if (query.length() > 0) {
            adapter.items = repository.searchActiveAvrs(query, "1", "Res_Time", "ASC");
        } else {
            adapter.items = repository.getActiveAvrsOrdered("Res_Time", "ASC", "1");
        }
        adapter.refresh();
        emptyText.setVisibility(adapter.items.size() > 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getApplicationContext();

        // The stored settings go back into AppState, where the screens read them.
        AppSettings settings = new AppSettings(context);
        AppState.theme = settings.theme; AppState.recyclersColumns = settings.recyclersColumns; AppState.tts = settings.tts;
        AppState.allCardsExpanded = settings.aae; AppState.animation = settings.animation; AppState.qaTester = settings.qaTester;
        AppState.sessionTimeoutSec = settings.authPeriod; AppState.pinMode = settings.pin;
        AppState.smsClose = settings.smsClose; AppState.smsNumber = settings.smsNumber;
        AccountSettings.loadLite(context);
        TextScaler.scaleBase = getResources().getDisplayMetrics().scaledDensity;
        new TextScaler(context).loadTextScalers();

        new TextScaler().applyThemeToActivity(this);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        new StartupInitializer(context);
        if (new NetworkState(context).isCredentialsMissing()) {
            new SupportRegistrationLauncher(this, 1, "");
            finish();
            return;
        }
        new WorkScheduler(context).schedulePeriodicTasks(false);
        startService(new Intent(context, kot_Service_BackgroundUpdate.class));
        // The start-up checks (security, books, PI, unsent AVRs) answer through fcmReceiver.
        startService(new Intent(context, kot_Intent_FullUpdateCycle.class).putExtra(Base64Util.decodeBase64(getString(R.string.cs)), true)
                .putExtra("bookscheck", true).putExtra("picheck", true).putExtra("unsendedavr", true));
        new AppUpdateHelper(this);

        emptyText = findViewById(R.id.noActText);
        adapter = new AvrListAdapter(this);
        RecyclerView recyclerview = findViewById(R.id.rv_ActiveAvrs);
        recyclerview.setLayoutManager(TextScaler.createLayoutManager(true));
        recyclerview.setAdapter(adapter);

        searchBar = new SearchBarController(this, getString(R.string.start_title_active), false) {
            @Override
            public void onSearch(String query) {
                filterAvrs(query);
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(fcmReceiver, new IntentFilter("FCM"));

        // A cancelled or blocked authorisation closes the app.
        lock = new PinLockScreen(this, AppState.sessionTimeoutSec, true, true) {
            @Override
            public void onAuthCancelled() {
                finish();
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adapter == null) return;
        // The settings screen raises this flag when the theme or the text sizes change.
        if (AppState.appearanceChanged) {
            AppState.appearanceChanged = false;
            new TextScaler(context).saveTextScalers();
            recreate();
            return;
        }
        new AppUpdateHelper(this, true);
        searchBar.setFocusState(true);
        filterAvrs(query);
        if (AppState.pinMode == 1) lock.setLockTimeout(AppState.sessionTimeoutSec);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (searchBar != null) searchBar.setFocusState(false);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(fcmReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.main_sync) startService(new Intent(context, kot_Service_BackgroundUpdate.class));
        else if (id == R.id.main_completed) startActivity(new Intent(this, Activity_CompletedAvrs.class));
        else if (id == R.id.main_books) startActivity(new Intent(this, Activity_Books.class));
        else if (id == R.id.main_notify) startActivity(new Intent(this, Activity_Notify_History.class));
        else if (id == R.id.main_settings) startActivity(new Intent(this, Activity_Settings.class));
        else return super.onOptionsItemSelected(item);
        return true;
    }
}
