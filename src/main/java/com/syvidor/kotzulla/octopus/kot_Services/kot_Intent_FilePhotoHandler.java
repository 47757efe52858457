/*
 * Imports a picked file, a list of picked files or a taken photo into the records of one AVR, and
 * reports progress through local broadcasts with the action "FPH". onHandleIntent chooses the
 * branch from the extras: "photo" goes to handlePhoto, while "file" and "files" run handleFile
 * once per Uri. Each branch first sends a start code (11 for a photo, 22 for files) and then an
 * end code (1 for a photo, 2 for files); an intent with none of these extras gets only code 0. The
 * shared context field must be set before any helper runs.
 */
package com.syvidor.kotzulla.octopus.kot_Services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.syvidor.kotzulla.octopus.kot_Classes.entity.AvrFile;
import com.syvidor.kotzulla.octopus.kot_Classes.helpers.ImageFileHelper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;

public class kot_Intent_FilePhotoHandler extends IntentService {
    /**
     * Set from the application context at the start of onHandleIntent; sendAction and both
     * handlers read it, so they work only after that assignment.
     */
    Context context;

    public kot_Intent_FilePhotoHandler() {
        super("kot_FilePhotoHandler");
    }

    /**
     * Every code goes out under the "extra" key "action" on a local broadcast, so only receivers
     * registered in this process for "FPH" see it.
     */
    private void sendAction(int action) {
        Intent intent = new Intent("FPH");
        intent.putExtra("action", action);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    // Returns true when the file could not be imported and saved
    private boolean handleFile(Uri fileUri, String avrId) {
        ImageFileHelper.CopyResult result = new ImageFileHelper(context).importFile(fileUri, avrId);
        // An import counts as failed when the copy returns no path or an empty path, when the
        // helper marks it failed, or when the copied name is "nar.err".
        boolean failed = false;
        if (result.path != null && !result.path.equals("")) {

            // The extension is taken from the last dot. For "/x/scan.JPG" this gives ".JPG", which
            // the lower-case compare accepts; a path with no dot gives the whole path.
            String extension = result.path.substring(Math.max(0, result.path.lastIndexOf(".")));
            if (extension.toLowerCase().equals(".jpg")) {
                try {
                    // An error while fixing orientation is swallowed, so the file can still be
                    // recorded below.
                    new ImageFileHelper(context).fixOrientationAndSave(result.path, false);
                } catch (Exception e) {

                }
            }
            if (result.failed || result.name.equals("nar.err")) {
                failed = true;
            } else {
                // The type passed is 1 for imported files; handlePhoto passes 0.
                new AvrFile(context, result.path, avrId, 1, result.name, result.lastModified).saveIfNew(context);
            }
        } else {
            failed = true;
        }
        return failed;

    }

    private void handlePhoto(String avrId, String photoPath) {
        // The photo record is saved before its orientation is fixed, with a name built from its
        // path and a last-modified value of 0.
        new AvrFile(context, photoPath, avrId, 0, new ImageFileHelper().buildFileName(photoPath, true, ""), 0L).saveIfNew(context);
        new ImageFileHelper(context).fixOrientationAndSave(photoPath, true);
    }

    private void reportAction(int actionCode) {
        sendAction(actionCode);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            context = getApplicationContext();
            if (intent.hasExtra("photo")) {
                // Sending 11 at once lets the page show progress before the photo work begins.
                reportAction(11);
                String avrId = intent.getStringExtra("avr_id");
                String photoPath = intent.getStringExtra("PHOTOPATH");
                handlePhoto(avrId, photoPath);
                sendAction(1);

            } else {
                if (intent.hasExtra("file")) {
                    reportAction(22);
                    // A single file arrives as the "uri" extra, while a list arrives as "uris".
                    Uri fileUri = intent.getParcelableExtra("uri");
                    String avrId = intent.getStringExtra("avr_id");

                    // A failed import shows the same toast as the "files" branch.
                    if (handleFile(fileUri, avrId)) {
                        Toast.makeText(context, "Не удалось открыть какой-либо файл. У приложения нет к нему доступа. Попробуйте переместить файл в другое место и открыть оттуда.", Toast.LENGTH_SHORT).show();
                    }


                } else if (intent.hasExtra("files")) {
                    reportAction(22);
                    boolean anyFailed = false;
                    ArrayList<Uri> uris = intent.getParcelableArrayListExtra("uris");
                    String avrId = intent.getStringExtra("avr_id");
                    if (uris == null || uris.size() <= 0) {
                        // The page waits for an end code after 22, so one is sent here too.
                        sendAction(2);
                        return;
                    }
                    // Every Uri is tried even after one fails, and one toast covers all failures.
                    for (Uri file : uris) {
                        if (handleFile(file, avrId)) {
                            anyFailed = true;
                        }
                    }
                    if (anyFailed) {
                        Toast.makeText(context, "Не удалось открыть какой-либо файл. У приложения нет к нему доступа. Попробуйте переместить файл в другое место и открыть оттуда.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // With no known extra the handler returns early, so the end code 2 below is
                    // never sent.
                    sendAction(0);
                    return;
                }
                // Reached by both the "file" and the non-empty "files" branches, after all their
                // imports have finished.
                sendAction(2);
            }
        }
    }
}
