/*
 * Runs device and app checks and records the failures in the local log. Static methods test
 * location permissions, whether location services are on and, on older Android versions, whether
 * mock locations are allowed. Instance methods test developer options, the debuggable flag, a
 * blocked setting, installed packages against a suspect list, battery optimization and location
 * spoofing, and report root and developer-settings state. Most negative results write a MessageLog
 * whose text is decoded from a string resource, and showDeveloperModeWarning also opens
 * Activity_Support_Registration. Setting the static disabled flag, which every instance shares,
 * makes the debuggable, developer-mode, battery and spoofing checks return false without checking
 * anything.
 */
package com.syvidor.kotzulla.octopus.kot_Classes.monitor;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import com.syvidor.kotzulla.octopus.R;
import com.syvidor.kotzulla.octopus.kot_Activities.Activity_Support_Registration;
import com.syvidor.kotzulla.octopus.kot_Classes.database.OctopusRepository;
import com.syvidor.kotzulla.octopus.kot_Classes.settings.AppSettings;
import com.scottyab.rootbeer.RootBeer;

import app.auth.Base64Util;
import app.detect.LocationSpoofDetector;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

//############################################################
//            SECURITY Check
//############################################################
public class SecurityChecker {

//    ###################################
//            FIELDS
//    ===================================

    public static boolean disabled;
    /**
     * Supplies the package manager, content resolver, string resources and activity launching for
     * the instance methods.
     */
    private Context context;

//    #########################################################
//                CONSTRUCTOR
//    =========================================================

    public SecurityChecker(Context appContext) {
        this.context = appContext;
    }
//
//    ###################################
//            PRIVATE METHOD
//    ===================================

    public static boolean isLocationEnabled(Context cont) {
        // From KitKat on, the LOCATION_MODE setting is read; older versions read the list of
        // allowed location providers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            /*
             * KITKAT is the SDK version code for Android 4.4.
             * This code will only be executed on devices running SDK >= Android 4.4 (19).
             */
            int locationMode = 0;
            try {
                // If the setting is missing, locationMode stays 0, which counts as location off.
                locationMode = Settings.Secure.getInt(cont.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            // A mode of 0 means location is off; any other mode goes on to the mock check.
            if (locationMode == 0) {
                // Logged with type 2, as are the other failure messages in this class except the
                // battery one.
                new MessageLog(cont, Base64Util.decodeBase64(cont.getString(R.string.ngA)), 2);
                return false;
            } else {
                //gps enabled, check mocking now
                if (isMockLocationEnabled(cont)) {
                    new MessageLog(cont, Base64Util.decodeBase64(cont.getString(R.string.ngM)), 2);
                    return false;
                } else {
                    return true;
                }
            }
        } else {
            /*
             * This code will only be executed on devices running an SDK version below Android 4.4 (19).
             * LOCATION_PROVIDERS_ALLOWED was deprecated as of Android 4.4, so we need it for devices < KITKAT
             */
            String locationProviders = Settings.Secure.getString(cont.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            // A null or empty provider list means no provider is enabled.
            if (TextUtils.isEmpty(locationProviders)) {
                new MessageLog(cont, Base64Util.decodeBase64(cont.getString(R.string.ngA)), 2);
                return false;
            } else if (isMockLocationEnabled(cont)) {
                new MessageLog(cont, Base64Util.decodeBase64(cont.getString(R.string.ngM)), 2);
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Reads ALLOW_MOCK_LOCATION only on API 18 and lower, so on newer versions this returns false
     * and isLocationEnabled's mock branch never fires.
     */
    private static boolean isMockLocationEnabled(Context cont) {
        //returns true if mock location enabled, false if not enabled.
        boolean isMock = false;
        if (Build.VERSION.SDK_INT <= 18) {
            try {
                // A missing setting gives null, equals then throws, and the catch turns that into
                // false; any value other than "0" counts as mock locations allowed.
                isMock = !Settings.Secure.getString(cont.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION).equals("0");
            } catch (Exception e) {
                isMock = false;
            }
        }
        return isMock;
    }

    /**
     * Any exception stops the scan, and the method returns whatever names were gathered so far,
     * possibly none.
     */
    private List<String> getInstalledPackageNames() {
        List<String> res = new ArrayList<String>();
        try {
            PackageManager pm = this.context.getPackageManager();
            List<ApplicationInfo> l = pm.getInstalledApplications(PackageManager.GET_META_DATA);

            for (ApplicationInfo ai : l) {
                res.add(ai.packageName);
            }
        } catch (Exception e) {
        }

        return res;
    }

    private boolean isDeveloperModeEnabled() {
        // API 16 and above read DEVELOPMENT_SETTINGS_ENABLED, older versions read ADB_ENABLED; a
        // missing setting defaults to 0, and any nonzero value counts as enabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return Settings.Secure.getInt(context.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) != 0;
        } else if (Build.VERSION.SDK_INT >= 16) {
            return Settings.Secure.getInt(context.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) != 0;
        } else {
            return Settings.Secure.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) != 0;
        }
    }

    /**
     * Uses the RootBeer library's individual root checks instead of one combined call, so the
     * binary check below can be run conditionally.
     */
    private boolean isRooted() {
        RootBeer rooter = new RootBeer(this.context);
        // Stops at the first positive check
        boolean rooted = rooter.detectRootManagementApps()
                || rooter.detectPotentiallyDangerousApps()
                || rooter.checkForBinary("su")
                || rooter.checkForDangerousProps()
                || rooter.checkForRWPaths()
                || rooter.detectTestKeys()
                || rooter.checkSuExists()
                || rooter.checkForRootNative();
        // The last check is skipped on IRBIS devices
        if (!rooted && !android.os.Build.MANUFACTURER.equals("IRBIS")) {
            // Runs only when every earlier check was negative.
            rooted = rooter.checkForMagiskBinary();
        }

        return rooted;
    }

//    ###################################
//            PUBLIC METHOD
//    ===================================

    public static boolean checkLocationPermissions(Context cont, boolean needCheckLocationEnabled) {
        boolean permissionGranted = true;
        // The && binds tighter than the ||s, so background location is required only on Android Q
        // and above; on API 28, for example, coarse and fine being granted is enough.
        if ((androidx.core.content.ContextCompat.checkSelfPermission(cont, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) != true ||
                        (androidx.core.content.ContextCompat.checkSelfPermission(cont, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) != true ||
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                                androidx.core.content.ContextCompat.checkSelfPermission(cont, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED != true
            ) {

            permissionGranted = false;

            // A missing permission is logged here, and the location-services check below still
            // runs and may log its own message.
            new MessageLog(cont, Base64Util.decodeBase64(cont.getString(R.string.nlp)), 2);
        }

        // Location services are checked even when a permission is missing
        boolean locationEnabled = true;
        // When the caller passes false, only the permission result decides the return value.
        if (needCheckLocationEnabled) {
            locationEnabled = isLocationEnabled(cont);
        }

        if (!locationEnabled) {
            permissionGranted = false;
        }
        return permissionGranted;
    }

    public boolean checkCustomSetting() {
        AppSettings setting = new AppSettings(this.context);
        boolean result = false;

        // Any value other than "0", including an empty string, counts as blocked.
        if (!setting.blocked.equals("0")) {
            result = true;
        }

        return result;
    }

    public boolean isAppDebuggable() {
        if (this.disabled) {
            return false;
        } else {
            // Tests the FLAG_DEBUGGABLE bit in this app's own ApplicationInfo flags.
            return (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        }
    }

    /**
     * Same test as showDeveloperModeAlert, but it also opens the support screen on page 2 with a
     * decoded warning message.
     */
    public boolean showDeveloperModeWarning() {
        boolean isDev = false;
        if (this.disabled) {
            return isDev;
        } else {
            if (isDeveloperModeEnabled()) {
                new MessageLog(context, Base64Util.decodeBase64(context.getString(R.string.de_e)), 2);
                Intent myIntent = new Intent(context, Activity_Support_Registration.class);
                // NEW_TASK is needed because the context may not be an Activity;
                // EXCLUDE_FROM_RECENTS keeps the warning screen out of the recent-apps list.
                myIntent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NEW_TASK);
                myIntent.putExtra("page", 2);
                myIntent.putExtra("message", Base64Util.decodeBase64(context.getString(R.string.DE_W)));
                this.context.startActivity(myIntent);

                isDev = true;
            }

            return isDev;
        }
    }

    /**
     * Logs the developer-mode message and returns true, without showing any UI.
     */
    public boolean showDeveloperModeAlert() {
        boolean isDev = false;
        if (this.disabled) {
            return isDev;
        } else {
            if (isDeveloperModeEnabled()) {
                new MessageLog(context, Base64Util.decodeBase64(context.getString(R.string.de_e)), 2);
                isDev = true;
            }

            return isDev;
        }
    }

    public boolean hasBlacklistedApp() {
        boolean appFound = false;
        // The suspect package names come from OctopusRepository; if the list is empty, the
        // installed-package scan is skipped.
        List<String> blackListedPackages = new OctopusRepository(this.context).getSuspectApps();

        if (blackListedPackages.size() > 0) {
            List<String> appPackages = getInstalledPackageNames();

            check_loop:
            for (String black : blackListedPackages) {
                // Stops at the first suspect package that is installed; which one matched is not
                // returned.
                if (appPackages.contains(black)) {
                    appFound = true;
                    break check_loop;
                }
            }
        }
        return appFound;
    }

    public List<String> getMockLocationApps() {
        List<String> packages = new ArrayList<>();

        PackageManager pm = this.context.getPackageManager();
        List<ApplicationInfo> packs = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        String[] requestedPermissions;
        // Checks the requested permissions of every installed application, so the time grows with
        // the number of installed apps.
        for (ApplicationInfo appinfo : packs) {
            try {
                PackageInfo packInfo = pm.getPackageInfo(appinfo.packageName, PackageManager.GET_PERMISSIONS);
                requestedPermissions = packInfo.requestedPermissions;
                if (requestedPermissions != null) {
                    for (int i = 0; i < requestedPermissions.length; i++) {
                        if (requestedPermissions[i].equals("android.permission.ACCESS_MOCK_LOCATION")
                                && !appinfo.packageName.equals(this.context.getPackageName())) {
                            packages.add(appinfo.packageName);
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
        }

        return packages;
    }

//    ###################################
//            GETTER and SETTER
//    ===================================

    public String getSignatureHash() {
        // Each signing certificate is hashed with SHA and Base64-encoded with DEFAULT flags, which
        // ends each piece with a newline; the pieces are joined in order.
        StringBuilder sb = new StringBuilder();
        String signature = "";
        try {
            PackageInfo info = this.context.getPackageManager().getPackageInfo(
                    context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            for (Signature sig : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(sig.toByteArray());
                sb.append(Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (Exception e) {
        }

        // If lookup or hashing fails, the result holds only the hashes appended before the
        // failure, possibly an empty string.
        signature = signature + sb.toString();

        return signature;
    }

    public String getInstallerPackage() {
        PackageManager pm = this.context.getPackageManager();
        // Android returns null here when no installer is recorded for the package, for example
        // after a sideload.
        String installer = pm.getInstallerPackageName(context.getPackageName());

        return installer;
    }

    /**
     * Returns the root flag followed by the developer setting's value, for example "10" for a
     * rooted device with developer options off, or "01" for an unrooted one with them on.
     */
    public String getSecurityState() {
        String rooted = "0";
        int has_adb_mode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ?
                Settings.Secure.getInt(context.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) :
                Settings.Secure.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0);
        if (isRooted()) {
            rooted = "1";
        }

        String ret = rooted + String.valueOf(has_adb_mode);

        return ret;
    }

    /**
     * Needs API 23, where battery-optimization exemptions were introduced; older versions always
     * return false.
     */
    public boolean checkBatteryOptimization() {
        if (this.disabled) {
            return false;
        } else {
            boolean needStartBo = false;

            if (Build.VERSION.SDK_INT >= 23) {
                try {
                    String packageName = this.context.getPackageName();
                    PowerManager pm = (PowerManager) this.context.getSystemService(Context.POWER_SERVICE);

                    // Returns true and logs with type 0 when the app is not exempt from battery
                    // optimization, so the caller can start the exemption request.
                    if (pm != null && !pm.isIgnoringBatteryOptimizations(packageName)) {
                        new MessageLog(context, Base64Util.decodeBase64(context.getString(R.string.de_boe)), 0);
                        needStartBo = true;
                    }
                } catch (Exception e) {
                }

            }

            return needStartBo;
        }
    }

    public boolean checkLocationSpoofing() {
        boolean detected = false;
        if (this.disabled) {
            return detected;
        } else {
            // The spoofing test itself is done by LocationSpoofDetector.isSpoofed; this method
            // only logs a positive result and returns it.
            if (LocationSpoofDetector.isSpoofed(this.context)) {
                new MessageLog(context, Base64Util.decodeBase64(context.getString(R.string.de_em)), 2);
                detected = true;
            }

            return detected;
        }
    }
}
