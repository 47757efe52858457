/*
 * Keeps the app settings in memory and in one SharedPreferences file, and merges settings
 * delivered as JSON. Both constructors run loadSettings first, so every field starts from its
 * stored value or default. The JSON constructor then overwrites the fields whose keys are present,
 * mirrors some of them into AppState statics, and persists the result with saveSettings. Single
 * setters change one field (and sometimes AppState) and write one key, while toJson turns the
 * current fields into an outgoing object. canConnectToServer, checkBatteryLevel and the boot-log
 * pair keep small state across instances through the same file.
 */
package com.syvidor.kotzulla.octopus.kot_Classes.settings;

import static android.content.Context.MODE_PRIVATE;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.syvidor.kotzulla.octopus.R;
import com.syvidor.kotzulla.octopus.kot_Classes.AppState;
import com.syvidor.kotzulla.octopus.kot_Classes.database.OctopusWriter;
import com.syvidor.kotzulla.octopus.kot_Classes.helpers.PluralFormatter;
import com.syvidor.kotzulla.octopus.kot_Classes.monitor.MessageLog;
import com.syvidor.kotzulla.octopus.kot_Classes.monitor.TimeChecker;
import com.syvidor.kotzulla.octopus.kot_Classes.ui.NotificationHelper;

import app.auth.Base64Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cache of the app settings kept in the SharedPreferences file
 * "com.syvidor.kotzulla.octopus_settings". Each setter updates the field and writes its key with
 * apply(), which returns before the write reaches disk. Some setters write only the preference and
 * leave the field unchanged until loadSettings runs again.
 */
public class AppSettings {
    /**
     * These flags are compared as text: isAutoMapEnabled treats only exactly "1" as on.
     * saveSettings skips any of these four that is empty, so a blank value never overwrites the
     * stored one.
     */
    public String logs = "1", automap = "0", autoCheckEnabled = "0", blocked = "0";
    private Context context;
    private SharedPreferences prefs;
    /**
     * Set only by the JSON constructor; toJson builds its own local object and does not read this
     * one.
     */
    private JSONObject json;
    /**
     * setBootCompleteLog becomes true only after markBootCompleteLogged writes the key and
     * loadSettings reads it back; logBootComplete consumes it.
     */
    public boolean saveImageToGallery = true, setBootCompleteLog = false;
    public boolean serverBecomeOnline = false, batteryLowWarning = false;
    /**
     * Time of the last connection allowed by canConnectToServer, taken from
     * AppState.getCurrentTimestamp and compared against millisecond limits.
     */
    public long serverConnectCooldown = 0L;
    public int googleApi = 1;
    public boolean showUpdateDetails = true;
    public int gh = 0;
    public int showAds = 0;
    public int qaTester = 0;
    public int allowAvrReset = 0, rejectType = 0;
    public int pin = 1;
    public boolean debugLogging = false;
    public int locTimeout = 300;
    public int locUpdate = 0;
    public int locForce = 0;
    public int sendWm = 0;
    public int adLoaded = 0;
    public int adOpened = 0;
    public int theme = 2;
    public int piMode = 0;
    public int showFileUploadNotify = 1;
    public int recyclersColumns = 1;
    public int webBrowserSwipe = 0;
    public int sendDbFile = 0;
    /**
     * The constructors always run loadSettings, which falls back to 86400 when "AUTHper" was never
     * stored, so this initial value is replaced before use.
     */
    public long authPeriod = 10800L;
    public int keepAvrDetailScreenOn = 1;
    public int tts = 0;
    public boolean aae = false;
    public int mustCheckBatteryOptimization = 1;
    public long updLocWarnThreshold = 300000L;
    public int updLocWarnPunish = 1;
    public int smsClose = 0;
    public String smsNumber = "";
    public int telemetry = 0;
    /**
     * Stored under "BTE_complete_good" and "BTE_complete_bad", but read from and sent in JSON as
     * "btecg" and "btecb".
     */
    public String btecGood = "", btecBad = "";
    public int mediumAvrClose = 0;
    public long mediumAvrCloseThreshold = 1800000L; //30 минут по умолчанию
    public int animation = 1;
    public int cccFlag = 0; // ccc


    /**
     * Reads every field from preferences and writes nothing.
     */
    public AppSettings(Context ctx) {
        this.context = ctx;
        loadSettings();
    }

    /**
     * Starts from the stored values, then overwrites each field whose key is present. Most keys
     * sit in their own try, so one bad value leaves only that field at its stored value. For
     * example, a non-numeric "ALocT" keeps the stored timeout while the later keys still apply.
     */
    public AppSettings(String jsonString, Context ctx) {
        this.context = ctx;
        loadSettings();
        try {
            this.json = new JSONObject(jsonString);
        } catch (JSONException e) {
            // Unparseable input keeps the stored values and skips saveSettings, so nothing is
            // written.
            return;
        }
        try {
            if (this.json.has("AUTHper")) {
                this.authPeriod = this.json.getLong("AUTHper");
                // The session timeout in AppState follows the new period at once, without waiting
                // for the write.
                AppState.sessionTimeoutSec = this.authPeriod;
            }
        } catch (Exception e) {

        }
        try {
            if (this.json.has("ALocT"))
                this.locTimeout = this.json.getInt("ALocT");
        } catch (Exception e) {

        }
        try {
            if (this.json.has("ALocupdate"))
                this.locUpdate = this.json.getInt("ALocupdate");
        } catch (Exception e) {

        }
        try {
            if (this.json.has("ALocforce"))
                this.locForce = this.json.getInt("ALocforce");
        } catch (Exception e) {

        }
        // A failure in this block returns from the constructor, unlike the other blocks. Later
        // keys are then not read and saveSettings is not called, so fields already updated change
        // only in this instance.
        try {
            if (this.json.has("logs")) this.logs = json.getString("logs");
            if (this.json.has("automap")) this.automap = json.getString("automap");
            if (this.json.has("autoCheckEnabled"))
                this.autoCheckEnabled = json.getString("autoCheckEnabled");
            if (this.json.has("blocked")) this.blocked = json.getString("blocked");
        } catch (JSONException e) {
            return;
        }
        try {
            if (this.json.has("sendWM")) this.sendWm = json.getInt("sendWM");
        } catch (Exception e) {

        }
        try {
            if (this.json.has("allowAVRreset")) this.allowAvrReset = json.getInt("allowAVRreset");
        } catch (Exception e) {

        }


        try {
            if (this.json.has("rejecttype")) this.rejectType = json.getInt("rejecttype");
        } catch (Exception e) {

        }
        try {
            if (this.json.has("showADs")) this.showAds = json.getInt("showADs");
        } catch (Exception e) {

        }
        try {
            if (this.json.has("gh")) this.gh = json.getInt("gh");
        } catch (Exception e) {

        }

        try {
            // piMode still holds the value loaded from preferences, so this compares the stored
            // mode with the incoming one. Inactive AVRs get their PI reset only on a change to 0.
            // For example, stored 1 and incoming 0 resets them, while stored 0 and incoming 0 does
            // not.
            if (this.json.has("pi")) {
                int oldPiMode = this.piMode;
                this.piMode = json.getInt("pi");
                if (oldPiMode != this.piMode && this.piMode == 0) {
                    new OctopusWriter(ctx).resetPiOfInactiveAvrs();
                }
            }
        } catch (Exception e) {

        }
        try {
            // The value is read twice so that this field and AppState get the same number. PIN,
            // SMSClose, SMSNumber and Telemetry below follow the same pattern.
            if (this.json.has("qatester")) {
                this.qaTester = json.getInt("qatester");
                AppState.qaTester = json.getInt("qatester");
            }
        } catch (Exception e) {

        }
        try {
            if (this.json.has("PIN")) {
                this.pin = json.getInt("PIN");
                AppState.pinMode = json.getInt("PIN");
            }
        } catch (Exception e) {

        }
        try {
            if (this.json.has("showFileUploadNotify"))
                this.showFileUploadNotify = json.getInt("showFileUploadNotify");
        } catch (Exception e) {

        }
        try {
            if (this.json.has("MustCheckBatteryOptimization"))
                this.mustCheckBatteryOptimization = json.getInt("MustCheckBatteryOptimization");
        } catch (Exception e) {

        }
        try {
            if (this.json.has("updLocWarnThres"))
                this.updLocWarnThreshold = json.getLong("updLocWarnThres");
        } catch (Exception e) {

        }
        try {
            if (this.json.has("updLocWarnPunish"))
                this.updLocWarnPunish = json.getInt("updLocWarnPunish");
        } catch (Exception e) {

        }
        try {
            if (this.json.has("SMSClose")) {
                this.smsClose = json.getInt("SMSClose");
                AppState.smsClose = json.getInt("SMSClose");
            }
        } catch (Exception e) {

        }
        try {
            if (this.json.has("SMSNumber")) {
                this.smsNumber = json.getString("SMSNumber");
                AppState.smsNumber = json.getString("SMSNumber");
            }
        } catch (Exception e) {

        }
        try {
            if (this.json.has("Telemetry")){
                this.telemetry = json.getInt("Telemetry");
                AppState.telemetry = json.getInt("Telemetry");
            }
        } catch (Exception e) {

        }
        try {
            if (this.json.has("mediumAVRClose"))
                this.mediumAvrClose = json.getInt("mediumAVRClose");
        } catch (Exception e) {

        }
        try {
            if (this.json.has("ccc"))
                this.cccFlag = json.getInt("ccc");
        } catch (Exception e) {

        }
        try {
            if (this.json.has("mediumAVRClose_threshold"))
                this.mediumAvrCloseThreshold = json.getInt("mediumAVRClose_threshold");
        } catch (Exception e) {

        }
        try {
            if (this.json.has("btecg")) this.btecGood = json.getString("btecg");
            if (this.json.has("btecb")) this.btecBad = json.getString("btecb");
        } catch (Exception e) {

        }


        // Persists the merged values, including the fields the JSON did not mention, in one apply.
        saveSettings();
    }


    /**
     * Загружает настройки локации из SharedPreferences
     */
    public static LocationConfig loadLocationConfig(Context context) {
        // Static reader that needs no AppSettings instance. When "ALocT" has never been written,
        // this falls back to 300, as loadSettings does.
        SharedPreferences prefs = context.getSharedPreferences(
                "com.syvidor.kotzulla.octopus_settings", MODE_PRIVATE);

        // Starts from the class defaults, then replaces each value with the stored one or the same
        // default.
        LocationConfig cfg = new LocationConfig();
        cfg.timeoutSeconds  = prefs.getInt("ALocT", 300);
        cfg.updateInterval  = prefs.getInt("ALocupdate", 0);
        cfg.forceInterval   = prefs.getInt("ALocforce", 0);
        return cfg;
    }

    /**
     * Значения настроек локации
     */
    public static class LocationConfig {
        public int timeoutSeconds  = 300;
        public int updateInterval  = 0;
        public int forceInterval   = 0;
    }

    /**
     * Static read with the same default of 1 that loadSettings uses, for callers without an
     * instance.
     */
    public static int getBatteryOptimizationCheck(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("com.syvidor.kotzulla.octopus_settings", MODE_PRIVATE);
        return prefs.getInt("MustCheckBatteryOptimization", 1);
    }

    /**
     * Keeps the field and the "batterylowWarning" key in step, so the warning state survives new
     * instances.
     */
    private void setBatteryLowWarning(boolean v) {
        this.batteryLowWarning = v;
        SharedPreferences.Editor editor = context.getSharedPreferences("com.syvidor.kotzulla.octopus_settings", MODE_PRIVATE).edit();
        editor.putBoolean("batterylowWarning", v);
        editor.apply();
    }

    public void setSendWm(int v) {
        this.sendWm = v;
        SharedPreferences.Editor editor = context.getSharedPreferences("com.syvidor.kotzulla.octopus_settings", MODE_PRIVATE).edit();
        editor.putInt("sendWM", this.sendWm);
        editor.apply();
    }

    /**
     * Also mirrors the value to AppState.tts. saveSettings does not write "TTS", so this setter is
     * what persists it.
     */
    public void setTts(int v) {
        this.tts = v;
        AppState.tts = v;
        SharedPreferences.Editor editor = context.getSharedPreferences("com.syvidor.kotzulla.octopus_settings", MODE_PRIVATE).edit();
        editor.putInt("TTS", this.tts);
        editor.apply();
    }

    /**
     * Only the key changes; keepAvrDetailScreenOn keeps its loaded value until loadSettings runs
     * again.
     */
    public void setKeepAvrDetailScreenOn(int v) {
        SharedPreferences.Editor editor = context.getSharedPreferences("com.syvidor.kotzulla.octopus_settings", MODE_PRIVATE).edit();
        editor.putInt("keep_Avr_detail_Screen_ON", v);
        editor.apply();
    }

    public void setSaveImageToGallery(boolean v) {
        this.saveImageToGallery = v;
        SharedPreferences.Editor editor = context.getSharedPreferences("com.syvidor.kotzulla.octopus_settings", MODE_PRIVATE).edit();
        editor.putBoolean("saveImageToGallery", this.saveImageToGallery);
        editor.apply();
    }

    public void setShowUpdateDetails(boolean v) {
        this.showUpdateDetails = v;
        SharedPreferences.Editor editor = context.getSharedPreferences("com.syvidor.kotzulla.octopus_settings", MODE_PRIVATE).edit();
        editor.putBoolean("showUpdateDetails", this.showUpdateDetails);
        editor.apply();
    }

    /**
     * Mirrors the value to AppState.allCardsExpanded. "AAE" is persisted only here, not by
     * saveSettings.
     */
    public void setAae(boolean v) {
        this.aae = v;
        AppState.allCardsExpanded = v;
        SharedPreferences.Editor editor = context.getSharedPreferences("com.syvidor.kotzulla.octopus_settings", MODE_PRIVATE).edit();
        editor.putBoolean("AAE", this.aae);
        editor.apply();
    }

    /**
     * Warns once per low-battery episode. A level in (0, 15] logs and shows notification 55 only
     * if the flag was clear, and then sets the flag; a level above 15 clears it. For example, 12
     * warns, a later 10 stays silent, 20 re-arms, and a following 14 warns again. A level of 0 or
     * below changes nothing.
     */
    public void checkBatteryLevel(float v) {
        if (v > 0.0F && v <= 15.0F) {
            if (!batteryLowWarning) {
                setBatteryLowWarning(true);
                // The log text is the decoded resource string followed by the float level, such as
                // 12.0.
                new MessageLog(context, Base64Util.decodeBase64(context.getString(R.string.blw)) + v, 0);
                new NotificationHelper(context).showNotificationWithId(55, context.getString(R.string.app_name) + " #Батарея", Base64Util.decodeBase64(context.getString(R.string.bln)));
            }
        } else {
            if (v > 15.0F) {
                if (batteryLowWarning) setBatteryLowWarning(false);
            }
        }

    }

    /**
     * Logs the boot entry once. markBootCompleteLogged stores true, a later instance picks it up
     * through loadSettings, and this method clears both the field and the key after logging.
     */
    public void logBootComplete() {
        if (setBootCompleteLog) {
            new MessageLog(context, Base64Util.decodeBase64(context.getString(R.string.bc)), 0);
            setBootCompleteLog = false;
            SharedPreferences.Editor editor = context.getSharedPreferences("com.syvidor.kotzulla.octopus_settings", MODE_PRIVATE).edit();
            editor.putBoolean("setBootCompleteLog", this.setBootCompleteLog);
            editor.apply();
        }
    }

    public void setQaTester(int i) {
        AppState.qaTester = i;
        qaTester = i;
        SharedPreferences.Editor editor = context.getSharedPreferences("com.syvidor.kotzulla.octopus_settings", MODE_PRIVATE).edit();
        editor.putInt("qatester", qaTester);
        editor.apply();
    }

    /**
     * After the write it sets AppState.appearanceChanged, so the change in column count is flagged
     * in shared state.
     */
    public void setRecyclersColumns(int i) {
        AppState.recyclersColumns = i;
        recyclersColumns = i;
        SharedPreferences.Editor editor = context.getSharedPreferences("com.syvidor.kotzulla.octopus_settings", MODE_PRIVATE).edit();
        editor.putInt("RecyclersColumns", recyclersColumns);
        editor.apply();
        AppState.appearanceChanged = true;
        return;
    }

    public void setTheme(int v) {
        AppState.theme = v;
        theme = v;
        SharedPreferences.Editor editor = context.getSharedPreferences("com.syvidor.kotzulla.octopus_settings", MODE_PRIVATE).edit();
        editor.putInt("Theme", theme);
        editor.apply();
    }

    public void setWebBrowserSwipe(int v) {
        webBrowserSwipe = v;
        SharedPreferences.Editor editor = context.getSharedPreferences("com.syvidor.kotzulla.octopus_settings", MODE_PRIVATE).edit();
        editor.putInt("WebBrowserSwipe", webBrowserSwipe);
        editor.apply();
    }

    public void setShowFileUploadNotify(int v) {
        showFileUploadNotify = v;
        SharedPreferences.Editor editor = context.getSharedPreferences("com.syvidor.kotzulla.octopus_settings", MODE_PRIVATE).edit();
        editor.putInt("showFileUploadNotify", showFileUploadNotify);
        editor.apply();
    }

    /**
     * Writes only the preference. This instance's setBootCompleteLog is unchanged, so
     * logBootComplete here does nothing until settings are reloaded.
     */
    public void markBootCompleteLogged() {
        SharedPreferences.Editor editor = context.getSharedPreferences("com.syvidor.kotzulla.octopus_settings", MODE_PRIVATE).edit();
        editor.putBoolean("setBootCompleteLog", true);
        editor.apply();
    }

    /**
     * Reopens the file into prefs, which saveSettings needs, and replaces every field with its
     * stored value or default. Values set on this instance but never written are lost.
     */
    public void loadSettings() {
        this.prefs = this.context.getSharedPreferences("com.syvidor.kotzulla.octopus_settings", MODE_PRIVATE);
        this.logs = this.prefs.getString("logs", "1");
        this.automap = this.prefs.getString("automap", "0");
        this.autoCheckEnabled = this.prefs.getString("autoCheckEnabled", "0");
        this.blocked = this.prefs.getString("blocked", "0");
        this.saveImageToGallery = this.prefs.getBoolean("saveImageToGallery", true);
        this.setBootCompleteLog = this.prefs.getBoolean("setBootCompleteLog", false);
        this.serverBecomeOnline = this.prefs.getBoolean("serverBecomeOnline", false);
        this.batteryLowWarning = this.prefs.getBoolean("batterylowWarning", false);
        this.googleApi = this.prefs.getInt("GoogleApi", 1);
        this.serverConnectCooldown = this.prefs.getLong("serverconnectcooldown", 0L);
        this.sendWm = this.prefs.getInt("sendWM", 0);
        this.allowAvrReset = this.prefs.getInt("allowAVRreset", 0);
        this.rejectType = this.prefs.getInt("rejecttype", 0);
        this.showUpdateDetails = this.prefs.getBoolean("showUpdateDetails", true);
        this.showAds = this.prefs.getInt("showADs", 0);
        this.gh = this.prefs.getInt("gh", 0);
        this.adLoaded = this.prefs.getInt("ADloaded", 0);
        this.adOpened = this.prefs.getInt("ADopened", 0);
        // The boolean "appStarted" is read into a local and not stored in any field.
        boolean appStarted = this.prefs.getBoolean("appStarted", true);
        this.theme = this.prefs.getInt("Theme", 2);
        this.piMode = this.prefs.getInt("pi", 0);
        this.showFileUploadNotify = this.prefs.getInt("showFileUploadNotify", 1);
        this.recyclersColumns = this.prefs.getInt("RecyclersColumns", 1);
        this.debugLogging = prefs.getBoolean("debugLogging", false);
        this.webBrowserSwipe = this.prefs.getInt("WebBrowserSwipe", 0);
        this.qaTester = this.prefs.getInt("qatester", 0);
        this.sendDbFile = this.prefs.getInt("SendDBFile", 0);
        this.authPeriod = this.prefs.getLong("AUTHper", 86400L);
        this.pin = this.prefs.getInt("PIN", 1);
        this.keepAvrDetailScreenOn = this.prefs.getInt("keep_Avr_detail_Screen_ON", 1);
        this.tts = this.prefs.getInt("TTS", 0);
        this.aae = this.prefs.getBoolean("AAE", false);
        this.locTimeout = this.prefs.getInt("ALocT", 300);
        this.locUpdate = this.prefs.getInt("ALocupdate", 0);
        this.locForce = this.prefs.getInt("ALocforce", 0);
        this.mustCheckBatteryOptimization = this.prefs.getInt("MustCheckBatteryOptimization", 1);
        this.updLocWarnThreshold = this.prefs.getLong("updLocWarnThres", 300000L);
        this.updLocWarnPunish = this.prefs.getInt("updLocWarnPunish", 1);
        this.smsClose = this.prefs.getInt("SMSClose", 0);
        this.telemetry = this.prefs.getInt("Telemetry", 0);
        this.smsNumber = this.prefs.getString("SMSNumber", "");
        this.mediumAvrClose = this.prefs.getInt("mediumAVRClose", 0);
        this.mediumAvrCloseThreshold = this.prefs.getLong("mediumAVRClose_threshold", 1800000L);
        this.btecGood = this.prefs.getString("BTE_complete_good", "");
        this.btecBad = this.prefs.getString("BTE_complete_bad", "");
        this.animation = this.prefs.getInt("Animation", 1);
        this.cccFlag = prefs.getInt("ccc", 0);
    }

    /**
     * "SendDBFile" is also written by saveSettings from the same field.
     */
    public void setSendDbFile(int v) {
        sendDbFile = v;
        SharedPreferences.Editor editor = context.getSharedPreferences("com.syvidor.kotzulla.octopus_settings", MODE_PRIVATE).edit();
        editor.putInt("SendDBFile", sendDbFile);
        editor.apply();
    }

    public void setGoogleApi(int i) {
        this.googleApi = i;
        SharedPreferences.Editor editor = context.getSharedPreferences("com.syvidor.kotzulla.octopus_settings", MODE_PRIVATE).edit();
        editor.putInt("GoogleApi", this.googleApi);
        editor.apply();
    }

    /**
     * Only the preference changes; serverBecomeOnline keeps its loaded value until loadSettings
     * runs again.
     */
    public void setServerBecomeOnline(boolean v) {
        SharedPreferences.Editor editor = context.getSharedPreferences("com.syvidor.kotzulla.octopus_settings", MODE_PRIVATE).edit();
        editor.putBoolean("serverBecomeOnline", v);
        editor.apply();
    }

    /**
     * Flips the flag, persists it and returns the new state; for example, false becomes true and
     * true is returned.
     */
    public boolean toggleDebugLogging() {
        if (debugLogging) {
            debugLogging = false;
        } else {
            debugLogging = true;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences("com.syvidor.kotzulla.octopus_settings", MODE_PRIVATE).edit();
        editor.putBoolean("debugLogging", this.debugLogging);
        editor.apply();
        return debugLogging;
    }

    /**
     * Writes the keys listed here in one batch through prefs, which loadSettings sets. Keys
     * changed only by their own setters, such as TTS, AAE, GoogleApi, debugLogging,
     * RecyclersColumns, WebBrowserSwipe and the ad counters, are not touched here. SMSNumber is
     * written even when it is empty.
     */
    public void saveSettings() {
        SharedPreferences.Editor editor = this.prefs.edit();
        if (!this.logs.equals("")) editor.putString("logs", this.logs);
        if (!this.blocked.equals("")) editor.putString("blocked", this.blocked);
        if (!this.automap.equals("")) editor.putString("automap", this.automap);
        if (!this.autoCheckEnabled.equals(""))
            editor.putString("autoCheckEnabled", this.autoCheckEnabled);

        editor.putBoolean("saveImageToGallery", this.saveImageToGallery);
        editor.putInt("sendWM", this.sendWm);
        editor.putInt("allowAVRreset", this.allowAvrReset);
        editor.putInt("rejecttype", this.rejectType);
        editor.putInt("showADs", this.showAds);
        editor.putInt("gh", this.gh);
        editor.putInt("Theme", this.theme);
        editor.putInt("pi", this.piMode);
        editor.putInt("showFileUploadNotify", this.showFileUploadNotify);
        editor.putInt("qatester", this.qaTester);
        editor.putInt("SendDBFile", this.sendDbFile);
        editor.putLong("AUTHper", this.authPeriod);
        editor.putLong("updLocWarnThres", this.updLocWarnThreshold);
        editor.putInt("updLocWarnPunish", this.updLocWarnPunish);
        editor.putInt("PIN", this.pin);
        editor.putInt("ALocT", this.locTimeout);
        editor.putInt("ALocupdate", this.locUpdate);
        editor.putInt("ALocforce", this.locForce);
        editor.putInt("MustCheckBatteryOptimization", this.mustCheckBatteryOptimization);
        editor.putInt("SMSClose", this.smsClose);
        editor.putInt("Telemetry", this.telemetry);
        editor.putString("SMSNumber", this.smsNumber);
        editor.putInt("mediumAVRClose", this.mediumAvrClose);
        editor.putLong("mediumAVRClose_threshold", this.mediumAvrCloseThreshold);
        editor.putString("BTE_complete_good", btecGood);
        editor.putString("BTE_complete_bad", btecBad);
        editor.putInt("Animation", this.animation);
        editor.putInt("ccc", this.cccFlag);
        editor.apply();
    }

    /**
     * Adds one to this instance's count and writes it. The count is not re-read from the file, so
     * it continues from the value loaded at construction. toJson sends it only when showAds is 1.
     */
    public void incrementAdLoaded() {
        ++this.adLoaded;
        SharedPreferences.Editor editor = context.getSharedPreferences("com.syvidor.kotzulla.octopus_settings", MODE_PRIVATE).edit();
        editor.putInt("ADloaded", this.adLoaded);
        editor.apply();
    }

    public void incrementAdOpened() {
        ++this.adOpened;
        SharedPreferences.Editor editor = context.getSharedPreferences("com.syvidor.kotzulla.octopus_settings", MODE_PRIVATE).edit();
        editor.putInt("ADopened", this.adOpened);
        editor.apply();
    }

    // подключение к серверу разрешено не чаще раза в 15 секунд
    public boolean canConnectToServer() {
        // Allows a connection when more than 15000 ms have passed, or when the clock reads more
        // than 1000 ms before the last mark, and then records now as the new mark. Otherwise it
        // shows the wait in whole seconds, rounded down: a timeDiff of 4200 gives (15000 - 4200) /
        // 1000 = 10.
        long timeDiff = AppState.getCurrentTimestamp(context) - this.serverConnectCooldown;
        if (timeDiff > 15000L || timeDiff < -1000L) {
            // The mark is recorded only on success, so a refused call does not extend the wait.
            this.serverConnectCooldown = AppState.getCurrentTimestamp(context);
            SharedPreferences.Editor editor = context.getSharedPreferences("com.syvidor.kotzulla.octopus_settings", MODE_PRIVATE).edit();
            editor.putLong("serverconnectcooldown", this.serverConnectCooldown);
            editor.apply();
            return true;
        } else {
            long remaining = (15000L - timeDiff) / 1000L;
            PluralFormatter pf = new PluralFormatter();
            // PluralFormatter chooses the word form that matches the count in remaining.
            String secondWord = pf.getSecondWord(remaining);
            Toast.makeText(this.context, "Подождите " + remaining + " " + secondWord + ".", Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Only the exact string "1" counts as enabled; "0", "" or any other value returns false.
     */
    public boolean isAutoMapEnabled() {
        return this.automap.equals("1") ? true : false;
    }

    public JSONObject toJson() {
        // Several keys are sent under short names that differ from the preference and server keys:
        // mcbo, ulwp, smsc, mac, tm, smsn and mact. The ad counters are included only when showAds
        // is 1, and the btec values only when AppState.lite is exactly 1.0F. "crb" is
        // recomputed by TimeChecker on every call. The method returns null if any put throws.
        JSONObject json = new JSONObject();

        try {
            json.put("automap", this.automap);
            json.put("logs", this.logs);
            json.put("autoCheckEnabled", this.autoCheckEnabled);
            json.put("GoogleApi", this.googleApi);
            json.put("showADs", this.showAds);
            if (this.showAds == 1) {
                json.put("ADloaded", this.adLoaded);
                json.put("ADopened", this.adOpened);
            }
            json.put("qatester", this.qaTester);
            json.put("gh", this.gh);
            json.put("pi", this.piMode);
            json.put("Theme", this.theme);
            json.put("showFileUploadNotify", this.showFileUploadNotify);
            json.put("allowAVRreset", this.allowAvrReset);
            json.put("rejecttype", this.rejectType);
            json.put("AUTHper", this.authPeriod);
            json.put("PIN", pin);
            json.put("updLocWarnThres", this.updLocWarnThreshold);
            json.put("ALocT", this.locTimeout);
            json.put("ALocupdate", this.locUpdate);
            json.put("ALocforce", this.locForce);
            json.put("mcbo", this.mustCheckBatteryOptimization);
            json.put("crb", new TimeChecker(this.context).checkTimeTampering() ? "1" : "0");
            json.put("ulwp", this.updLocWarnPunish);
            json.put("smsc", this.smsClose);
            json.put("mac", this.mediumAvrClose);
            json.put("tm", this.telemetry);
            json.put("ccc", this.cccFlag);
            if (AppState.lite == 1.0F) {
                json.put("btecg", this.btecGood);
                json.put("btecb", this.btecBad);
            }
            // smsn is added only when smsClose is 1, and mact only when mediumAvrClose is 1. Each
            // carries the stored value.
            if (this.smsClose == 1) json.put("smsn", this.smsNumber.equals("") ? "" : this.smsNumber);
            if (this.mediumAvrClose == 1)
                json.put("mact", this.mediumAvrCloseThreshold);
            return json;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Also mirrors the value to AppState.animation. saveSettings writes "Animation" too, from this
     * same field.
     */
    public void setAnimation(int v) {
        animation = v;
        AppState.animation = v;
        SharedPreferences.Editor editor = context.getSharedPreferences("com.syvidor.kotzulla.octopus_settings", MODE_PRIVATE).edit();
        editor.putInt("Animation", animation);
        editor.apply();
        return;
    }

    /**
     * Any string is stored, but isAutoMapEnabled reports true only for "1".
     */
    public void setAutoMap(String v) {
        this.automap = v;
        SharedPreferences.Editor editor = context.getSharedPreferences("com.syvidor.kotzulla.octopus_settings", MODE_PRIVATE).edit();
        editor.putString("automap", this.automap);
        editor.apply();
    }

    /**
     * Writes only "ALocforce". loadLocationConfig reads the same key, and apply updates the
     * in-memory preferences at once, so static readers see the new value immediately.
     */
    public void setLocForce(int v) {
        this.locForce = v;
        SharedPreferences.Editor editor = context.getSharedPreferences("com.syvidor.kotzulla.octopus_settings", MODE_PRIVATE).edit();
        editor.putInt("ALocforce", v);
        editor.apply();
    }
}
