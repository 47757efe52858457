package com.syvidor.kotzulla.octopus.kot_Services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.syvidor.kotzulla.octopus.kot_Classes.settings.AppSettings;
import com.syvidor.kotzulla.octopus.kot_Classes.settings.AccountSettings;

import java.util.Collections;

/**
 * Takes one location fix and stops. AccountSettings.handleLocations stores it and sends the local
 * "FCM" broadcast with action 3, which TrafficFragment waits for. Without a fix within the
 * location timeout (setting "ALocT") the service stops without sending anything.
 */
public class kot_Service_LocationUpdate extends Service {
    private LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean running = false;

    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            new AccountSettings(getApplicationContext()).handleLocations(Collections.singletonList(location));
            stopSelf();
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
        // Only one fix is requested at a time; further starts while waiting are ignored.
        if (running)
            return START_NOT_STICKY;
        running = true;
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            // GPS first, the network provider when GPS is off
            String provider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
            locationManager.requestSingleUpdate(provider, listener, Looper.getMainLooper());
        } catch (Exception e) {
            // No permission or no provider
            stopSelf();
            return START_NOT_STICKY;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopSelf();
            }
        }, AppSettings.loadLocationConfig(this).timeoutSeconds * 1000L);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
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
