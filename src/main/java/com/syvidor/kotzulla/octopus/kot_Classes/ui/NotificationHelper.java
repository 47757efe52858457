/*
 * Posts local notifications on one channel whose id and name are both APP_NAME. The constructor
 * creates that channel from API 26 on, before any builder refers to it by id. Most methods post
 * under a fixed id: 1 for the plain message that opens Activity_Main, 9 for the HTML message that
 * opens Activity_Map_Browser, and 3 for the progress bar. Posting again under the same id replaces
 * the earlier notification. showNotificationWithId takes the id from the caller, and
 * cancelNotification removes a notification by id.
 */
package com.syvidor.kotzulla.octopus.kot_Classes.ui;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.syvidor.kotzulla.octopus.R;
import com.syvidor.kotzulla.octopus.kot_Activities.Activity_Main;
import com.syvidor.kotzulla.octopus.kot_Activities.Activity_Map_Browser;

public class NotificationHelper {
    private Context context;
    /**
     * Serves as the channel id, the channel name and the "header" extra of the HTML notification.
     */
    public static final CharSequence APP_NAME = "Octopus";
    public NotificationHelper(Context context){
        this.context = context;
        createNotificationChannel();
    }
    private void createNotificationChannel() {
        // Channels exist only from API 26. Creating a channel that already exists with the same
        // values does nothing, so building several helpers is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = APP_NAME;
            String description = "Octopus notifications";
            // From API 26 the channel importance, not setPriority, decides how these notifications
            // interrupt.
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(APP_NAME.toString(), name, importance);
            mChannel.setDescription(description);
            NotificationManager notificationManager = context
                    .getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(mChannel);
        }
    }

    /**
     * The ids posted by this class are 1, 3, 9 and whatever callers pass to
     * showNotificationWithId.
     */
    public void cancelNotification(int notifyId){
        NotificationManager noMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        noMgr.cancel(notifyId);
    }

    public void showNotification(String title, String text) {
        Intent intent = new Intent(context, Activity_Main.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing Activity_Main, delivering the intent to it
        // and closing the activities above it, instead of stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_UPDATE_CURRENT keeps one PendingIntent per request code and matching intent, and
        // replaces its extras with the newest ones.
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);


        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, APP_NAME.toString());
        builder.setSmallIcon(R.mipmap.notify_icon);
        builder.setContentTitle(title);
        builder.setContentText(text);
        builder.setContentIntent(pIntent);
        builder.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS);
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        builder.setCategory(NotificationCompat.CATEGORY_ALARM);

        // The ID allows you to update the notification later on.
        NotificationManagerCompat noMgr = NotificationManagerCompat.from(context);
        // Always id 1, so each call replaces the previous plain notification. Without
        // setAutoCancel it stays after being tapped.
        noMgr.notify(1, builder.build());
    }

    public void showHtmlNotification(String title, String text) {
        Intent intent = new Intent(context, Activity_Map_Browser.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        intent.putExtra("header", APP_NAME);
        // The title goes into a centred h2 and the text into an h4 of a small UTF-8 page that the
        // browser activity receives.
        intent.putExtra("html", "<html><head><meta charset=\"utf-8\"></head><body><h2 style=\"text-align:center;\">" + title + "</h2><h4>" + text + "</h4></body></html>");

        // This shares request code 0 with showNotification but targets another activity, so the
        // two PendingIntents stay separate. Repeated calls replace the html extra here.
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, APP_NAME.toString());
        builder.setSmallIcon(R.mipmap.notify_icon);

        builder.setContentIntent(pIntent);
        builder.setAutoCancel(true);

        // The expanded view shows the full text with the title and a fixed summary label.
        NotificationCompat.BigTextStyle notificationStyle = new NotificationCompat.BigTextStyle();
        notificationStyle.bigText(text);
        notificationStyle.setBigContentTitle(title);
        notificationStyle.setSummaryText("#Информация");
        builder.setStyle(notificationStyle);
        builder.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS);
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        builder.setCategory(NotificationCompat.CATEGORY_ALARM);

        // The ID allows you to update the notification later on.
        NotificationManagerCompat noMgr = NotificationManagerCompat.from(context);
        // Always id 9, so a new HTML notification replaces the previous one.
        noMgr.notify(9, builder.build());
    }

    public void showNotificationWithId(int notificationId, String title, String text){

        // No content intent is set, so tapping opens no screen.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, APP_NAME.toString());
        builder.setSmallIcon(R.mipmap.notify_icon);

        builder.setContentTitle(title);
        builder.setContentText(text);
        builder.setAutoCancel(true);
        NotificationCompat.BigTextStyle notificationStyle = new NotificationCompat.BigTextStyle();
        notificationStyle.bigText(text);
        notificationStyle.setBigContentTitle(title);
        builder.setStyle(notificationStyle);
        builder.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS);
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        builder.setCategory(NotificationCompat.CATEGORY_ALARM);

        // The ID allows you to update the notification later on.
        NotificationManagerCompat noMgr = NotificationManagerCompat.from(context);
        // The caller's id selects which notification to create or update. Ids 1, 3 and 9 replace
        // the notifications posted by the other methods.
        noMgr.notify(notificationId, builder.build());

    }
    /**
     * Posts an ongoing notification under id 3 that the user cannot swipe away. Repeated calls
     * with a new curProgress update the same bar in place. For example, maxProgress 200 and
     * curProgress 50 show a quarter-filled bar. It stays until cancelNotification(3) is called.
     */
    public void showProgressNotification(String title, String text, int maxProgress, int curProgress) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, APP_NAME.toString());
        builder.setSmallIcon(R.mipmap.notify_icon);
        builder.setContentTitle(title);
        builder.setContentText(text);
        builder.setOngoing(true);
        builder.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS);

        // These clear the sound and set a zero-length vibration after setDefaults. From API 26 the
        // channel importance decides the sound. Only the first post may alert, not each update.
        builder.setSound(null);
        builder.setVibrate(new long[]{ 0L });
        builder.setOnlyAlertOnce(true);
        // false makes the bar determinate, filled in proportion to curProgress over maxProgress.
        builder.setProgress(maxProgress, curProgress, false);
        builder.setPriority(NotificationCompat.PRIORITY_LOW);
        builder.setCategory(NotificationCompat.CATEGORY_SERVICE);

        // The ID allows you to update the notification later on.
        NotificationManagerCompat noMgr = NotificationManagerCompat.from(context);
        noMgr.notify(3, builder.build());
    }
}
