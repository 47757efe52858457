package com.syvidor.kotzulla.octopus.kot_Services;

import android.content.Context;
import android.content.Intent;

import com.syvidor.kotzulla.octopus.kot_Classes.database.OctopusRepository;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.AvrRecord;
import com.syvidor.kotzulla.octopus.kot_Classes.monitor.MessageLog;
import com.syvidor.kotzulla.octopus.kot_Classes.settings.AppSettings;

/**
 * Starts and stops route tracking (kot_Service_ContinousLocationUpdater). Tracking belongs to the
 * trip between departure and arrival, or runs while the server forces it (push "lu", setting
 * locForce 1) until push "lus".
 */
public class LocationServiceController {
    private Context context;

    public LocationServiceController(Context context) {
        this.context = context;
    }

    public void startServiceNormal(String avrId) {
        try {
            context.startService(new Intent(context, kot_Service_ContinousLocationUpdater.class));
            new MessageLog(context, "ROUTES: Tracking started on AVR " + avrId, 7);
        } catch (Exception e) {
            // Background start not allowed
            new MessageLog(context, "ROUTES: Tracking NOT started on AVR " + avrId, 7);
        }
    }

    public void stopServiceNormal(String avrId) {
        context.stopService(new Intent(context, kot_Service_ContinousLocationUpdater.class));
        new MessageLog(context, "ROUTES: Tracking stopped on AVR " + avrId, 7);
    }

    /**
     * Remote start or stop, whatever the trip state. With log set the change is logged.
     */
    public void startServiceForced(boolean log) {
        try {
            context.startService(new Intent(context, kot_Service_ContinousLocationUpdater.class));
        } catch (Exception e) {
            // Background start not allowed
        }
        if (log)
            new MessageLog(context, "ROUTES: Tracking forced on", 7);
    }

    public void stopServiceForced(boolean log) {
        context.stopService(new Intent(context, kot_Service_ContinousLocationUpdater.class));
        if (log)
            new MessageLog(context, "ROUTES: Tracking forced off", 7);
    }

    /**
     * Brings the tracking in line with the stored trip: it runs only while the trip-control AVR has
     * departed and has neither arrived nor been completed, or while locForce is 1.
     */
    public void reconcileService() {
        OctopusRepository repository = new OctopusRepository(context);
        String avrId = repository.getTripControl().avrId;
        AvrRecord record = "".equals(avrId) ? null : repository.getAvrDone(avrId);
        if (record != null && record.tripToTime != 0 && record.arriveTime == 0 && record.completed == 0)
            startServiceNormal(avrId);
        else if (new AppSettings(context).locForce == 1)
            startServiceForced(false);
        else
            context.stopService(new Intent(context, kot_Service_ContinousLocationUpdater.class));
    }
}
