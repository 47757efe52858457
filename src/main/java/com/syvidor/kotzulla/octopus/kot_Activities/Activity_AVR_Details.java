package com.syvidor.kotzulla.octopus.kot_Activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.WindowManager;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.syvidor.kotzulla.octopus.R;
import com.syvidor.kotzulla.octopus.kot_Broadcast.BroadcastSender;
import com.syvidor.kotzulla.octopus.kot_Classes.database.OctopusRepository;
import com.syvidor.kotzulla.octopus.kot_Classes.database.OctopusWriter;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.AvrController;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.IncomeEntry;
import com.syvidor.kotzulla.octopus.kot_Classes.helpers.FlagCalculator;
import com.syvidor.kotzulla.octopus.kot_Classes.settings.AppSettings;
import com.syvidor.kotzulla.octopus.kot_Classes.settings.AccountSettings;
import com.syvidor.kotzulla.octopus.kot_Classes.ui.TextScaler;
import com.syvidor.kotzulla.octopus.kot_Services.kot_Intent_FilePhotoHandler;
import com.syvidor.kotzulla.octopus.kot_UI.Fragments.ClientConnectFragment;
import com.syvidor.kotzulla.octopus.kot_UI.Fragments.InfoTabFragment;
import com.syvidor.kotzulla.octopus.kot_UI.Fragments.SparesTabFragment;
import com.syvidor.kotzulla.octopus.kot_UI.Fragments.WorkTabFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * One AVR ticket (extra "avr_id"), shown in four tab hosts: 0 info, 1 work, 2 spares, 3 client
 * connect. The pages reach the ticket, the database and the settings through the fields here, and
 * hear of each other's changes through the listeners.
 */
public class Activity_AVR_Details extends AppCompatActivity {

    public interface UpdateListener {
        void onUpdate();
    }

    public interface ReloadListener {
        void reloadSpareIncome();
    }

    public interface RefreshListener {
        void onRefresh();
    }

    public interface ResultListener {
        void onResult(int result);
    }

    public interface SpareChangeListener {
        void onSpareChanged(int position);
    }

    public Context appContext;
    public AvrController avr;
    public OctopusRepository database;
    public OctopusWriter writer;
    public AppSettings appSettings;
    public AccountSettings settingsStore;
    public WebView webView;

    /**
     * Last stage reached: 0 none, 1 departed, 2 arrived, 3 started, 4 finished.
     */
    public int workState = 0;
    /**
     * Cleared by a page before it opens another screen, so leaving for it does not close this one.
     */
    public boolean finishOnLeave = true;
    /**
     * Another AVR is arrived at and not finished; the editing pages stay locked.
     */
    public boolean hasActiveAvr = false;
    public boolean webActive = false;
    public boolean skipAutoFinish = false;
    public boolean navigationRequested = false;
    public boolean delayDatePicked = false;
    public boolean resumed = false;
    public boolean isReady = false;
    public boolean viewOnly = false;
    public boolean showAllGroups = true;
    /**
     * Completion code texts and TSS names for the completion page spinners.
     */
    public List<String> completeCodeTexts = new ArrayList<>();
    public List<String> tssNames = new ArrayList<>();

    public String photoPath = "";
    public int cameraRequestCode = 101;
    public int galleryRequestCode = 102;
    public int photoViewRequestCode = 103;
    public int incomeRequestCode = 104;
    /**
     * The used spare part waiting for the income screen's answer to incomeRequestCode.
     */
    public IncomeEntry pendingEntry = null;

    private int tab = 0;
    private BottomNavigationView navigation;
    private final int[] tabItems = {R.id.navigation_details_info, R.id.navigation_details_work,
            R.id.navigation_details_spares, R.id.navigation_details_client};

    private UpdateListener updateListener;
    private ResultListener resultListener;
    private SpareChangeListener spareChangeListener;
    private final List<ReloadListener> reloadListeners = new ArrayList<>();
    private final List<RefreshListener> refreshListeners = new ArrayList<>();

    /**
     * Progress of kot_Intent_FilePhotoHandler ("FPH", code in "action") goes to the photos page.
     */
    private final BroadcastReceiver photoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (resultListener != null) resultListener.onResult(intent.getIntExtra("action", 0));
        }
    };

    public void setUpdateListener(UpdateListener listener) {
        updateListener = listener;
    }

    public void addReloadListener(ReloadListener listener) {
        reloadListeners.add(listener);
    }

    public void addRefreshListener(RefreshListener listener) {
        refreshListeners.add(listener);
    }

    public void setResultListener(ResultListener listener) {
        resultListener = listener;
    }

    public void setSpareChangeListener(SpareChangeListener listener) {
        spareChangeListener = listener;
    }

    /**
     * View only, completed, not started, or another AVR active.
     */
    public boolean isReadOnly() {
        return viewOnly || avr.state.completed == 1 || avr.state.startTime == 0 || hasActiveAvr;
    }

    /**
     * The spare incomes of tab 2 are reloaded; show also switches to that tab.
     */
    public void reloadSpareIncome(int tab, boolean show) {
        for (ReloadListener listener : reloadListeners) listener.reloadSpareIncome();
        if (show) selectPage(tab);
    }

    public void selectPage(int page) {
        navigation.setSelectedItemId(tabItems[page]);
    }

    /**
     * The work on this AVR changed: the same "update" broadcast a trip step sends.
     */
    public void sendWorkState() {
        new BroadcastSender(appContext).sendWidgetAction("update");
    }

    public void notifyUpdate() {
        if (updateListener != null) updateListener.onUpdate();
    }

    /**
     * Work has started on this AVR: the pages locked until now unlock.
     */
    public void onWorkStarted() {
        for (RefreshListener listener : refreshListeners) listener.onRefresh();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();
        new TextScaler().applyThemeToActivity(this);
        setContentView(R.layout.activity_avr_details);

        database = new OctopusRepository(appContext);
        writer = new OctopusWriter(appContext);
        appSettings = new AppSettings(appContext);
        settingsStore = new AccountSettings(appContext);

        String avrId = getIntent().getStringExtra("avr_id");
        avr = database.getAvrController(avrId == null ? "" : avrId);
        // An unknown id gives an empty ticket: there is nothing to show.
        if (avr.avr.avrId.equals("")) {
            finish();
            return;
        }
        avr.updateHashtagStatus();
        workState = new FlagCalculator().getWorkState(avr.state);
        hasActiveAvr = database.hasOtherOpenAvr(avr.avr.avrId);
        completeCodeTexts = database.getCompleteCodeTexts();
        tssNames = database.getTssNames();

        if (appSettings.keepAvrDetailScreenOn == 1)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        LocalBroadcastManager.getInstance(appContext).registerReceiver(photoReceiver, new IntentFilter("FPH"));

        if (savedInstanceState != null) tab = savedInstanceState.getInt("tab");

        navigation = findViewById(R.id.avr_details_navigation);
        if (TextScaler.useTextScaler == 1) new TextScaler().applyBottomNavScale(navigation);
        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                for (int i = 0; i < tabItems.length; i++) {
                    if (tabItems[i] == item.getItemId()) {
                        showTab(i);
                        return true;
                    }
                }
                return false;
            }
        });
        navigation.setSelectedItemId(tabItems[tab]);
    }

    private void showTab(int tab) {
        this.tab = tab;
        webActive = false;
        Fragment host;
        if (tab == 1) host = new WorkTabFragment();
        else if (tab == 2) host = new SparesTabFragment();
        else if (tab == 3) host = new ClientConnectFragment();
        else host = new InfoTabFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.avr_details_container, host).commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("tab", tab);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        finishOnLeave = true;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        if (requestCode == cameraRequestCode) {
            if (resultCode == RESULT_OK) {
                Intent intent = new Intent(appContext, kot_Intent_FilePhotoHandler.class);
                intent.putExtra("photo", "");
                intent.putExtra("avr_id", avr.avr.avrId);
                intent.putExtra("PHOTOPATH", photoPath);
                startService(intent);
            }
        } else if (requestCode == galleryRequestCode) {
            if (resultCode == RESULT_OK && data != null) {
                Intent intent = new Intent(appContext, kot_Intent_FilePhotoHandler.class);
                intent.putExtra("avr_id", avr.avr.avrId);
                if (data.getClipData() != null) {
                    ArrayList<Uri> uris = new ArrayList<>();
                    for (int i = 0; i < data.getClipData().getItemCount(); i++)
                        uris.add(data.getClipData().getItemAt(i).getUri());
                    intent.putExtra("files", "");
                    intent.putParcelableArrayListExtra("uris", uris);
                } else {
                    intent.putExtra("file", "");
                    intent.putExtra("uri", data.getData());
                }
                startService(intent);
            }
        } else if (requestCode == photoViewRequestCode) {
            // The photo editor answers id -4 when it saved the photo, or the photo's id when it is
            // to be deleted.
            if (resultCode == RESULT_OK && data != null) {
                int id = data.getIntExtra("id", -4);
                if (id != -4) avr.state.photos.get(id).delete(appContext);
                if (resultListener != null) resultListener.onResult(44);
            }
        } else if (requestCode == incomeRequestCode) {
            // The income screen answers 9 with the "id" of the part taken in for the swapped one.
            if (resultCode == 9 && data != null && pendingEntry != null) {
                pendingEntry.prepareIncome(appContext, data.getStringExtra("id"), avr.avr.clientName, avr.avr.avrId);
                pendingEntry.serialRecord.save(appContext);
                pendingEntry.sparePart.incomed = 4;
                pendingEntry.sparePart.update(appContext);
                if (spareChangeListener != null) spareChangeListener.onSpareChanged(pendingEntry.position);
                reloadSpareIncome(2, false);
            }
            pendingEntry = null;
        }
    }

    @Override
    public void onBackPressed() {
        if (webActive && webView != null && webView.canGoBack()) webView.goBack();
        else super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    /**
     * Leaving the app closes the ticket, unless a page has just opened another screen.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (finishOnLeave && !skipAutoFinish && !isChangingConfigurations()) finish();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(photoReceiver);
        super.onDestroy();
    }
}
