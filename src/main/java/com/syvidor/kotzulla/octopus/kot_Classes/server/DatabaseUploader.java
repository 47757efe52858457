package com.syvidor.kotzulla.octopus.kot_Classes.server;

import android.content.Context;

import com.syvidor.kotzulla.octopus.kot_Classes.AppState;
import com.syvidor.kotzulla.octopus.kot_Classes.helpers.ImageFileHelper;
import com.syvidor.kotzulla.octopus.kot_Classes.monitor.MessageLog;
import com.syvidor.kotzulla.octopus.kot_Classes.settings.AppSettings;
import com.syvidor.kotzulla.octopus.kot_Classes.settings.AccountSettings;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import app.auth.ZipUtil;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Zips the app database, posts it, and reports through onUploadFinished. The status is 1 when the
 * server accepts the upload and 0 when it replies with anything but "1". It is -2 when offline,
 * when the zip is missing, or when the request fails.
 */
public abstract class DatabaseUploader {
    Context context;

    /**
     * The upload starts from the constructor, so onUploadFinished can run before a subclass's own
     * fields are initialised.
     */
    public DatabaseUploader(Context context) {
        this.context = context;
        NetworkState networkState = new NetworkState(context);
        if (networkState.isCredentialsMissing() || !networkState.isConnected() || networkState.isDeviceIdle()) {
            onUploadFinished(-2);
            return;
        }
        uploadDatabase();
    }

    abstract public void onUploadFinished(int status);

    /**
     * Deletes the temporary zip before reporting, so the file does not outlive a finished request.
     */
    private void finishUpload(String zipPath, int status) {
        new ImageFileHelper(context).deleteFile(zipPath);
        onUploadFinished(status);
    }

    private void uploadDatabase() {
        AccountSettings settings = new AccountSettings(this.context);
        // The zip is named after the user, e.g. "<username>_db.zip" in the app's files directory.
        final String zipPath = context.getFilesDir().toString() + "/" + settings.username+ "_db.zip";
        String  sourcePath = this.context.getDatabasePath("octopus.db").toString();
        ZipUtil appZip = new ZipUtil();
        appZip.zipFile(sourcePath, zipPath);
        File dbZip = new File(zipPath);
        // Posts only if zipping actually produced a file.
        if (dbZip.exists()){
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            try {
                params.put("data", dbZip);
                params.put("service", "octopus");
                params.put("username", settings.username);
                params.put("userpassword", settings.userPassword);
                params.put("action", "SendDBFile");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            client.post(AppState.withPrefix("L29jdG9wdXMvYW5kcm9pZC9yZXF1ZXN0L3VzZXJkYnRyYW5zZmVyLnBocA=="), params, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    // Only the exact body "1" counts as success; it also resets the sendDbFile
                    // setting to 0.
                    if(responseString.equals("1")){
                        AppSettings appSettings = new AppSettings(context);
                        appSettings.setSendDbFile(0);
                        new MessageLog(context, "DBfile send SUCCESS", 6);
                        finishUpload(zipPath, 1);
                    }else{
                        new ImageFileHelper(context).deleteFile(zipPath);
                        finishUpload(zipPath, 0);
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    new MessageLog(context, "DBfile send ERROR", 6);
                    finishUpload(zipPath, -2);
                }
            });
        }else{
            onUploadFinished(-2);
        }
    }

}
