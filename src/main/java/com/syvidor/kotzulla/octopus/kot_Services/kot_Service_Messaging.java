package com.syvidor.kotzulla.octopus.kot_Services;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.syvidor.kotzulla.octopus.kot_Classes.message.PendingMessage;
import com.syvidor.kotzulla.octopus.kot_Classes.settings.AccountSettings;

import java.util.Map;

/**
 * Receives push messages: each is handed to PendingMessage; a new token is kept as the gcm setting.
 */
public class kot_Service_Messaging extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        String title = data.containsKey("title") ? data.get("title") : "";
        new PendingMessage(data.get("type"), data.containsKey("message") ? data.get("message") : "", title, this).process();
    }

    @Override
    public void onNewToken(String token) {
        new AccountSettings(this).setGcm(token);
    }
}
