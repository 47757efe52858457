package com.syvidor.kotzulla.octopus.kot_Classes;

import android.content.Context;
import android.os.StrictMode;

import com.syvidor.kotzulla.octopus.kot_Classes.entity.NotifyRecord;
import com.syvidor.kotzulla.octopus.kot_Classes.monitor.TimeChecker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The app's static state, shared by every screen and service. Most fields mirror a setting of
 * AppSettings or AccountSettings under the same or a like name; allCardsExpanded holds the AAE
 * setting, telemetry starts at 9 (not read yet), and appearanceChanged tells the main screen to
 * redraw.
 */
public class AppState {
    public static String urlPrefix = "";
    public static String username = "";
    public static String userPassword = "";
    public static String userId = "";
    public static String locale = "";
    public static String appVersion = "1.0";
    public static String currentLocation = "";
    public static String currentAddress = "";
    public static String smsNumber = "";

    public static float lite = 0f;
    public static int theme = 2;
    public static int recyclersColumns = 1;
    public static int animation = 1;
    public static int tts = 0;
    public static int qaTester = 0;
    public static int pinMode = 1;
    public static int smsClose = 0;
    public static int telemetry = 9;
    public static int adsEnabled = 0;
    public static int parseMode = 0;
    public static boolean allCardsExpanded = false;

    public static long sessionTimeoutSec = 86400L;
    public static long refreshIntervalMs = 1200000L;
    public static long clientRequestWaitMs = 1200000L;
    public static long lastLocationUpdate = 0;

    public static boolean appearanceChanged = false;
    public static boolean hasUnviewedNotifications = false;

    // Set while the screen of the same name is in front.
    public static boolean photoviewOpen = false, avrHistoryOpen = false, workCodesListOpen = false,
            notifyHistoryOpen = false, completedAvrsOpen = false, spareIncomeOpen = false,
            scannerOpen = false, sparesOpen = false, locationEnabled = false;

    /**
     * Joins the server address and the path as given; the path is not decoded.
     */
    public static String withPrefix(String path) {
        if (urlPrefix.endsWith("/")) return urlPrefix + path;
        return urlPrefix + "/" + path;
    }

    /**
     * The server-synced clock of TimeChecker (saved boot time plus elapsed time), in milliseconds.
     */
    public static long getCurrentTimestamp(Context context) {
        return new TimeChecker(context).validateAndGetTime(false, "", "");
    }

    /**
     * Same clock, and logs a tampering entry for the given AVR and stage when the device clock
     * drifts away from it.
     */
    public static long getTimestampFor(Context context, String avrId, String tag) {
        return new TimeChecker(context).validateAndGetTime(true, avrId, tag);
    }

    /**
     * serverTime picks the server-synced clock, otherwise the device clock.
     */
    public static String formatCurrentTime(boolean serverTime, Context context) {
        return formatTimestamp(serverTime ? getCurrentTimestamp(context) : System.currentTimeMillis(), true);
    }

    /**
     * full adds the year and seconds.
     */
    public static String formatTimestamp(long time, boolean full) {
        return formatWithPattern(full ? "dd.MM.yyyy HH:mm:ss" : "dd.MM.yy HH:mm", time, false);
    }

    public static String formatWithPattern(String pattern, long time, boolean utc) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        if (utc) format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(time));
    }

    /**
     * si counts in units of 1000, otherwise 1024.
     */
    public static String formatFileSize(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) return bytes + " B";
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format(Locale.getDefault(), "%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

    /**
     * Whole minutes in a span of milliseconds.
     */
    public static String formatMinutes(long millis) {
        return String.valueOf(millis / 60000L);
    }

    /**
     * A span of milliseconds as H:MM:SS; a negative span keeps its sign.
     */
    public static String formatDuration(long millis) {
        String sign = millis < 0 ? "-" : "";
        long seconds = Math.abs(millis) / 1000L;
        return String.format(Locale.getDefault(), "%s%d:%02d:%02d", sign, seconds / 3600L, (seconds / 60L) % 60L, seconds % 60L);
    }

    /**
     * The last millisecond of the day that holds time.
     */
    public static long endOfDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTimeInMillis();
    }

    /**
     * Lets the calling thread use the network before a request goes out; true when it may refresh.
     */
    public static boolean shouldRefresh() {
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        return true;
    }

    /**
     * Stores the record in the notification history only while ads are enabled.
     */
    public static void runIfAdsEnabled(Context context, NotifyRecord record) {
        if (adsEnabled == 1) record.save(context);
    }
}
