/*
 * Shows a settings and diagnostics screen. onCreateView inflates the layout and looks up every
 * view, then onViewCreated fills them from AccountSettings, VersionStore, AppSettings, AppState,
 * DeviceInfo and TimeChecker and attaches tap listeners. Several hidden actions fire only after
 * repeated taps counted by ClickCountListener, and most of them check the shared options_accesed
 * flag or SecurityChecker.disabled before acting. Only the listener on the username row opens and
 * closes that flag. The buttons clear or mark stored data through OctopusWriter, create
 * PendingMessage objects and MessageLog entries, and sendWmLog posts collected log entries through
 * a Volley queue.
 */
package com.syvidor.kotzulla.octopus.kot_UI.Fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.syvidor.kotzulla.octopus.R;
import com.syvidor.kotzulla.octopus.kot_Activities.Activity_Map_Browser;
import com.syvidor.kotzulla.octopus.kot_Activities.EngineerMode_Activity;
import com.syvidor.kotzulla.octopus.kot_Classes.AppState;
import com.syvidor.kotzulla.octopus.kot_Classes.database.OctopusWriter;
import com.syvidor.kotzulla.octopus.kot_Classes.helpers.ClickCountListener;
import com.syvidor.kotzulla.octopus.kot_Classes.helpers.DeviceInfo;
import com.syvidor.kotzulla.octopus.kot_Classes.message.PendingMessage;
import com.syvidor.kotzulla.octopus.kot_Classes.monitor.MessageLog;
import com.syvidor.kotzulla.octopus.kot_Classes.monitor.SecurityChecker;
import com.syvidor.kotzulla.octopus.kot_Classes.monitor.Telemetry;
import com.syvidor.kotzulla.octopus.kot_Classes.monitor.TimeChecker;
import com.syvidor.kotzulla.octopus.kot_Classes.server.OctopusRequest;
import com.syvidor.kotzulla.octopus.kot_Classes.settings.AppSettings;
import com.syvidor.kotzulla.octopus.kot_Classes.settings.AccountSettings;
import com.syvidor.kotzulla.octopus.kot_Classes.settings.VersionStore;
import com.syvidor.kotzulla.octopus.kot_Classes.ui.CustomToast;
import com.syvidor.kotzulla.octopus.kot_Classes.ui.TextScaler;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import app.auth.Base64Util;
import app.auth.PinLockScreen;
import app.auth.TextCodec;
import app.auth.VolleyQueue;

import java.util.Map;

//инфо о параметрах софта и настройка его работы
public class Fragment_Activity_Settings_Params extends Fragment {

    /**
     * View references are set once in onCreateView. The value-filling code and listeners in
     * onViewCreated read them, so they must be assigned before onViewCreated runs.
     */
    private TextView serialControl_textView, davalciVer_textView, tssVer_textView, mServVers;
    private TextView infoAppVer, server_textview, dev_textView, sdCardSize_textView, compiled_size_textView, decompiled_size_textView, dbSize, checklistVer_textView;
    private ImageView srStateIcon, rejectTypeIcon, showAdsIcon, piModeIcon;
    private TextView engineerModeSwitcher, serverEditSwitcher, mAboutSwitcher, privacyPolicy, usernameTextView, datetimezoneTextView, localtimeTextView, serverTimeLongView, serverTimeView, bootTimeLongView,
            bootTimeView, suspectVersTextView, locTimeoutTextView, hashtagsVerTextView, indicatorsTextView, fullnameTextView, phoneTextView, corpMailTextView, gcmRegIdTextView, mailTextView, freeDiskTextView,
            OctopusUTStorageTextView, OctopusCEStorageTextView, codesVerTextView;


    /**
     * Action buttons and tap targets. Some are hidden by their own handlers after one press.
     */
    private Button mForceUpdateButton, mAvrResetButton, mClearFiles;
    private ImageButton mSaveServerButton, mChangePinButton;
    private ImageView mLRLogo;
    private Context mContext;
    /**
     * Gate for the hidden tap actions. It is set true when the username row reaches its tap
     * threshold and false again when that threshold is exceeded, and it starts false for each new
     * fragment instance.
     */
    boolean options_accesed = false;
    private Activity mActivity;

    /**
     * Runs before onViewCreated, which uses every field assigned here. getContext and getActivity
     * are read at this point, so the fragment must already be attached.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // mContext and mActivity are stored here and used by every listener set up in onViewCreated.
        mContext = getContext();
        mActivity = getActivity();

        // Only looks up views here. All values and listeners are set in onViewCreated.
        View v1 = inflater.inflate(R.layout.fragment_activity_settings_params, container, false);
        mChangePinButton = (ImageButton) v1.findViewById(R.id.imageButton2);

        // Status icons. onViewCreated tints each one green only when its flag is on and otherwise
        // leaves the layout's look.
        srStateIcon = (ImageView) v1.findViewById(R.id.imageView55);
        rejectTypeIcon = (ImageView) v1.findViewById(R.id.imageView66);
        showAdsIcon = (ImageView) v1.findViewById(R.id.imageView78);
        piModeIcon = (ImageView) v1.findViewById(R.id.imageView65);

        // engineerModeSwitcher and serverEditSwitcher are plain TextViews used as hidden tap
        // targets, not switch widgets.
        engineerModeSwitcher = (TextView) v1.findViewById(R.id.textView16);
        serverEditSwitcher = (TextView) v1.findViewById(R.id.textView33);
        mAvrResetButton = (Button) v1.findViewById(R.id.resetAVRs_button);
        usernameTextView = (TextView) v1.findViewById(R.id.info_username);
        fullnameTextView = (TextView) v1.findViewById(R.id.info_fullname);
        phoneTextView = (TextView) v1.findViewById(R.id.info_phone);
        mailTextView = (TextView) v1.findViewById(R.id.info_gmail);
        corpMailTextView = (TextView) v1.findViewById(R.id.info_lanit_mail);
        freeDiskTextView = (TextView) v1.findViewById(R.id.info_storage);
        server_textview = (TextView) v1.findViewById(R.id.info_server);
        dev_textView = (TextView) v1.findViewById(R.id.info_device);
        compiled_size_textView = (TextView) v1.findViewById(R.id.info_compressed);
        decompiled_size_textView = (TextView) v1.findViewById(R.id.info_decompressed);
        dbSize = (TextView) v1.findViewById(R.id.info_database);
        sdCardSize_textView = (TextView) v1.findViewById(R.id.info_sdcard);
        gcmRegIdTextView = (TextView) v1.findViewById(R.id.info_gcm);

        OctopusCEStorageTextView = (TextView) v1.findViewById(R.id.info_CEStore);
        OctopusUTStorageTextView = (TextView) v1.findViewById(R.id.info_UTStore);
        codesVerTextView = (TextView) v1.findViewById(R.id.info_codes);

        serialControl_textView = (TextView) v1.findViewById(R.id.info_serial);
        davalciVer_textView = (TextView) v1.findViewById(R.id.info_davalci);
        tssVer_textView = (TextView) v1.findViewById(R.id.info_tss);
        mServVers = (TextView) v1.findViewById(R.id.info_serv_vers);
        infoAppVer = (TextView) v1.findViewById(R.id.info_app_ver);
        checklistVer_textView = (TextView) v1.findViewById(R.id.info_checks);

        privacyPolicy = (TextView) v1.findViewById(R.id.Privacy_Policy);
        datetimezoneTextView = (TextView) v1.findViewById(R.id.info_timezone);
        localtimeTextView = (TextView) v1.findViewById(R.id.info_localtime);
        serverTimeView = (TextView) v1.findViewById(R.id.info_servtime);
        serverTimeLongView = (TextView) v1.findViewById(R.id.info_servtimeLong);
        bootTimeLongView = (TextView) v1.findViewById(R.id.info_boottimelong);
        bootTimeView = (TextView) v1.findViewById(R.id.info_boottime);
        mClearFiles = (Button) v1.findViewById(R.id.files_clear);
        mAboutSwitcher = (TextView) v1.findViewById(R.id.abouttxt);
        mLRLogo = (ImageView) v1.findViewById(R.id.aboutImg);
        mForceUpdateButton = (Button) v1.findViewById(R.id.info_forceUpdate);
        mSaveServerButton = (ImageButton) v1.findViewById(R.id.serverSave);

        suspectVersTextView = (TextView) v1.findViewById(R.id.suspect_ver);
        indicatorsTextView = (TextView) v1.findViewById(R.id.textView30);

        locTimeoutTextView = (TextView) v1.findViewById(R.id.info_app_ver2);
        hashtagsVerTextView = (TextView) v1.findViewById(R.id.textView79);

        return v1;
    }

    /**
     * Posts the entries of a MessageLog to the server. When the log has no entries it shows a "no
     * messages to send" toast and returns without building any request.
     */
    private void sendWmLog() {
        MessageLog log = new MessageLog(mContext, true);
        if (!log.hasEntries()) {
            new CustomToast(mActivity, "Отправка WM сообщений", "Нет сообщений для отправки").showPrimary(true);
            return;
        }

        // The URL comes from AppState.withPrefix applied to a constant string. The three listeners
        // split the outcome into accepted, rejected and connection failure.
        StringRequest sr = new StringRequest(Request.Method.POST,
                AppState.withPrefix("L29jdG9wdXMvYW5kcm9pZC9yZXF1ZXN0L3dtbG9nLnBocA=="),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // equals compares the whole body, so only exactly "0" counts as accepted;
                        // a body such as "0\n" or " 0" shows the rejection warning.
                        if(response.equals("0")) new CustomToast(mActivity, "Отправили", "").showSuccess(true);
                        else new CustomToast(mActivity, "Не принял сервер", "").showWarning(true);
                    }
                },
                new Response.ErrorListener() { @Override public void onErrorResponse(VolleyError error) { new CustomToast(mActivity, "Ошибка соединения", "").showDanger(true); } } ) {
            @Override
            protected Map<String, String> getParams() {
                // buildActionParams supplies the common request fields for the action "wmlog".
                // Volley calls getParams when it builds the POST body, so the JSON is built and
                // compressed at send time, after sendWmLog has returned.
                Map<String, String> m = new OctopusRequest(mContext).buildActionParams("wmlog");
                // The log is compressed inside getParams(), using the log object captured above.
                m.put("data", new TextCodec().compress(log.toJsonString()) );
                return m;
            } };

        // Adding the request to the shared queue is what sends it. The response or error listener
        // runs later, not inside this method.
        VolleyQueue.getInstance(mContext).getRequestQueue().add(sr);
    }


    /**
     * Fills the info table and wires the listeners, using the views found in onCreateView.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //заполнение таблицы
        AccountSettings mSettings = new AccountSettings(mContext);
        // These settings objects are read once per view. The listeners that capture mSettings and
        // mAppSets use these instances, while the force-update and save-server listeners create
        // their own AccountSettings on each press.
        VersionStore versionStore = new VersionStore(mContext);
        AppSettings mAppSets = new AppSettings(mContext);

        // Both boot time rows come from loadBootTime: one is passed through formatTimestamp, the
        // other printed as a raw number.
        bootTimeView.setText(AppState.formatTimestamp(new TimeChecker(mContext).loadBootTime(),true));
        bootTimeLongView.setText(String.valueOf(new TimeChecker(mContext).loadBootTime()));
        // Server time is shown raw and formatted (formatCurrentTime with true); the local time row
        // uses formatCurrentTime with false.
        serverTimeLongView.setText(String.valueOf(AppState.getCurrentTimestamp(mContext)));
        serverTimeView.setText(AppState.formatCurrentTime(true,mContext));
        localtimeTextView.setText(AppState.formatCurrentTime(false,mContext));
        // The device UTC offset is reduced to whole hours by formatUtcOffset below.
        datetimezoneTextView.setText(formatUtcOffset(new DeviceInfo(mContext).getUtcOffset()));

        //политика неразглашения по нажатию на надпись
        privacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The policy address is kept in resources as Base64 and decoded on every tap
                // before being opened with ACTION_VIEW.
                String string = Base64Util.decodeBase64(mContext.getString(R.string.privatepolicy));
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse(string));
                startActivity(browserIntent);
            }
        });

        //команды управления разделом "расширенные настройки"
        usernameTextView.setOnClickListener(new ClickCountListener(SecurityChecker.disabled == true ? 1 : 5, true) {
            // The username row's threshold is 1 when SecurityChecker.disabled is true and 5
            // otherwise. The ternary is evaluated once, when the listener is attached, so a later
            // change to the flag does not change the count.
            @Override
            public void onThresholdExceeded() {
                // Going past the threshold runs the base handling first and then closes the gate.
                // Every gated listener below refuses until onThresholdReached here runs again.
                super.onThresholdExceeded(); options_accesed = false;
            }
            @Override
            public void onThresholdReached() {
                options_accesed = true;
            }
        });

         //кнопка очистки файлов
        mClearFiles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A Telemetry with code 38 is constructed on every tap, before the files are
                // processed and whether or not any are found.
                Telemetry telemetry = new Telemetry(mContext, 38, null, null, true);

                // markAvrFilesSent returns a count. 0 gives a "nothing to delete" warning, and any
                // other value goes into the success toast; for example, 3 produces "Удалено 3
                // файлов".
                long doneFiles = new OctopusWriter(mContext).markAvrFilesSent();
                if (doneFiles == 0) {
                    new CustomToast(mActivity, "Нечего удалить", "").showWarning(true);
                } else {
                    new CustomToast(mActivity, "Удалено " + doneFiles + " файлов", "Теперь вы можете очистить список завершенных").showSuccess(true);
                }
            }
        });


        //картинка "о программе"
        mLRLogo.setOnClickListener(new ClickCountListener(20, true) {
            @Override
            public void onEachClick(View view) {
                // While the gate is closed and security checks are on, a logo tap is ignored
                // completely, including the base class onEachClick.
                if(options_accesed || SecurityChecker.disabled){

                    Telemetry telemetry = new Telemetry(mContext, 339, null, null, true);

                    super.onEachClick(view);
                    // The credits text is decoded from a Base64 resource, and the about text is
                    // made visible on every gated tap, not only the first.
                    mAboutSwitcher.setVisibility(View.VISIBLE); mAboutSwitcher.setText(Base64Util.decodeBase64(mContext.getString(R.string.credits)));
                }
            }
            @Override
            public void onThresholdReached() {
                // This fires after 20 taps. Each of those taps made while the gate was open has
                // already created a 339 Telemetry and shown the credits text.
                if (!options_accesed && !SecurityChecker.disabled) return;
                // Activity_Map_Browser receives the plain string "wmlogs" as its "url" extra, not
                // a full address.
                Intent browser = new Intent(mContext, Activity_Map_Browser.class); browser.putExtra("url", "wmlogs"); startActivity(browser);
            }
        });


        // Twenty counted taps on the about text clear the "wrong_message" table. This listener
        // checks neither options_accesed nor SecurityChecker.disabled; the text it sits on is made
        // visible by the gated logo taps above.
        mAboutSwitcher.setOnClickListener(new ClickCountListener(20, true) {
            @Override
            public void onThresholdReached() {
                OctopusWriter writer = new OctopusWriter(mContext);
                writer.clearTable("wrong_message");
                new CustomToast(mActivity, "Потерли", "").showSuccess(true);
            }
        });


        // Ten counted taps on the server row call sendWmLog. This action has no gate check.
        server_textview.setOnClickListener(new ClickCountListener(10, true) {
            @Override
            public void onThresholdReached() {

                sendWmLog();

            } });


        // The app hash toast appears only while the gate is open; when it is closed, the threshold
        // still fires but returns at once.
        infoAppVer.setOnClickListener(new ClickCountListener(10, true) {
            @Override
            public void onThresholdReached() {
                if (!options_accesed && !SecurityChecker.disabled)
                    return;
                new CustomToast(mActivity, mSettings.appHash, "").showPrimary(true);
            }
        });


        // The device hash follows the same gating as the app hash above.
        dev_textView.setOnClickListener(new ClickCountListener(10, true) {
            @Override
            public void onThresholdReached() {
                if (!options_accesed && !SecurityChecker.disabled)
                    return;
                new CustomToast(mActivity, mSettings.deviceHash, "").showPrimary(true);
            }
        });

        // The row starts green when debugLogging is already on. When it is off, the layout colour
        // stays until the first toggle paints it red.
        if (mAppSets.debugLogging) {
            sdCardSize_textView.setTextColor(TextScaler.getGreenColor(mContext));
        }

        //скрытый дебаг
        sdCardSize_textView.setOnClickListener(new ClickCountListener(15, false) {
            @Override
            public void onThresholdReached() {

                if (!options_accesed && !SecurityChecker.disabled)
                    return;

                // The returned value is treated as the new state: true paints the row green with
                // an enabled toast, false paints it red with a disabled toast.
                if (mAppSets.toggleDebugLogging()) {
                    sdCardSize_textView.setTextColor(TextScaler.getGreenColor(mContext));
                    new CustomToast(mActivity, "DebugLogging ENABLED", "").showSuccess(true);
                } else {
                    sdCardSize_textView.setTextColor(TextScaler.getRedColor(mContext));
                    new CustomToast(mActivity, "DebugLogging DISABLED", "").showDanger(true);
                }
            } });


        // The engineer mode threshold is 1 when security checks are disabled and 20 otherwise,
        // fixed when the listener is attached. Reaching it still requires the gate.
        engineerModeSwitcher.setOnClickListener(new ClickCountListener(SecurityChecker.disabled == true ? 1 : 20, true) {
            @Override
            public void onThresholdReached() {

                if (!options_accesed && !SecurityChecker.disabled) return;

                Intent engineer = new Intent(mContext, EngineerMode_Activity.class);
                startActivity(engineer);

            } });


        // Thirty counted taps reveal the server row so its text can be edited and then saved with
        // mSaveServerButton.
        serverEditSwitcher.setOnClickListener(new ClickCountListener(30, false) {
            @Override
            public void onThresholdReached() {

                if (!options_accesed && !SecurityChecker.disabled) return;

                server_textview.setVisibility(View.VISIBLE);

            } });


        mForceUpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountSettings sets = new AccountSettings(mContext);

                // A Telemetry with code 37 is created on every press, before isForceDue is
                // checked.
                Telemetry telemetry = new Telemetry(mContext, 37, null, null, true);

                // When a forced update is due, the forced and installed markers are set and the
                // app checks are reset before a PendingMessage is created. Otherwise the user is
                // told not to press so often, and the button is hidden for the rest of this view's
                // life.
                if (sets.isForceDue()) {
                    sets.setForced(); sets.setInstalled(); sets.resetAppsChecks();
                    PendingMessage msg = new PendingMessage(true, mContext);
                } else {
                    new CustomToast(mActivity, "ВНИМАНИЕ!", "Не надо так часто нажимать эту кнопку").showWarning(true);
                    mForceUpdateButton.setVisibility(View.INVISIBLE);
                } } });


        mAvrResetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Telemetry telemetry = new Telemetry(mContext, 36, null, null, true);

                // Only allowAvrReset equal to 1 permits the clear; any other value logs a SUSPECT
                // entry at level 2 instead. The allowed path clears the data first, then logs an
                // INFO entry at level 0 and creates a PendingMessage.
                if (mAppSets.allowAvrReset == 1) {
                    OctopusWriter writer = new OctopusWriter(mContext); writer.clearAvrData();

                    MessageLog log = new MessageLog(mContext, "INFO: MANUAL Active AVR clear", 0);
                    PendingMessage msg = new PendingMessage(true, mContext);

                } else {
                    MessageLog log = new MessageLog(mContext, "SUSPECT: Forbidden AVR clear attempt", 2);
                    new CustomToast(mActivity, "ВНИМАНИЕ!", "Данная функция отключена. Обратитесь к менеджеру.").showWarning(true);
                }
                // The button is hidden after either branch, so a second press needs a newly
                // inflated view.
                mAvrResetButton.setVisibility(View.INVISIBLE);
            } });


        mSaveServerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row's current text goes to setServer with no check here, even if it is
                // empty. The row turns light green, and the log entry reads settings2.server after
                // the set.
                String server = server_textview.getText().toString();
                AccountSettings settings2 = new AccountSettings(mContext);
                settings2.setServer(server);
                server_textview.setBackgroundResource(R.drawable.background_item_rounded_green_light);
                Toast.makeText(mContext, "Адрес сервера изменен успешно", Toast.LENGTH_SHORT).show();
                MessageLog log = new MessageLog(mContext, "INFO: server changed to " + settings2.server, 0);
            } });


        usernameTextView.setText(mSettings.username);
        fullnameTextView.setText(mSettings.fullName);
        phoneTextView.setText(mSettings.phone);
        mailTextView.setText(mSettings.gmail);
        corpMailTextView.setText(mSettings.lanMail);
        freeDiskTextView.setText(mSettings.storage);

        // The server row shows AppState.urlPrefix, while saving writes through
        // AccountSettings.setServer. The row does not read the saved value back.
        server_textview.setText(AppState.urlPrefix);

        dev_textView.setText(mSettings.buildDeviceInfo());
        // Stored compressed and decompressed byte counts are shown through
        // AppState.formatFileSize.
        compiled_size_textView.setText(AppState.formatFileSize(mSettings.compressedData, true));
        decompiled_size_textView.setText(AppState.formatFileSize(mSettings.decompressedData, true));
        dbSize.setText(AppState.formatFileSize(new DeviceInfo(mContext).getInternalStorageSize(), true));
        sdCardSize_textView.setText(AppState.formatFileSize(new DeviceInfo(mContext).getExternalStorageSize(), true));

        OctopusCEStorageTextView.setText(versionStore.storageCeHash);
        OctopusUTStorageTextView.setText(versionStore.storageUtHash);
        codesVerTextView.setText(versionStore.jobsCodesVer);

        serialControl_textView.setText(versionStore.serialControlHash);
        davalciVer_textView.setText(versionStore.davalciVer);
        tssVer_textView.setText(versionStore.tssVer);
        checklistVer_textView.setText(versionStore.checklistVer);
        // The server version row always shows the constant 1.
        mServVers.setText(""+1);
        suspectVersTextView.setText(versionStore.suspectAppVer);
        indicatorsTextView.setText(new SecurityChecker(mContext).getSecurityState());
        // Shows locTimeout followed by updLocWarnThreshold divided by 60000 in brackets; for
        // example, 30 and 300000 give "30 (5)".
        locTimeoutTextView.setText(String.valueOf(mAppSets.locTimeout + " (" + mAppSets.updLocWarnThreshold/60000 + ")") );
        hashtagsVerTextView.setText(versionStore.hashtagsVer);

        try {
            // The package's versionCode is appended after '#', so version x with code 42 shows "x
            // #42". If the lookup throws NameNotFoundException, only AppState.appVersion is shown.
            PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            infoAppVer.setText(AppState.appVersion + " #" + pInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            infoAppVer.setText(AppState.appVersion);
        }

        // Only whether a registration id exists is shown: an empty string gives "Error" and
        // anything else "Ok". mSettings.gcm must not be null, because equals is called on it.
        String gcm=""; if(mSettings.gcm.equals("")) gcm = "Error"; else gcm = "Ok";
        gcmRegIdTextView.setText(gcm);

        // Each flag icon is tinted green only when its flag is on; for the AppSettings flags, on
        // means the value 1.
        if (mSettings.isSrState()) {
            srStateIcon.setColorFilter(TextScaler.getGreenColor(mContext));
        }
        if (mAppSets.rejectType == 1) {
            rejectTypeIcon.setColorFilter(TextScaler.getGreenColor(mContext));
        }
        if (mAppSets.showAds == 1) {
            showAdsIcon.setColorFilter(TextScaler.getGreenColor(mContext));
        }
        if (mAppSets.piMode == 1) {
            piModeIcon.setColorFilter(TextScaler.getGreenColor(mContext));
        }

        mChangePinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The PIN screen gets AppState.sessionTimeoutSec and an empty onPinConfirmed, so
                // confirming a new PIN triggers nothing further in this fragment.
                PinLockScreen lock = new PinLockScreen(mActivity, AppState.sessionTimeoutSec, false, true) {@Override public void onPinConfirmed() {} };
                lock.showChangePinDialog();
            } });

    }


    /**
     * Turns a millisecond offset into whole signed hours followed by " UTC".
     */
    private String formatUtcOffset(int utcOffsetMillis) {
        // Integer division drops partial hours toward zero: 19800000 ms gives 5 and −12600000
        // gives −3.
        long offsetHours = utcOffsetMillis / 1000 / 3600;

        String sign;
        // Zero gets no sign, so any offset under one hour either way, such as −1800000, prints "0
        // UTC".
        if (offsetHours > 0) {
            sign = "+";
        } else if (offsetHours < 0) {
            sign = "-";
        } else {
            sign = "";
        }

        // Math.abs strips the minus because the sign string already carries it, so −3 becomes "-3
        // UTC" rather than "--3 UTC".
        return sign + Math.abs(offsetHours) + " UTC";
    }

}
