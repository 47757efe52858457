/*
 * Mirrors the app's private SharedPreferences file in public fields and in several AppState
 * statics, and writes changes back. One constructor loads every stored value through loadSettings.
 * The other applies a JSON object of server-sent settings key by key, storing each one and
 * broadcasting a refresh when storage changes or an sr value arrives. Setters update a field and
 * persist it at once with apply, while the time-gate methods compare AppState's current timestamp
 * with stored last-run times. handleLocations stores batches of location fixes, screens out mock
 * fixes and notifies listeners, and buildInfoJson assembles a device and state report from these
 * fields.
 */
package com.syvidor.kotzulla.octopus.kot_Classes.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Build;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.syvidor.kotzulla.octopus.R;
import com.syvidor.kotzulla.octopus.kot_Broadcast.BroadcastSender;
import com.syvidor.kotzulla.octopus.kot_Classes.AppState;
import com.syvidor.kotzulla.octopus.kot_Classes.database.OctopusRepository;
import com.syvidor.kotzulla.octopus.kot_Classes.database.OctopusWriter;
import com.syvidor.kotzulla.octopus.kot_Classes.location.LocationThrottle;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.TripLog;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.UserLocation;
import com.syvidor.kotzulla.octopus.kot_Classes.helpers.DeviceInfo;
import com.syvidor.kotzulla.octopus.kot_Classes.helpers.PluralFormatter;
import com.syvidor.kotzulla.octopus.kot_Classes.monitor.MessageLog;
import com.syvidor.kotzulla.octopus.kot_Classes.monitor.SecurityChecker;
import com.syvidor.kotzulla.octopus.kot_Classes.monitor.TimeChecker;
import com.syvidor.kotzulla.octopus.kot_Classes.ui.NotificationHelper;

import app.auth.Base64Util;
import app.auth.TextCodec;

import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountSettings {
    private Context context;
    /**
     * Last known position as "latitude,longitude" text, written by handleLocations and reread by
     * readCurrentLocation; it is empty until a position has been stored.
     */
    public String currentLocation = "";
    public boolean needToUpdate = false;

    /**
     * Stored under the key "sr". isSrState treats only 1 as set, and receiving this key from the
     * server always triggers the refresh broadcast.
     */
    public int srState = 0;

    public long lastUpdate = 0;

    public String appVersion = "";
    public String username = "";
    public String userPassword = "";
    public String fullName = "";
    public String storage = "";
    public String phone = "";
    public String gmail = "";
    public String lanMail = "";
    public String gcm = "";
    public String server = "";
    /**
     * install and forced are kept as "0"/"1" strings; setInstalled and setForced write "1", and
     * buildInfoJson reports both unchanged.
     */
    public String install = "1";
    public String forced = "0";
    public String userId = "";
    public String async = "0";


    public boolean goHome = false;

    public String dictionary = "0";
    public boolean dictionaryUpload = false;
    public long lastForce = 0;

    /**
     * Running byte totals increased by addDataUsage and reported together as
     * "compressed;decompressed".
     */
    public long compressedData = 0;
    public long decompressedData = 0;

    public long updateDelay = 0;

    /**
     * Minimum number of milliseconds between stored location batches, checked by isLocationDue;
     * the default 600000 is ten minutes, and the server can replace it.
     */
    public long lastLocationUpdateDelay = 600000;
    public long lastLocationUpdate = 0;
    /**
     * Defaults to 1200000 ms, which is twenty minutes; a value sent by the server is also copied
     * to AppState.clientRequestWaitMs.
     */
    public long clientRequestWaitTime = 1200000;
    public long lastAppsChecks = 0;
    public long lastGoHomeOp = 0;
    /**
     * deviceHash is an MD5 of buildDeviceInfo. appHash is an MD5 of a random string, and "-1" in
     * preferences marks it as never generated.
     */
    public String deviceHash = "";
    public String appHash = "";
    public long installDate = 0;
    public long updateDate = 0;

    public String homeLocation = "";
    public String currentAvrToday = "";
    /**
     * Read from the key "lite", mirrored into AppState.lite and sent back in buildInfoJson.
     */
    public float lite = 0f;

    public int needAppUpdate = 0;
    public int needAppUpdateForce = 0;

    public AccountSettings(Context context)
    {
        // Loads every stored value into the fields, so a new instance reflects the preferences at
        // the moment it is made; writes made later by other instances are not seen until
        // loadSettings runs again.
        this.context = context; loadSettings();
        if (!username.equals("") && !userPassword.equals("") && !storage.equals("")) { }
    }

    // Applies settings received as JSON and stores them in the preferences
    public AccountSettings(Context instance, String settings)
    {
        // This local flag, not the field of the same name, decides whether the refresh broadcast
        // is sent at the end.
        boolean needToUpdate = false;
        // This constructor does not call loadSettings, so fields not named in the JSON keep their
        // declared defaults. Only username, password, server, storage, sr, lite and the two delays
        // are copied into fields.
        context = instance;
        try {
            // JSON parsing and every unguarded getString share the outer JSONException catch. That
            // catch skips the remaining keys and the final apply, so in that case none of the
            // edits are written.
            JSONObject sets = new JSONObject(settings);
            SharedPreferences prefs = context.getSharedPreferences("com.syvidor.kotzulla.octopus", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();

            // Each recognized key is written under the same name. The account and server keys also
            // update the matching AppState statics, so the running app sees the new values at
            // once.
            if (sets.has("username")){editor.putString("username", sets.getString("username"));
                this.username = AppState.username = sets.getString("username");
                new MessageLog(context,"INFO: Username changed to " + username, 0);
            }

            if (sets.has("userpassword"))
            {
                editor.putString("userpassword", sets.getString("userpassword"));
                this.userPassword = AppState.userPassword = sets.getString("userpassword");
                new MessageLog(context,"INFO: Password changed", 0);
            }

            if (sets.has("server"))
            {
                editor.putString("server", sets.getString("server"));
                this.server = AppState.urlPrefix = sets.getString("server");
                new MessageLog(context,"Server address changed to " + server, 0);
            }

            // The keys from here through homelocation are only persisted; fields that read them
            // are filled on the next loadSettings.
            if (sets.has("fullname")){editor.putString("fullname", sets.getString("fullname"));

            }
            if (sets.has("storage")){
                editor.putString("storage", sets.getString("storage"));
                // The comparison reads prefs before editor.apply, so it still sees the old stored
                // value. Example: stored "A" and incoming "A" leave everything as it is; incoming
                // "B" clears the stock tables, sets the field to "B" and requests the refresh.
                if (!prefs.getString("storage", "").equals(sets.getString("storage"))) {
                    OctopusWriter octopusWriter = new OctopusWriter(context);
                    octopusWriter.clearStockTables();
                    needToUpdate = true;

                    this.storage = sets.getString("storage");

                }
            }

            if (sets.has("gmail")){editor.putString("gmail", sets.getString("gmail"));

            }

            if (sets.has("tabno")){editor.putString("tabno", sets.getString("tabno"));

            }

            if (sets.has("lanmail")){editor.putString("lanmail", sets.getString("lanmail"));

            }

            if (sets.has("phone")){editor.putString("phone", sets.getString("phone"));

            }

            if (sets.has("movement")){editor.putString("movement", sets.getString("movement"));

            }

            if (sets.has("homelocation")){editor.putString("homelocation", sets.getString("homelocation"));

            }

            // Numeric keys are read in their own try blocks, so a value that cannot be read as a
            // number skips only that key and the rest continue.
            if (sets.has("needAppUpdate")){ try {

                editor.putInt("needAppUpdate", sets.getInt("needAppUpdate"));
            }
            catch(Exception e)
            {

            }

            }

            if (sets.has("needAppUpdateForce")){
                try {
                    editor.putInt("needAppUpdateForce", sets.getInt("needAppUpdateForce"));
                }
                catch(Exception e)
                {

                }
            }

            if (sets.has("install")){editor.putString("install", sets.getString("install"));

            }
            if (sets.has("forced")){editor.putString("forced", sets.getString("forced"));

            }

            if (sets.has("async")){editor.putString("async", sets.getString("async"));

            }

            if (sets.has("userid")){editor.putString("userid", sets.getString("userid"));
                AppState.userId= sets.getString("userid");}

            if (sets.has("dictionary")){editor.putString("dictionary", sets.getString("dictionary"));

            }

            if (sets.has("allowGohome")){editor.putString("allowGohome", sets.getString("allowGohome"));

            }

            // The server time is passed to TimeChecker.syncBootTime rather than stored here; any
            // failure is ignored.
            if (sets.has("servertime")){

                try {
                    TimeChecker checker = new TimeChecker(context);

                    checker.syncBootTime(sets.getLong("servertime"));


                }
                catch(Exception e)
                {

                }
            }

            if (sets.has("update_delay"))
            {

                try{
                    editor.putLong("update_delay", sets.getLong("update_delay"));
                    // The delay is stored and mirrored to AppState.refreshIntervalMs; the
                    // updateDelay field is only filled by loadSettings.
                    AppState.refreshIntervalMs = sets.getLong("update_delay");
                }
                catch(Exception e)
                {

                }

            }

            if (sets.has("sr"))
            {

                try {
                    editor.putInt("sr", sets.getInt("sr"));
                    this.srState = sets.getInt("sr");
                    // Any "sr" value requests the refresh broadcast, even one equal to the stored
                    // value.
                    needToUpdate = true;
                }
                catch (Exception e)
                {

                }

            }

            if (sets.has("lite"))
            {
                try {
                    // Reading with getDouble and narrowing to float matches the putFloat/getFloat
                    // type used by loadLite and loadSettings.
                    float liteValue = (float) sets.getDouble("lite");
                    editor.putFloat("lite", liteValue);
                    this.lite = liteValue;
                    AppState.lite = liteValue;
                }
                catch (Exception e)
                {

                }
            }

            if (sets.has("logs"))
            {
                try {
                    editor.putString("logs", sets.getString("logs"));
                }
                catch (Exception e)
                {

                }
            }

            if (sets.has("automap"))
            {
                try {
                    editor.putString("automap", sets.getString("automap"));
                }
                catch (Exception e)
                {

                }
            }

            if (sets.has("autoCheckEnabled"))
            {
                try {
                    editor.putString("autoCheckEnabled", sets.getString("autoCheckEnabled"));
                }
                catch (Exception e)
                {

                }
            }

            if (sets.has("last_location_update_delay")) {
                try {
                    editor.putLong("last_location_update_delay", sets.getLong("last_location_update_delay"));
                    lastLocationUpdateDelay = sets.getLong("last_location_update_delay");
                } catch (Exception e) {

                }

            }

            if (sets.has("client_request_wait_time"))
            {
                try {
                    editor.putLong("client_request_wait_time", sets.getLong("client_request_wait_time"));
                    clientRequestWaitTime = sets.getLong("client_request_wait_time");
                    AppState.clientRequestWaitMs = clientRequestWaitTime;
                }
                catch (Exception e)
                {

                }
            }

            // apply writes every collected key in one batch, updating memory at once and the disk
            // asynchronously.
            editor.apply();

            if (needToUpdate)
            {
                // The local broadcast on action "FCM" with the extra action 70 reaches in-process
                // receivers. It is sent after apply, so receivers that read preferences see the
                // new values.
                Intent intent = new Intent("FCM");
                intent.putExtra("action",70);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        }
        catch(JSONException exception){}
    }

    /**
     * Stores the day string that checkDayChanged compares against, under the key
     * currentAVRisToday.
     */
    private void saveAvrToday(String today)
    {
        SharedPreferences prefs = context.getSharedPreferences("com.syvidor.kotzulla.octopus", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("currentAVRisToday",today);
        editor.apply();
    }

    /**
     * Static so it can be called without an instance. It copies the stored location and last
     * update time into AppState and returns the location, which is empty when none was saved.
     */
    public static String loadLocation(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences("com.syvidor.kotzulla.octopus", Context.MODE_PRIVATE);
        AppState.currentLocation = prefs.getString("currentLocation","");
        AppState.lastLocationUpdate = prefs.getLong("last_location_update",0);

        return AppState.currentLocation;
    }

    public static void saveLocation(Context context,Location location)
    {
        SharedPreferences prefs = context.getSharedPreferences("com.syvidor.kotzulla.octopus", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Example: latitude 55.75 and longitude 37.61 produce "55.75,37.61", the same format that
        // handleLocations builds.
        String currentLocation = location.getLatitude()+ "," + location.getLongitude();
        editor.putString("currentLocation",currentLocation);
        editor.apply();
        // The same string goes to LocationThrottle.recordUpdate, as it also does at the end of
        // handleLocations.
        LocationThrottle throttle = new LocationThrottle(context);
        throttle.recordUpdate(currentLocation);
    }

    /**
     * Hashes the manufacturer;model;SDK string with MD5 through TextCodec. With write set to true
     * the result is also stored under deviceHash; the field itself is not assigned here.
     */
    private String computeDeviceHash(boolean write)
    {
        TextCodec encrypter = new TextCodec();
        String res = encrypter.hash(buildDeviceInfo(),"MD5");
        if (write)
        {
            SharedPreferences prefs = context.getSharedPreferences("com.syvidor.kotzulla.octopus", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("deviceHash",res);
            editor.apply();
        }
        return res;
    }

    /**
     * Refreshes AppState.lite without building a full settings object; the value is 0 when it was
     * never set.
     */
    public static void loadLite(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences("com.syvidor.kotzulla.octopus", Context.MODE_PRIVATE);
        AppState.lite = prefs.getFloat("lite", 0f);
    }

    /**
     * Each setter below first updates its field and then persists it under its own key with apply,
     * so the field and the preferences agree right after the call.
     */
    public void setDictionaryUpload(boolean upload)
    {
        this.dictionaryUpload = upload;
        SharedPreferences prefs = context.getSharedPreferences("com.syvidor.kotzulla.octopus", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("dictionary_upload", this.dictionaryUpload);
        editor.apply();
    }

    public void setGcm(String regId) {
        this.gcm = regId;
        SharedPreferences prefs = context.getSharedPreferences("com.syvidor.kotzulla.octopus", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("gcm", this.gcm);
        editor.apply();
    }

    public void setGoHome(boolean goHome) {
        this.goHome = goHome;
        SharedPreferences prefs = context.getSharedPreferences("com.syvidor.kotzulla.octopus", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("go_home", this.goHome);
        editor.apply();
    }

    public void updateLastForce() {
        // Stamps lastForce with AppState's clock, which is the value isForceDue compares against.
        lastForce = AppState.getCurrentTimestamp(context);
        SharedPreferences prefs = context.getSharedPreferences("com.syvidor.kotzulla.octopus", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("last_force", this.lastForce);
        editor.apply();
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
        SharedPreferences prefs = context.getSharedPreferences("com.syvidor.kotzulla.octopus", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("lastupdate", this.lastUpdate);
        editor.apply();
    }

    public void setNeedToUpdate(boolean needToUpdate) {
        this.needToUpdate = needToUpdate;
        SharedPreferences prefs = context.getSharedPreferences("com.syvidor.kotzulla.octopus", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("NeedToUpdate", this.needToUpdate);
        editor.apply();
    }

    public void setServer(String server) {
        this.server = server;
        // Also updates AppState.urlPrefix, as the JSON constructor does for the key "server".
        AppState.urlPrefix= server;
        SharedPreferences prefs = context.getSharedPreferences("com.syvidor.kotzulla.octopus", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("server", this.server);
        editor.apply();
    }

    public void toggleGoHome() {
        // Reads go_home from preferences first, so the stored value is flipped even if this
        // instance's field is stale.
        loadGoHome();
        boolean goHomeNew = !goHome;
        setGoHome(goHomeNew);
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
        SharedPreferences prefs = context.getSharedPreferences("com.syvidor.kotzulla.octopus", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("appversion", this.appVersion);
        editor.apply();
    }

    // With checkOnly set only reports whether the timeout has passed, without logging or toasts
    public boolean tryGoHome(boolean checkOnly)
    {
        // Five minutes between trips normally; when SecurityChecker.disabled is set the wait drops
        // to 50000 ms.
        long timeOut = 300000;
        if (SecurityChecker.disabled == true) timeOut = 50000;


        long curTime = AppState.getCurrentTimestamp(context);
        long elapsed = curTime - lastGoHomeOp;
        // elapsed and this test use the same curTime, so the remaining time shown below is timeOut
        // minus elapsed. Example: a last trip 120000 ms ago with a 300000 ms timeout leaves 180000
        // ms.
        if (curTime - lastGoHomeOp > timeOut)
        {
            if (checkOnly) return true;

            // The TripLog is created with the stored location and the current goHome before the
            // timestamp is moved. goHome itself is not changed in this method.
            TripLog log = new TripLog(context,readCurrentLocation(),goHome);
            lastGoHomeOp = curTime;

            SharedPreferences prefs = context.getSharedPreferences("com.syvidor.kotzulla.octopus", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("last_GH_OP",lastGoHomeOp);
            editor.apply();

            // The toast text depends on goHome: false shows the going-back message and true shows
            // the arrived message.
            if (goHome == false) Toast.makeText(context,"Возвращаемся!",Toast.LENGTH_SHORT).show();
            else Toast.makeText(context,"Возвратились!",Toast.LENGTH_SHORT).show();
            return true;
        }
        else
        {
            if (checkOnly) return false;

            // formatMinutes must return a numeric string, because the result is parsed with
            // Long.parseLong. Below 1 the less-than-a-minute toast is shown; otherwise the count
            // is shown with the word PluralFormatter picks for it.
            String res = AppState.formatMinutes(timeOut - elapsed);
            long resLong = Long.parseLong(res);


            if (resLong >= 1) {
                PluralFormatter formatter = new PluralFormatter();
                Toast.makeText(context, "Вы подозрительно быстро перемещаетесь в пространстве, подождите " + res + " " + formatter.getMinuteWord(resLong), Toast.LENGTH_SHORT).show();
            }
            else
            {
                Toast.makeText(context, "Еще чуть-чуть, меньше минуты осталось", Toast.LENGTH_SHORT).show();
            }



        }
        return false;
    }

    /**
     * The NewApi suppression covers isFromMockProvider, which is only called when canCheckMocks
     * confirms API 18 or later.
     */
    @SuppressLint("NewApi")
    public void handleLocations(List<Location> locations)
    {
        // Precondition: locations must not be empty, because its last element is read
        // unconditionally below.
        SharedPreferences prefs = context.getSharedPreferences("com.syvidor.kotzulla.octopus", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        long current = AppState.getCurrentTimestamp(context);

        boolean mocks = false;      boolean canCheckMocks = false;
        if (android.os.Build.VERSION.SDK_INT>= Build.VERSION_CODES.JELLY_BEAN_MR2)
        {
            canCheckMocks = true;
        }

        // Storage is gated by isLocationDue, and the gate is stamped before the loop, so a batch
        // is stored as a whole. Example: with a 600000 ms delay and the last update 400000 ms ago,
        // the batch is skipped but currentLocation is still refreshed.
        if (isLocationDue()) {
            lastLocationUpdate = current;
            editor.putLong("last_location_update", current);
            for (Location location : locations) {
                // Locations from a mock provider are not stored
                if (canCheckMocks && location.isFromMockProvider())
                {
                    mocks = true;
                    continue;
                }
                OctopusWriter writer = new OctopusWriter(context);
                UserLocation userLocation = new UserLocation(context, username, location);
                writer.insertUserLocation(userLocation);
            }

            // One log entry at level 2 is written per batch, however many mock fixes the batch
            // held.
            if (mocks)
            {
                new MessageLog(context,Base64Util.decodeBase64( context.getString(R.string.fc)), 2);
            }
        }


        // When the batch was not stored, mocks stays false and only the newest fix is checked for
        // mocking. A stored batch with any mock fix takes the else branch.
        if (!mocks) {
            if (canCheckMocks && locations.get(locations.size() - 1).isFromMockProvider())
            {
                currentLocation = Base64Util.decodeBase64("");
                NotificationHelper notificationHelper = new NotificationHelper(context);
                notificationHelper.showNotificationWithId(51,context.getString(R.string.app_name),Base64Util.decodeBase64( context.getString(R.string.fld)));



            }
            else {
                // Otherwise the newest fix becomes currentLocation in "latitude,longitude" form.
                currentLocation = String.valueOf(locations.get(locations.size() - 1).getLatitude()) + "," + String.valueOf(locations.get(locations.size() - 1).getLongitude());
            }
        }
        else {
            currentLocation = Base64Util.decodeBase64("");
            NotificationHelper notificationHelper = new NotificationHelper(context);
            // Both mock branches post through NotificationHelper with the same notification id,
            // 51.
            notificationHelper.showNotificationWithId(51,context.getString(R.string.app_name),Base64Util.decodeBase64( context.getString(R.string.fld)));
        }

        // currentLocation is written whichever branch chose it, together with the
        // last_location_update stamp when the batch was stored.
        editor.putString("currentLocation", currentLocation);

        editor.apply();
        // loadLocation then copies the saved values into AppState for other components.
        loadLocation(context);

        LocationThrottle throttle = new LocationThrottle(context);
        throttle.recordUpdate(currentLocation);

        // Listeners are told after the save, through FCM action 3 and the widget action
        // "locationwoaddress".
        BroadcastSender sender = new BroadcastSender(context);
        sender.sendFcmAction(3);
        sender.sendWidgetAction("locationwoaddress");
    }

    public long updateUpdateDate() {
        SharedPreferences prefs = context.getSharedPreferences("com.syvidor.kotzulla.octopus", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Uses the wall clock System.currentTimeMillis, unlike the time gates, which use
        // AppState.getCurrentTimestamp.
        updateDate = System.currentTimeMillis();
        editor.putLong("updateDate", updateDate);
        editor.apply();
        return updateDate;
    }

    public void addDataUsage(long compressed, long decompressed) {
        // Adds to the running totals rather than replacing them, and saves both counters together.
        this.compressedData += compressed;
        this.decompressedData += decompressed;
        SharedPreferences prefs = context.getSharedPreferences("com.syvidor.kotzulla.octopus", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("compresseddata", this.compressedData);
        editor.putLong("decompresseddata", this.decompressedData);
        editor.apply();
    }

    public void resetDictionary() {
        SharedPreferences prefs = context.getSharedPreferences("com.syvidor.kotzulla.octopus", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Writes "0" to preferences only; the dictionary field keeps its value until loadSettings
        // runs, and buildInfoJson checks the field.
        editor.putString("dictionary", "0");
        editor.apply();
    }

    public void setForced() {
        this.forced = "1";
        SharedPreferences prefs = context.getSharedPreferences("com.syvidor.kotzulla.octopus", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("forced", this.forced);
        editor.apply();
    }

    public void clearPreferences() {
        // Removes every key in this preferences file; the fields of this instance keep their
        // current values.
        context.getSharedPreferences("com.syvidor.kotzulla.octopus", Context.MODE_PRIVATE).edit().clear().apply();
    }

    public void setInstalled() {
        this.install = "1";
        SharedPreferences prefs = context.getSharedPreferences("com.syvidor.kotzulla.octopus", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("install", this.install);
        editor.apply();
    }

    public boolean isSrState() {
        // Only exactly 1 counts as set; every other value returns false.
        return srState == 1;
    }

    public void checkDeviceHash()
    {
        // Recomputes the hash and rewrites the stored one only when it differs from the loaded
        // field, for example after the SDK number in the device string changes.
        String curHash = computeDeviceHash(false);
        if (deviceHash.equals(curHash) == false)
        {
            computeDeviceHash(true);
        }
    }

    public String generateAppHash()
    {
        // 128 characters are drawn from a 36-symbol alphabet, and nextInt(36) matches the
        // alphabet's length. The string is then hashed with MD5, stored and assigned to appHash.
        String characters = "abcdefghijklmnopqrstuvwxyz0123456789";
        Random rng = new Random();

        char[] text = new char[128];
        for (int i = 0; i < 128; i++)
        {
            text[i] = characters.charAt(rng.nextInt(36));
        }

        String res = new String(text);
        TextCodec encrypter = new TextCodec();
        String sdHash = encrypter.hash(res,"MD5");

        SharedPreferences prefs = context.getSharedPreferences("com.syvidor.kotzulla.octopus", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("appHash", sdHash);
        editor.apply();
        appHash = sdHash;
        return appHash;
    }

    public long updateInstallDate() {
        SharedPreferences prefs = context.getSharedPreferences("com.syvidor.kotzulla.octopus", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // loadSettings calls this when installDate is 0, so the first load stamps the install
        // time.
        installDate = System.currentTimeMillis();
        editor.putLong("installDate", installDate);
        editor.apply();
        return installDate;
    }

    public String readCurrentLocation()
    {
        SharedPreferences prefs = context.getSharedPreferences("com.syvidor.kotzulla.octopus", Context.MODE_PRIVATE);
        // Rereads from preferences and overwrites the field, picking up positions written by
        // saveLocation or by other instances.
        currentLocation = prefs.getString("currentLocation", "");
        return currentLocation;
    }

    public String buildDeviceInfo() {
        // Produces "manufacturer;model;sdk"; for example, a device on API 30 yields
        // "Maker;ModelX;30".
        return android.os.Build.MANUFACTURER + ";" + android.os.Build.MODEL + ";" + Build.VERSION.SDK_INT;
    }

    public String getGcm() {
        return gcm;
    }

    public boolean loadGoHome() {
        SharedPreferences preferences = context.getSharedPreferences("com.syvidor.kotzulla.octopus", Context.MODE_PRIVATE);
        // Refreshes the field from go_home, defaulting to false when the key is missing.
        goHome = preferences.getBoolean("go_home", false);
        return goHome;
    }

    public long loadLastUpdate() {
        SharedPreferences preferences = context.getSharedPreferences("com.syvidor.kotzulla.octopus", Context.MODE_PRIVATE);
        lastUpdate = preferences.getLong("lastupdate", 0);
        return lastUpdate;
    }

    public boolean isForceDue() {
        long curTime = AppState.getCurrentTimestamp(context);
        // Returns true at most once per 1000000 ms, about 16.7 minutes. A true result restamps
        // lastForce through updateLastForce, so an immediate repeat returns false.
        if (curTime - lastForce > 1000000) {
            updateLastForce();
            return true;
        } else {
            return false;
        }
    }

    public boolean checkAppsChecks(boolean write)
    {
        long curTime = AppState.getCurrentTimestamp(context);

        // The gate is 86351300 ms, which is 48700 ms short of 24 hours. With write set to false it
        // only reports; with write set to true it also restamps lastAppsChecks. resetAppsChecks
        // sets the stamp to 0 so the next check passes.
        if (curTime - lastAppsChecks > 86351300)
        {
            if (write) {
                lastAppsChecks = AppState.getCurrentTimestamp(context);
                SharedPreferences prefs = context.getSharedPreferences("com.syvidor.kotzulla.octopus", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putLong("last_apps_checks", lastAppsChecks);
                editor.apply();
            }
            return true;
        }
        else
        {
            return false;
        }
    }

    public void resetAppsChecks()
    {
        lastAppsChecks = 0;
        SharedPreferences prefs = context.getSharedPreferences("com.syvidor.kotzulla.octopus", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("last_apps_checks", lastAppsChecks);
        editor.apply();
    }

    public boolean isLocationDue() {
        long curTime = AppState.getCurrentTimestamp(context);
        // The comparison is strictly greater: exactly lastLocationUpdateDelay elapsed still
        // returns false. Example: with a 600000 ms delay, 600001 ms elapsed returns true.
        return curTime - lastLocationUpdate > lastLocationUpdateDelay;
    }

    public boolean loadNeedToUpdate() {
        SharedPreferences preferences = context.getSharedPreferences("com.syvidor.kotzulla.octopus", Context.MODE_PRIVATE);
        needToUpdate = preferences.getBoolean("NeedToUpdate", false);
        return needToUpdate;
    }

    public boolean checkDayChanged()
    {
        // Compares today's day-month-year string with the saved one. A first call with nothing
        // saved stores today and returns false; after that, true comes only on the first call
        // after the date changes.
        String today = AppState.formatWithPattern("dd-MM-yyyy",AppState.getCurrentTimestamp(context),false);
        if (this.currentAvrToday.equals("")) {
            currentAvrToday = today;
            saveAvrToday(today);
        }
        if (!currentAvrToday.equals(today)) {
            currentAvrToday = today;
            saveAvrToday(today);
            return true;
        }
        else return  false;
    }

    public void loadSettings() {
        // Every read has a default, so keys missing from preferences leave the fields at these
        // values.
        SharedPreferences preferences = context.getSharedPreferences("com.syvidor.kotzulla.octopus", Context.MODE_PRIVATE);

        appVersion = preferences.getString("appversion", "");

        username = preferences.getString("username", "");
        userPassword = preferences.getString("userpassword", "");
        fullName = preferences.getString("fullname", "");
        storage = preferences.getString("storage", "");
        gmail = preferences.getString("gmail", "");
        lanMail = preferences.getString("lanmail", "");
        phone = preferences.getString("phone", "");

        gcm = preferences.getString("gcm", "");
        String token = preferences.getString("tabno", "");
        server = preferences.getString("server", "");

        lastUpdate = preferences.getLong("lastupdate", 0);

        needToUpdate = preferences.getBoolean("NeedToUpdate", false);
        String move = preferences.getString("movement", "");
        currentLocation = preferences.getString("currentLocation", "");
        lastLocationUpdate = preferences.getLong("last_location_update", 0);
        lastLocationUpdateDelay = preferences.getLong("last_location_update_delay", 600000);
        srState = preferences.getInt("sr", 0);
        clientRequestWaitTime = preferences.getLong("client_request_wait_time", 1200000);
        lastAppsChecks = preferences.getLong("last_apps_checks", 0);
        install = preferences.getString("install", "1");
        forced = preferences.getString("forced", "0");

        compressedData = preferences.getLong("compresseddata", 0);
        decompressedData = preferences.getLong("decompresseddata", 0);

        updateDelay = preferences.getLong("update_delay", 1200000L);

        lastForce = preferences.getLong("last_force", 0);
        long lastForceAVR = preferences.getLong("last_force_AVR", 0);

        // Java evaluates the default argument before the lookup, so computeDeviceHash(true) runs
        // and stores the current hash on every load.
        deviceHash = preferences.getString("deviceHash", computeDeviceHash(true));

        dictionary = preferences.getString("dictionary", "0");
        dictionaryUpload = preferences.getBoolean("dictionary_upload", false);

        goHome = preferences.getBoolean("go_home", false);
        String allowGohome = preferences.getString("allowGohome", "0");
        lastGoHomeOp = preferences.getLong("last_GH_OP", 0);
        this.async = preferences.getString("async", "0");

        installDate = preferences.getLong("installDate", 0);
        updateDate = preferences.getLong("updateDate", 0);
        userId = preferences.getString("userid", "");

        homeLocation = preferences.getString("homelocation", "");
        currentAvrToday = preferences.getString("currentAVRisToday", "");

        needAppUpdate = preferences.getInt("needAppUpdate",0);
        needAppUpdateForce = preferences.getInt("needAppUpdateForce",0);

        lite = preferences.getFloat("lite",0f);

        appHash = preferences.getString("appHash", "-1");
        // "-1" marks a missing appHash; generateAppHash then creates, stores and assigns a new
        // one.
        if (appHash.equals("-1"))
        {
            generateAppHash();
        }

        if (installDate == 0) {
            updateInstallDate();
        }

    }

    public JSONObject buildInfoJson()
    {
        int sdk = Build.VERSION.SDK_INT;
        JSONObject jsonObject = new JSONObject();
        // Runs first so the stored device hash matches the current build info before the report is
        // built.
        checkDeviceHash();
        // The first, third and last groups return null on a JSONException. Failures in the second
        // and fourth groups are swallowed and only drop their own keys.
        try {

            jsonObject.put("storage", storage);
            jsonObject.put("gcm", gcm);
            jsonObject.put("install", install);
            jsonObject.put("forced", forced);
            jsonObject.put("device_info", buildDeviceInfo());
            // Example: 1200 compressed and 5000 decompressed bytes give "1200;5000".
            jsonObject.put("networksize", String.valueOf(compressedData) + ";" + String.valueOf(decompressedData));
            jsonObject.put("currentLocation", currentLocation);
            // Opens the repository to read the trip control's avrId; the same value is read again
            // below and sent as avr_run.
            jsonObject.put("current_avr", new OctopusRepository(context).getTripControl().avrId);
            jsonObject.put("sr", srState);
            jsonObject.put("deviceHash", deviceHash);
            jsonObject.put("appHash",appHash);
            jsonObject.put("async",async);
            jsonObject.put("installDate",installDate);
            jsonObject.put("updateDate",updateDate);
            jsonObject.put("userid",userId);
            jsonObject.put("update_delay",updateDelay);
            jsonObject.put("homelocation",homeLocation);
            jsonObject.put("needAppUpdate",needAppUpdate);
            jsonObject.put("lite",lite);

        }
        catch(JSONException ex)
        {
            return null;
        }

        try {
            jsonObject.put("dev_manufacturer", android.os.Build.MANUFACTURER);
            jsonObject.put("dev_model", Build.MODEL);
            jsonObject.put("dev_androidver", String.valueOf(sdk));
        }
        catch (Exception e)
        {

        }
        // Declared outside the blocks so the later blocks can use it. The catch below returns, so
        // code after it always sees an assigned checker.
        SecurityChecker securityChecker;
        try {

            DeviceInfo info2 = new DeviceInfo(context);

            securityChecker = new SecurityChecker(context);

            jsonObject.put("root",securityChecker.getSecurityState());

            jsonObject.put("dbsize",info2.getDatabaseSize());

            jsonObject.put("timezone",info2.getTimeZone());

            jsonObject.put("carrier",info2.getCarrier());
            // "1" on API 21 (Lollipop) and later, otherwise "0".
            jsonObject.put("tls", sdk >= Build.VERSION_CODES.LOLLIPOP ? "1" : "0");

            TimeChecker checker = new TimeChecker(context);
            jsonObject.put("boottime",checker.loadBootTime());
            jsonObject.put("currenttime",checker.validateAndGetTime(false,"",""));
            jsonObject.put("devicetime",checker.getCreateTime());

            OctopusRepository octopusRepository = new OctopusRepository(context);
            jsonObject.put("avr_run",octopusRepository.getTripControl().avrId);
            jsonObject.put("avr_started",octopusRepository.getReadyAvrIdsJson().toString());

            // The dictionary key is sent only while the field is "0"; otherwise it is left out.
            if (dictionary.equals("0")) {
                jsonObject.put("dictionary",dictionary);

            }


        }
        catch (JSONException exception)
        {
            return null;
        }


        // The signature and installer lookups are caught for any exception, and a failure leaves
        // these two keys out of the report.
        try {
            jsonObject.put("appsig",securityChecker.getSignatureHash());
            jsonObject.put("vend",securityChecker.getInstallerPackage());

        }
        catch (Exception e)
        {

        }

        try {

                // debbugable and kot_debug are added only when set, never with the value "0".
                if (securityChecker.isAppDebuggable())
                {
                    jsonObject.put("debbugable","1");
                }

                if (SecurityChecker.disabled)
                {
                    jsonObject.put("kot_debug","1");
                }
        }
        catch (JSONException exception)
        {
            return null;
        }

        return jsonObject;
    }


}
