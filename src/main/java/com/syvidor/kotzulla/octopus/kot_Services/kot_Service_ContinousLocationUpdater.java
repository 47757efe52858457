package com.syvidor.kotzulla.octopus.kot_Services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import com.syvidor.kotzulla.octopus.kot_Classes.settings.AppSettings;
import com.syvidor.kotzulla.octopus.kot_Classes.settings.AccountSettings;

import java.util.Collections;

/**
 * Route tracking while a trip is under way (departure to arrival). Every fix goes through
 * AccountSettings.handleLocations, which stores it in user_locations and keeps the current location.
 * Started and stopped by LocationServiceController; DataSyncWriter.rejectAvr also stops it.
 */
public class kot_Service_ContinousLocationUpdater extends Service {
    private LocationManager locationManager;
    private boolean tracking = false;

    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            new AccountSettings(getApplicationContext()).handleLocations(Collections.singletonList(location));
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!tracking) {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // The interval comes from the server setting "ALocupdate" (seconds); 0 means one minute.
            int interval = AppSettings.loadLocationConfig(this).updateInterval;
            long minTime = (interval > 0 ? interval : 60) * 1000L;
            try {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, 0f, listener, Looper.getMainLooper());
                tracking = true;
            } catch (Exception ignored) {
            }
            try {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, 0f, listener, Looper.getMainLooper());
                tracking = true;
            } catch (Exception ignored) {
            }
            // Neither provider could be used (no permission or none present)
            if (!tracking)
                stopSelf();
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        try {
            locationManager.removeUpdates(listener);
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
