/*
 * Reads the current battery charge as a percentage string and passes the same number to
 * AppSettings.checkBatteryLevel before returning it.
 */
package com.syvidor.kotzulla.octopus.kot_Classes.helpers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.syvidor.kotzulla.octopus.kot_Classes.settings.AppSettings;

public class BatteryReader {
    Context context;
    public BatteryReader(Context context) {
        this.context = context;
    }

    public String getBatteryPercent() {
        // A null receiver returns the last sticky battery broadcast without registering anything,
        // so nothing needs unregistering. The result may be null.
        Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        // With no broadcast, level 0 and scale 1 give 0 percent. A missing extra reads as -1 and
        // takes the fixed 50 branch.
        int level = batteryStatus != null ? batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) : 0;
        int scale = batteryStatus != null ? batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1) : 1;
        AppSettings settings = new AppSettings(context);
        if(level == -1 || scale == -1) {
            float batteryPct = 50;
            settings.checkBatteryLevel(batteryPct);
            return String.valueOf(batteryPct);
        } else {
            // Level 45 and scale 100 give 45.0, returned as "45.0".
            float batteryPct = level / (float)scale * 100;
            settings.checkBatteryLevel(batteryPct);
            return String.valueOf(batteryPct);
        }
    }
}
