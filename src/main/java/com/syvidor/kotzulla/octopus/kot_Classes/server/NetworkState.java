package com.syvidor.kotzulla.octopus.kot_Classes.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import com.syvidor.kotzulla.octopus.kot_Classes.AppState;

import java.lang.reflect.Method;

public class NetworkState {

    Context context;

    public NetworkState(Context context) {
        this.context = context;
    }

    /**
     * Before API 17 this always reports false.
     */
    public static boolean isAirplaneModeOn(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                && Settings.System.getInt(context.getContentResolver(),
                    Settings.System.AIRPLANE_MODE_ON, 0) != 0;
    }

    /**
     * Reads the mobile data state by reflection on ConnectivityManager. If the method is missing
     * or the call fails, it assumes data is enabled and returns true.
     */
    public static boolean isMobileDataEnabled(Context context){
        Object connectivityService = context.getSystemService(Context.CONNECTIVITY_SERVICE);
        ConnectivityManager cm = (ConnectivityManager) connectivityService;
        try {
            Class<?> c = Class.forName(cm.getClass().getName());
            Method m = c.getDeclaredMethod("getMobileDataEnabled");
            m.setAccessible(true);
            return (Boolean)m.invoke(cm);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Any failure, such as a missing Wi-Fi service, is treated as enabled.
     */
    public static boolean isWifiEnabled(Context context){
        try {
            WifiManager wifiManager = (WifiManager) context
                    .getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return wifiManager.isWifiEnabled();
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Doze idle mode exists only from API 23; older devices always count as not idle.
     */
    public boolean isDeviceIdle(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PowerManager pm = (PowerManager) this.context.getSystemService(Context.POWER_SERVICE);
            return pm.isDeviceIdleMode();
        }
        return false;
    }

    public boolean isConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network counts as disconnected.
        return (activeNetworkInfo != null && activeNetworkInfo.isConnected());
    }

    public boolean isOfflineMode() {
        return AppState.allCardsExpanded;
    }

    /**
     * Also loads the stored values into AppState as a side effect. Returns true when no server
     * prefix is stored, or when username or userPassword is still empty after reloading them from
     * preferences.
     */
    public boolean isCredentialsMissing() {
        if (AppState.urlPrefix.equals("")) {
            SharedPreferences sharedPreferences = this.context.getSharedPreferences("com.syvidor.kotzulla.octopus", Context.MODE_PRIVATE);
            String prefix = sharedPreferences.getString("server", "");
            AppState.username = sharedPreferences.getString("username", "");
            AppState.userPassword = sharedPreferences.getString("userpassword", "");
            // On this first load only the prefix decides the result; username and userPassword are
            // loaded but not checked.
            if (!"".equals(prefix)) {
                AppState.urlPrefix = prefix;
                return false;
            }
            return true;
        }
        // Empty cached values are reloaded from preferences before deciding.
        if (AppState.username.equals("") || AppState.userPassword.equals("")) {
            SharedPreferences sharedPreferences = this.context.getSharedPreferences("com.syvidor.kotzulla.octopus", Context.MODE_PRIVATE);
            AppState.username = sharedPreferences.getString("username", "");
            AppState.userPassword = sharedPreferences.getString("userpassword", "");
            if (AppState.username.equals("") || AppState.userPassword.equals("")) {
                return true;
            }
        }
        return false;
    }

}
