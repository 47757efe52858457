package com.syvidor.kotzulla.octopus.kot_Schedulers;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.syvidor.kotzulla.octopus.kot_Classes.AppState;
import com.syvidor.kotzulla.octopus.kot_Classes.server.StatusReporter;
import com.syvidor.kotzulla.octopus.kot_Services.kot_Service_BackgroundUpdate;

import java.util.concurrent.TimeUnit;

/**
 * Periodic work through WorkManager: the background full update every AppState.refreshIntervalMs
 * (the server's update_delay; WorkManager runs nothing more often than every 15 minutes) and the
 * status report every 15 minutes. Both check the connection themselves when they run.
 */
public class WorkScheduler {
    private final Context context;

    public WorkScheduler(Context context) {
        this.context = context.getApplicationContext();
    }

    public void cancelAll() {
        WorkManager.getInstance(context).cancelAllWork();
    }

    /**
     * replace swaps work already scheduled for new requests; otherwise scheduled work is kept.
     */
    public void schedulePeriodicTasks(boolean replace) {
        ExistingPeriodicWorkPolicy policy = replace ? ExistingPeriodicWorkPolicy.REPLACE : ExistingPeriodicWorkPolicy.KEEP;
        WorkManager workManager = WorkManager.getInstance(context);
        workManager.enqueueUniquePeriodicWork("fullupdate", policy,
                new PeriodicWorkRequest.Builder(UpdateWorker.class, AppState.refreshIntervalMs, TimeUnit.MILLISECONDS).build());
        workManager.enqueueUniquePeriodicWork("status", policy,
                new PeriodicWorkRequest.Builder(StatusWorker.class, PeriodicWorkRequest.MIN_PERIODIC_INTERVAL_MILLIS, TimeUnit.MILLISECONDS).build());
    }

    /**
     * Starts kot_Service_BackgroundUpdate, which sends one full update.
     */
    public static class UpdateWorker extends Worker {
        public UpdateWorker(@NonNull Context context, @NonNull WorkerParameters params) {
            super(context, params);
        }

        @NonNull
        @Override
        public Result doWork() {
            getApplicationContext().startService(new Intent(getApplicationContext(), kot_Service_BackgroundUpdate.class));
            return Result.success();
        }
    }

    /**
     * Sends the status snapshot; skipped while the device is idle (doze mode 1).
     */
    public static class StatusWorker extends Worker {
        public StatusWorker(@NonNull Context context, @NonNull WorkerParameters params) {
            super(context, params);
        }

        @NonNull
        @Override
        public Result doWork() {
            new StatusReporter(getApplicationContext(), 1, false) {
                @Override
                public void onStatusResult(int status, String logText) {
                }
            };
            return Result.success();
        }
    }
}
