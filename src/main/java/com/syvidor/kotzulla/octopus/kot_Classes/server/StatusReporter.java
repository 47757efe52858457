package com.syvidor.kotzulla.octopus.kot_Classes.server;

import android.content.Context;

import com.syvidor.kotzulla.octopus.kot_Classes.AppState;
import com.syvidor.kotzulla.octopus.kot_Classes.database.OctopusRepository;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.NotifyRecord;
import com.syvidor.kotzulla.octopus.kot_Classes.helpers.BatteryReader;
import com.syvidor.kotzulla.octopus.kot_Classes.monitor.MessageLog;
import com.syvidor.kotzulla.octopus.kot_Classes.settings.AccountSettings;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import app.auth.AuthHelper;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/**
 * Sends a status snapshot from the constructor and reports through onStatusResult. The status is 0
 * when skipped as offline, 1 with the raw response body, and 2 on request failure.
 */
public abstract class StatusReporter {
    Context context;
    private boolean verbose = false;
    private int dozeMode = 0;
    /**
     * dozeMode 1 makes sending skip while the device is idle; the value is also sent as "doze".
     */
    protected StatusReporter(Context context, int dozeMode, boolean verbose) {
        this.context = context;
        this.verbose = verbose;
        this.dozeMode = dozeMode;
        AppState.shouldRefresh();
        sendStatus();
    }

    abstract public void onStatusResult(int status, String logText);

    public void sendStatus() {
        NetworkState networkState = new NetworkState(this.context);
        // Idle mode blocks sending only when dozeMode is 1; missing credentials or no active
        // connection always block it.
        if (networkState.isCredentialsMissing() || !networkState.isConnected() || (networkState.isDeviceIdle()&&this.dozeMode==1)) {
            if (this.verbose) {
                // verbose only adds a notification in the skipped case.
                AppState.runIfAdsEnabled(this.context, new NotifyRecord("Sending STATUS to server from WORKER (offline)", "Sending Status",
                        5));
            }
            onStatusResult(0, "");
        } else {
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            // Any failure while building parameters is logged, and the request is still posted
            // with the parameters added before it.
            try {
                AccountSettings settings = new AccountSettings(this.context);
                OctopusRepository repo = new OctopusRepository(this.context);
                params.put("service", "octopus");
                params.put("action", "csv2");
                params.put("username", settings.username);
                // Here the password goes through AuthHelper, unlike the database upload.
                params.put("userpassword", AuthHelper.encodePassword(settings.userPassword));
                params.put("uph", "1");
                params.put("userid", settings.userId);

                // add from settings
                params.put("loc", settings.currentLocation);
                params.put("last_upd", String.valueOf(settings.lastUpdate));
                params.put("device_hash", settings.deviceHash);

                // add from exist record
                params.put("avr_run", repo.getTripControl().avrId);

                params.put("avr_started", repo.getReadyAvrIdsJson().toString());
                params.put("avr_started2", repo.getSingleIncompleteAvrId());

                // Adjust battery
                params.put("batt", new BatteryReader(this.context).getBatteryPercent());

                // Adjust doze_mode
                params.put("doze", String.valueOf(this.dozeMode));

                // Adjust Traffic
                JSONObject avrTraffic = FullUpdateBuilder.buildAvrTrafficJson(this.context);
                params.put("traffic_data", avrTraffic.toString());

                // Get home flag
                params.put("gohome", settings.loadGoHome() ? "1" : "0");

            } catch (Exception e) {
                new MessageLog( this.context, e.toString(), true);
            }
            client.post(AppState.withPrefix("L29jdG9wdXMvYW5kcm9pZC9yZXF1ZXN0L2N1cnJlbnRzdGF0dXMyLnBocA=="), params, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    // Any HTTP success reports 1 and hands over the body unparsed.
                    onStatusResult(1, responseString);
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    onStatusResult(2, "");
                }
            });
        }
    }
}
