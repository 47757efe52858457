/*
 * Holds one push message (type, text, optional title and timestamp) and acts on it in process.
 * Each type has its own branch: it starts the background update service, shows notifications,
 * saves NotifyRecord entries, or forces the location service on or off. Afterwards, unless that
 * branch opted out, the message is stored in fcm_messages through OctopusWriter. Messages are
 * either built from fields with the current timestamp or read back from an fcm_messages cursor.
 * The boolean constructor runs process immediately as a silent update, and an unrecognised type is
 * only stored.
 */
package com.syvidor.kotzulla.octopus.kot_Classes.message;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.syvidor.kotzulla.octopus.kot_Broadcast.BroadcastSender;
import com.syvidor.kotzulla.octopus.kot_Classes.AppState;
import com.syvidor.kotzulla.octopus.kot_Classes.database.OctopusWriter;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.NotifyRecord;
import com.syvidor.kotzulla.octopus.kot_Classes.monitor.MessageLog;
import com.syvidor.kotzulla.octopus.kot_Services.kot_Service_BackgroundUpdate;
import com.syvidor.kotzulla.octopus.kot_Services.kot_Service_ContinousLocationUpdater;
import com.syvidor.kotzulla.octopus.kot_Classes.ui.NotificationHelper;
import com.syvidor.kotzulla.octopus.kot_Classes.settings.AppSettings;
import app.auth.TextCodec;

public class PendingMessage {

    /**
     * Stays -1 until the row id is read back from fcm_messages by the cursor constructor.
     */
    public long messageId = -1;
    public long time = 0;
    public String type = "";
    public String message = "";
    public String title = "";

    private Context context;

    public PendingMessage(String type, String message, Context context) {
        this.type = type;
        this.message = message;
        this.context = context;
        this.time = AppState.getCurrentTimestamp(context);
    }

    public PendingMessage(String type, String message, String title, Context context) {
        this.context = context;
        this.type = type;
        this.message = message;
        this.title = title;
        this.time = AppState.getCurrentTimestamp(context);

    }

    /**
     * Runs process at once as an update with message "-1". The background update service starts
     * with no notification or widget broadcast, and the message is still stored.
     */
    public PendingMessage(boolean default_sync, Context context) {
        this.context = context;
        this.time = AppState.getCurrentTimestamp(context);
        this.type = "update";
        this.message = "-1";

        this.process();

    }

    public PendingMessage() {
    }

    /**
     * Reads id, time, type and msg, keeping the defaults for null columns. title stays empty
     * because it is never written to the table.
     */
    public PendingMessage(Cursor cursor) {

        if (!cursor.isNull(cursor.getColumnIndex("id"))) {
            this.messageId = cursor.getLong(cursor.getColumnIndex("id"));
        }

        if (!cursor.isNull(cursor.getColumnIndex("time"))) {
            this.time = cursor.getLong(cursor.getColumnIndex("time"));
        }

        if (!cursor.isNull(cursor.getColumnIndex("type"))) {
            this.type = cursor.getString(cursor.getColumnIndex("type"));
        }

        if (!cursor.isNull(cursor.getColumnIndex("msg"))) {
            this.message = cursor.getString(cursor.getColumnIndex("msg"));
        }

    }

    public void process(){
        OctopusWriter ow = new OctopusWriter(context);
        // The lu, lus, broadcast and superbroadcast branches set this, so only update, updatewmsg,
        // client_request and unrecognised types reach fcm_messages.
        boolean skipSQLiteInsert = false;

        if (type.equals("update")) {

            context.startService(new Intent(context, kot_Service_BackgroundUpdate.class));

            // "-1" marks a silent update. Empty text shows the fallback notice, and any other text
            // is shown as received.
            if (!message.equals("-1")) {

                if (!message.equals("")) {

                    NotificationHelper notificationHelper = new NotificationHelper(context);
                    notificationHelper.showNotification("Octopus", message);

                } else {

                    NotificationHelper notificationHelper = new NotificationHelper(context);
                    notificationHelper.showNotification("Octopus", "Изменения в активностях");
                }

                BroadcastSender wSender = new BroadcastSender(context);
                wSender.sendWidgetAction("notify");

            }

        } else if (type.equals("updatewmsg")) {

            // This local shadows the field, so the notification shows the decoded text while
            // fcm_messages keeps the compressed text from this.message.
            String message = this.message;

            // Empty text skips the notification and the NotifyRecord, but the widget broadcast
            // below still goes out.
            if (!"".equals(message)) {
                try {
                    TextCodec textCodec = new TextCodec();
                    message = textCodec.decompress(message);

                } catch (Exception ex) {
                    // undecodable text falls back to the generic notice
                    message = "Изменения в активностях";
                }

                String title = "Octopus";

                if (!"".equals(this.title)) {
                    title = this.title;
                }

                NotificationHelper notificationHelper = new NotificationHelper(context);
                notificationHelper.showNotification(title, message);

                NotifyRecord notify = new NotifyRecord(message, title, 0);

                notify.save(context);

            }

            BroadcastSender wSender = new BroadcastSender(context);
            wSender.sendWidgetAction("notify");

        } else if (type.equals("client_request")) {

            String message = this.message;

            NotifyRecord notify = new NotifyRecord(message, "Клиент", 1);
            notify.save(context);

            NotificationHelper notificationHelper = new NotificationHelper(context);
            notificationHelper.showNotification("Octopus", message);

        } else if (type.equals("lu")) {

            // Any exception is swallowed. The log entry and setLocForce(1) run only if starting
            // the service succeeded.
            skipSQLiteInsert = true;

            try {

                com.syvidor.kotzulla.octopus.kot_Services.LocationServiceController locationServiceController = new com.syvidor.kotzulla.octopus.kot_Services.LocationServiceController(context);

                locationServiceController.startServiceForced(true);

                new MessageLog(context, "REMOTE: Start GPS service", 5);

                AppSettings appSettings = new AppSettings(context);
                appSettings.setLocForce(1);

            } catch (Exception ignored) {

            }

        } else if (type.equals("lus")) {

            // As in lu, failures are swallowed, and setLocForce(0) runs only after a successful
            // stop.
            skipSQLiteInsert = true;

            try {

                com.syvidor.kotzulla.octopus.kot_Services.LocationServiceController locationServiceController = new com.syvidor.kotzulla.octopus.kot_Services.LocationServiceController(context);
                locationServiceController.stopServiceForced(true);

                new MessageLog(context, "REMOTE: Stop GPS service", 5);

                AppSettings appSettings = new AppSettings(context);
                appSettings.setLocForce(0);

            } catch (Exception ignored) {
            }

        } else if (type.equals("broadcast")) {
            skipSQLiteInsert = true;

            String message = this.message;

            NotifyRecord notify = new NotifyRecord(message, "Octopus", 0);
            notify.save(context);

            NotificationHelper notificationHelper = new NotificationHelper(context);
            notificationHelper.showNotificationWithId(3,"Octopus", message);

        } else if (type.equals("superbroadcast")) {

            skipSQLiteInsert = true;

            String message = this.message;
            TextCodec textCodec = new TextCodec();

            // Unlike in updatewmsg, a decompression error is not caught here, so it leaves process
            // before anything is shown or saved.
            message = textCodec.decompress(message);

            // An empty title falls back to Octopus for both the record and the HTML notification.
            if (!title.equals("")) {

                NotifyRecord notify = new NotifyRecord(message, this.title, 0);
                notify.save(context);


                NotificationHelper notificationHelper = new NotificationHelper(context);
                notificationHelper.showHtmlNotification(this.title, message);


            } else {

                NotifyRecord notify = new NotifyRecord(message, "Octopus", 0);
                notify.save(context);

                NotificationHelper notificationHelper = new NotificationHelper(context);
                notificationHelper.showHtmlNotification("Octopus", message);
            }

        }

        if (!skipSQLiteInsert) {
            ow.insertRow("fcm_messages", this.toContentValues());
        }
    }

    /**
     * Only time, type and msg are written; messageId and title are left out.
     */
    private ContentValues toContentValues() {

        ContentValues record_val = new ContentValues();

        record_val.put("time", time);
        record_val.put("type", type);
        record_val.put("msg", message);

        return record_val;

    }
}
