/*
 * Holds the versions and hashes of server data, filled either from a JSON response or from the
 * "_versions" preference file. The JSON constructor only parses, so saveVersions must be called to
 * persist. saveVersions writes only non-empty values, which means keys missing from a response
 * keep their stored value. The preference constructor reads the values back, toJson sends them
 * together with server_ver, app_ver and app_code, and clearVersions resets every stored value to
 * empty.
 */
package com.syvidor.kotzulla.octopus.kot_Classes.settings;

import static android.content.Context.MODE_PRIVATE;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.syvidor.kotzulla.octopus.kot_Classes.AppState;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Хранилище версий данных сервера
 */
public class VersionStore {
    public String tssVer = "";
    public String jobsCodesVer = "";
    public String storageCeHash = "";
    public String storageUtHash = "";
    public String serialControlHash = "";
    public String davalciVer = "";
    public String checklistVer = "";
    public String glumVer = "";
    public String suspectAppVer = "";
    public String hashtagsVer = "";
    /**
     * Set when resp is not valid JSON or a present key cannot be read. Fields parsed before the
     * failure keep their values.
     */
    public boolean parseFailed = false;

    private Context context;
    private SharedPreferences prefs;
    private JSONObject json;

    /**
     * Создает хранилище версий из JSON строки
     * @param resp - строка с JSON данными версий
     * @param ctx - контекст приложения
     */
    public VersionStore(String resp, Context ctx) {
        // Stored versions are not read here, so any key absent from resp stays empty in this
        // instance.
        this.context = ctx;
        this.prefs = ctx.getSharedPreferences("com.syvidor.kotzulla.octopus_versions", MODE_PRIVATE);

        // Парсинг JSON с версиями
        try {
            this.json = new JSONObject(resp);

            if (this.json.has("tss_ver")) {
                this.tssVer = json.getString("tss_ver");
            }

            if (this.json.has("jobs_codes_ver")) {
                this.jobsCodesVer = json.getString("jobs_codes_ver");
            }
            if (this.json.has("storage_ce_hash")) {
                this.storageCeHash = json.getString("storage_ce_hash");
            }
            if (this.json.has("storage_ut_hash")) {
                this.storageUtHash = json.getString("storage_ut_hash");
            }
            if (this.json.has("serialcontrol_hash")) {
                this.serialControlHash = json.getString("serialcontrol_hash");
            }
            if (this.json.has("davalci_ver")) {
                this.davalciVer = json.getString("davalci_ver");
            }
            if (this.json.has("checklist_ver")) {
                this.checklistVer = json.getString("checklist_ver");
            }
            if (this.json.has("glum_ver")) {
                this.glumVer = json.getString("glum_ver");
            }
            if (this.json.has("suspect_app_ver")) {
                this.suspectAppVer = json.getString("suspect_app_ver");
            }
            if (this.json.has("hashtags_ver")) {
                this.hashtagsVer = json.getString("hashtags_ver");
            }
        } catch (JSONException e) {
            this.parseFailed = true;
        }
    }

    /**
     * Создает хранилище версий из SharedPreferences без парсинга JSON
     * @param ctx - контекст приложения
     */
    public VersionStore(Context ctx) {
        // A missing key and a key emptied by clearVersions both read back as an empty string.
        this.context = ctx;
        this.prefs = ctx.getSharedPreferences("com.syvidor.kotzulla.octopus_versions", MODE_PRIVATE);

        this.tssVer = prefs.getString("tss_ver", "");
        this.jobsCodesVer = prefs.getString("jobs_codes_ver", "");
        this.storageCeHash = prefs.getString("storage_ce_hash", "");
        this.storageUtHash = prefs.getString("storage_ut_hash", "");
        this.serialControlHash = prefs.getString("serialcontrol_hash", "");
        this.davalciVer = prefs.getString("davalci_ver", "");
        this.checklistVer = prefs.getString("checklist_ver", "");
        this.glumVer = prefs.getString("glum_ver", "");
        this.suspectAppVer = prefs.getString("suspect_app_ver", "");
        this.hashtagsVer = prefs.getString("hashtags_ver", "");

    }

    /**
     * Сохраняет версии в SharedPreferences если значения не пустые
     */
    public void saveVersions() {
        // A field left empty keeps the previously stored value. For example, a response carrying
        // only tss_ver updates that key alone.
        SharedPreferences.Editor editor = prefs.edit();
        if (!this.tssVer.equals("")) {
            editor.putString("tss_ver", this.tssVer);
        }
        if (!this.jobsCodesVer.equals("")) {
            editor.putString("jobs_codes_ver", this.jobsCodesVer);
        }
        if (!this.storageCeHash.equals("")) {
            editor.putString("storage_ce_hash", this.storageCeHash);
        }
        if (!this.storageUtHash.equals("")) {
            editor.putString("storage_ut_hash", this.storageUtHash);
        }
        if (!this.serialControlHash.equals("")) {
            editor.putString("serialcontrol_hash", this.serialControlHash);
        }
        if (!this.davalciVer.equals("")) {
            editor.putString("davalci_ver", this.davalciVer);
        }
        if (!this.checklistVer.equals("")) {
            editor.putString("checklist_ver", this.checklistVer);
        }
        if (!this.glumVer.equals("")) {
            editor.putString("glum_ver", this.glumVer);
        }
        if (!this.suspectAppVer.equals("")) {
            editor.putString("suspect_app_ver", this.suspectAppVer);
        }
        if (!this.hashtagsVer.equals("")) {
            editor.putString("hashtags_ver", this.hashtagsVer);
        }
        editor.apply();
    }

    /**
     * Преобразует версии в JSON объект
     * @return JSON объект с версиями или null при ошибке
     */
    public JSONObject toJson() {
        // Empty fields are sent as empty strings, and server_ver is the constant "1".
        JSONObject json = new JSONObject();

        try {
            json.put("server_ver", "1");
            json.put("app_ver", AppState.appVersion);
            json.put("tss_ver", this.tssVer);
            json.put("jobs_codes_ver", this.jobsCodesVer);
            json.put("storage_ce_hash", this.storageCeHash);
            json.put("storage_ut_hash", this.storageUtHash);
            json.put("serialcontrol_hash", this.serialControlHash);
            json.put("davalci_ver", this.davalciVer);
            json.put("checklist_ver", this.checklistVer);
            json.put("glum_ver", this.glumVer);
            json.put("suspect_app_ver", this.suspectAppVer);
            json.put("hashtags_ver", this.hashtagsVer);

            try {
                // app_code is left out if the package lookup fails; the rest of the object is
                // still returned.
                json.put("app_code", this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0).versionCode);
            } catch (PackageManager.NameNotFoundException e) {

            }
            return json;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Stores empty strings instead of removing the keys, which reads back the same as missing. The
     * fields of this instance are not changed.
     */
    public void clearVersions() {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putString("tss_ver", "");
        editor.putString("jobs_codes_ver", "");
        editor.putString("storage_ce_hash", "");
        editor.putString("storage_ut_hash", "");
        editor.putString("serialcontrol_hash", "");
        editor.putString("davalci_ver", "");
        editor.putString("checklist_ver", "");
        editor.putString("glum_ver", "");
        editor.putString("suspect_app_ver", "");
        editor.putString("hashtags_ver", "");
        editor.apply();
    }
}
