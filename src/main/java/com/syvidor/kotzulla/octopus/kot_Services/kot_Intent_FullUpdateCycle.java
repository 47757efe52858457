/*
 * Runs a set of independent checks chosen by the extras of one intent, and reports each finding
 * through broadcasts to the app or its widget. Unviewed notifications are updated on every intent
 * first; after that the blocks for the server response, the device checks, the books check, the Pi
 * check and the unsent-AVR check run in that fixed order. One intent may carry several extras, and
 * then each matching block runs. Most findings go out as FCM action codes through BroadcastSender,
 * while the Pi and unsent-AVR notices build their own "FCM" intents.
 */
package com.syvidor.kotzulla.octopus.kot_Services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.syvidor.kotzulla.octopus.R;
import com.syvidor.kotzulla.octopus.kot_Broadcast.BroadcastSender;
import com.syvidor.kotzulla.octopus.kot_Classes.database.OctopusRepository;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.PiScreenshot;
import com.syvidor.kotzulla.octopus.kot_Classes.monitor.MessageLog;
import com.syvidor.kotzulla.octopus.kot_Classes.monitor.SecurityChecker;
import com.syvidor.kotzulla.octopus.kot_Classes.monitor.Telemetry;
import com.syvidor.kotzulla.octopus.kot_Classes.server.NetworkState;
import com.syvidor.kotzulla.octopus.kot_Classes.server.ServerUpdateParser;
import com.syvidor.kotzulla.octopus.kot_Classes.settings.AppSettings;
import com.syvidor.kotzulla.octopus.kot_Classes.settings.VersionStore;
import com.syvidor.kotzulla.octopus.kot_Classes.ui.StartupInitializer;

import app.auth.Base64Util;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class kot_Intent_FullUpdateCycle extends IntentService {
    Context context;

    public kot_Intent_FullUpdateCycle() {
        // The empty string is the name given to the IntentService worker thread.
        super("");

    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {

            context = getApplicationContext();

            new OctopusRepository(context).updateUnviewedNotifications();

            if (intent.hasExtra("response")) {
                // The objects created here are not kept; each is only constructed.
                new Telemetry(context, 60, null, null, false);
                new ServerUpdateParser(intent.getStringExtra("response"), context);
                BroadcastSender sender = new BroadcastSender(context);
                // Code 2 goes to FCM receivers and "update" goes to the widget once the response
                // has been parsed.
                sender.sendFcmAction(2);
                sender.sendWidgetAction("update");
            }
            // The extra's key is decoded from a string resource at run time.
            if (intent.hasExtra(Base64Util.decodeBase64(getString(R.string.cs)))) {
                SecurityChecker checker = new SecurityChecker(context);
                com.syvidor.kotzulla.octopus.kot_Services.LocationServiceController controller = new com.syvidor.kotzulla.octopus.kot_Services.LocationServiceController(context);
                // The location service is reconciled before any device check runs, so it happens
                // even when a check below sends a code.
                controller.reconcileService();
                // These two network checks only write log entries and do not affect the chain of
                // codes below.
                if (!NetworkState.isWifiEnabled(context) && !NetworkState.isMobileDataEnabled(context)) {
                    new MessageLog(context, "SUSPECT: WIFI and MobileData disabled", 2);
                }
                if (NetworkState.isAirplaneModeOn(context)) {
                    new MessageLog(context, "SUSPECT: AIRPLANE MODE ON", 2);
                }
                // Only the first check that matches sends a code: 50 for developer mode or
                // location spoofing, 51 for location turned off, 52 for a blacklisted app and 53
                // for the custom setting. For example, with developer mode on and location off,
                // only 50 is sent.
                if (checker.showDeveloperModeAlert()) {
                    BroadcastSender sender = new BroadcastSender(context);
                    sender.sendFcmAction(50);
                } else if (checker.checkLocationSpoofing()) {
                    BroadcastSender sender = new BroadcastSender(context);
                    sender.sendFcmAction(50);
                } else if (!SecurityChecker.isLocationEnabled(context)) {

                    BroadcastSender sender = new BroadcastSender(context);
                    sender.sendFcmAction(51);

                } else if (checker.hasBlacklistedApp()) {
                    BroadcastSender sender = new BroadcastSender(context);
                    sender.sendFcmAction(52);

                } else if (checker.checkCustomSetting()) {
                    BroadcastSender sender = new BroadcastSender(context);
                    sender.sendFcmAction(53);

                } else if (AppSettings.getBatteryOptimizationCheck(context) == 1) {
                    if (checker.checkBatteryOptimization()) {
                        BroadcastSender sender = new BroadcastSender(context);
                        sender.sendFcmAction(54);

                    }
                }
            }
            if (intent.hasExtra("bookscheck")) {
                // The startup initializer runs before the empty-database test.
                new StartupInitializer(context);
                OctopusRepository repository = new OctopusRepository(context);
                if (repository.isDatabaseEmpty()) {
                    // An empty database clears the stored versions, writes a log entry with level
                    // 1 and sends FCM action 0.
                    new VersionStore(context).clearVersions();
                    new MessageLog(context, "Corrupted Books detected", 1);
                    new BroadcastSender(context).sendFcmAction(0);
                }

            }
            if (intent.hasExtra("picheck")) {
                PiScreenshot piScreenshot = new PiScreenshot(context, "");
                // The notice is sent only when Pi mode is 1 and the repository reports a completed
                // Pi.
                if (piScreenshot.getPiMode() == 1) {
                    OctopusRepository repository = new OctopusRepository(context);
                    if (repository.hasCompletedPi()) {
                        Intent piNotice = new Intent("FCM");
                        piNotice.putExtra("action", 60);
                        // The same decoded string is used for both the message and the toast.
                        piNotice.putExtra("msg", Base64Util.decodeBase64(context.getString(R.string.ncpi)));
                        piNotice.putExtra("head", "octopus #ПРОФИНДУСТРИЯ");
                        piNotice.putExtra("toast", Base64Util.decodeBase64(context.getString(R.string.ncpi)));
                        LocalBroadcastManager.getInstance(context).sendBroadcast(piNotice);
                    }
                }

            }
            if (intent.hasExtra("unsendedavr")) {
                OctopusRepository repository = new OctopusRepository(context);
                // The same notice pattern as the Pi check, with its own header and string
                // resource, sent only when a completed AVR exists.
                if (repository.hasCompletedAvr()) {
                    Intent unsentNotice = new Intent("FCM");
                    unsentNotice.putExtra("action", 60);
                    unsentNotice.putExtra("msg", Base64Util.decodeBase64(context.getString(R.string.usa)));
                    unsentNotice.putExtra("head", "octopus #НеотправленныеАВР");
                    unsentNotice.putExtra("toast", Base64Util.decodeBase64(context.getString(R.string.usa)));
                    LocalBroadcastManager.getInstance(context).sendBroadcast(unsentNotice);
                }

            }


        }
    }
}
