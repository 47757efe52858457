package com.syvidor.kotzulla.octopus.kot_Broadcast;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Sends the app's broadcasts: the local "FCM" broadcast with an int "action" (and, for messages,
 * "head" and "msg"), and the widget actions, sent inside the app's own package.
 */
public class BroadcastSender {
    private Context context;

    public BroadcastSender(Context context) {
        this.context = context;
    }

    public void sendFcmAction(int action) {
        Intent intent = new Intent("FCM");
        intent.putExtra("action", action);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public void sendFcmMessage(int action, String title, String text) {
        Intent intent = new Intent("FCM");
        intent.putExtra("action", action);
        intent.putExtra("head", title);
        intent.putExtra("msg", text);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public void sendWidgetAction(String action) {
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
