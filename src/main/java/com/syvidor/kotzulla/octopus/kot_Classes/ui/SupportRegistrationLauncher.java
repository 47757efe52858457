/*
 * The constructor starts the registration activity at once, passing page and message as extras.
 */
package com.syvidor.kotzulla.octopus.kot_Classes.ui;

import android.content.Context;
import android.content.Intent;

import com.syvidor.kotzulla.octopus.kot_Activities.Activity_Support_Registration;

/** Launches the registration screen. */
public class SupportRegistrationLauncher {
    public SupportRegistrationLauncher(Context context, int page, String msg){
        Intent intent = new Intent(context, Activity_Support_Registration.class);
        // NEW_TASK lets a non-activity context start it, and EXCLUDE_FROM_RECENTS keeps that task
        // out of the recent-apps list.
        intent.setFlags(  android.content.Intent.FLAG_ACTIVITY_NEW_TASK | android.content.Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.putExtra("page", page);
        intent.putExtra("message", msg);
        context.startActivity(intent);
    }
}
