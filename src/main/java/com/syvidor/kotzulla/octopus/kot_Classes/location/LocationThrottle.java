package com.syvidor.kotzulla.octopus.kot_Classes.location;

import android.content.Context;
import android.content.SharedPreferences;

import com.syvidor.kotzulla.octopus.kot_Classes.AppState;

/**
 * Remembers the last location fix ("lat,lon") and when it came, on the app clock, to tell whether
 * the fix has grown older than a given age. An empty fix (a dropped mock location) is not recorded.
 */
public class LocationThrottle {
    private SharedPreferences prefs;
    private Context context;

    public LocationThrottle(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences("com.syvidor.kotzulla.octopus", Context.MODE_PRIVATE);
    }

    public void recordUpdate(String latlon) {
        if (latlon == null || latlon.equals("")) return;
        prefs.edit().putString("throttle_location", latlon)
                .putLong("throttle_time", AppState.getCurrentTimestamp(context)).apply();
    }

    /**
     * True when the last recorded fix is older than maxAgeMs milliseconds, or none was recorded.
     */
    public boolean isIntervalElapsed(long maxAgeMs) {
        long last = prefs.getLong("throttle_time", 0);
        return last == 0 || AppState.getCurrentTimestamp(context) - last > maxAgeMs;
    }
}
