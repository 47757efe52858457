/*
 * Checks through the Play Core update manager whether the installed app has an update and, when
 * the conditions match, starts the update flow on the given activity, with all work done in the
 * constructors. Each constructor does nothing below Lollipop. Otherwise it asks the manager for
 * update info asynchronously and decides inside a success listener, so the flow starts some time
 * after the constructor has returned. The first constructor starts the flow for availability 2
 * after checking priority and update type; the second starts it for availability 3 with no further
 * checks.
 */
package app.auth;

import android.app.Activity;
import android.content.IntentSender;
import android.os.Build;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.tasks.OnSuccessListener;

public class AppUpdateHelper {

    private Activity activity;
     /**
      * Set only by the first constructor; the second keeps its manager in a local variable
      * instead.
      */
     private AppUpdateManager appUpdateManager;

    public AppUpdateHelper(Activity activity) {

        // Below Lollipop both fields stay null and no update info is requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            this.activity=activity;

            // Creates instance of the manager.
            appUpdateManager = AppUpdateManagerFactory.create(activity);

            // Only success is handled, so if the info lookup fails no listener here runs and no
            // flow starts.
            appUpdateManager.getAppUpdateInfo().addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>()  {

                @Override
                public void onSuccess(AppUpdateInfo appUpdateInfo) {
                    // startUpdateFlowForResult is called only when the availability is 2, the priority is at
                    // least 0 and an immediate update is allowed.
                    if (appUpdateInfo.updateAvailability() == 2
                            && appUpdateInfo.updatePriority() >= 0)
                    {
                         if (appUpdateInfo.isUpdateTypeAllowed(1)) {
                            try {
                                // The result of the flow is delivered to the activity under
                                // request code 1582.
                                appUpdateManager.startUpdateFlowForResult(
                                        appUpdateInfo,
                                        1,
                                        AppUpdateHelper.this.activity,
                                        1582
                                                /*requestCode*/);
                            } catch (IntentSender.SendIntentException exception) {
                                // A failed launch is only printed, so the constructor does not
                                // throw because of it.
                                exception.printStackTrace();
                            }
                        }
                     }
                }
            });

        }
    }

    public AppUpdateHelper(Activity activity,boolean finishUpdate) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            this.activity=activity;

            // Creates instance of the manager.
            AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(activity);

            // The listener captures the local manager, so the activity field is the only state
            // this constructor sets.
            appUpdateManager.getAppUpdateInfo().addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>()  {

                @Override
                public void onSuccess(AppUpdateInfo appUpdateInfo) {
                    // Only availability 3 leads to startUpdateFlowForResult; no priority or type check is made here.
                    if (appUpdateInfo.updateAvailability() == 3)
                    {

                            try {
                                appUpdateManager.startUpdateFlowForResult(
                                        appUpdateInfo,
                                        1,
                                        AppUpdateHelper.this.activity,
                                        1582
                                                /*requestCode*/);
                            } catch (IntentSender.SendIntentException exception) {
                                exception.printStackTrace();
                            }

                    }
                }
            });

        }
    }
}
