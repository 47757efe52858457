package com.syvidor.kotzulla.octopus.kot_Classes.helpers;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;

import com.syvidor.kotzulla.octopus.kot_Classes.entity.ServiceRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * Device facts sent to the server and shown in the settings: database size, time zone and UTC
 * offset, mobile carrier, free internal and external storage; and the order of the AVR list.
 */
public class DeviceInfo {
    private Context context;

    public DeviceInfo(Context context) {
        this.context = context;
    }

    /**
     * The part of s at position idx when split at sep; s itself when sep does not occur and idx is
     * 0, "" when there is no such part.
     */
    public static String getSplitPart(String s, String sep, int idx) {
        String[] parts = s.split(Pattern.quote(sep));
        return idx < parts.length ? parts[idx] : "";
    }

    /**
     * The AVR on the current trip first, then the expanded (arrived, not finished) ones, then the
     * rest; each group keeps the order of items.
     */
    public List<ServiceRequest> orderByTrip(List<ServiceRequest> items, List<String> expandedIds, String selectedId) {
        List<ServiceRequest> first = new ArrayList<>(), expanded = new ArrayList<>(), rest = new ArrayList<>();
        for (ServiceRequest item : items) {
            if (item.getAvrId().equals(selectedId)) first.add(item);
            else if (expandedIds.contains(item.getAvrId())) expanded.add(item);
            else rest.add(item);
        }
        first.addAll(expanded);
        first.addAll(rest);
        return first;
    }

    public long getDatabaseSize() {
        return context.getDatabasePath("octopus.db").length();
    }

    public String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    /**
     * Offset of local time from UTC now, in milliseconds.
     */
    public int getUtcOffset() {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis());
    }

    public String getCarrier() {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager == null ? "" : manager.getNetworkOperatorName();
    }

    /**
     * Free bytes on the internal storage that holds the app's data.
     */
    public long getInternalStorageSize() {
        return freeBytes(Environment.getDataDirectory());
    }

    /**
     * Free bytes on the external storage, 0 when none is mounted.
     */
    public long getExternalStorageSize() {
        File dir = context.getExternalFilesDir(null);
        if (dir == null || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) return 0;
        return freeBytes(dir);
    }

    private long freeBytes(File dir) {
        StatFs stat = new StatFs(dir.getPath());
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }
}
