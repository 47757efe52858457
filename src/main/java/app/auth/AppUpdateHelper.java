package app.auth;

import android.app.Activity;
import android.content.IntentSender;
import android.os.Build;

public class AppUpdateHelper {

    private Activity activity;
     private e.b.b.d.a.a.b appUpdateManager;

    public AppUpdateHelper(Activity activity) {

        // Below Lollipop nothing is created and activity stays null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            this.activity=activity;

            // Creates instance of the manager.
            appUpdateManager = e.b.b.d.a.a.c_2.a(activity);

            appUpdateManager.a().b(new e.b.b.d.a.f.b<e.b.b.d.a.a.a>()  {

                @Override
                public void a(e.b.b.d.a.a.a appUpdateInfo) {
                    // b(...) is called only when r() is 2, s() is at least 0 and n(1) holds.
                    if (appUpdateInfo.r() == 2
                            && appUpdateInfo.s() >= 0)
                    {
                         if (appUpdateInfo.n(1)) {
                            try {
                                // Request code 1582 is shared with the other constructor, so
                                // results from the two cannot be told apart by code.
                                appUpdateManager.b(
                                        appUpdateInfo,
                                        1,
                                        AppUpdateHelper.this.activity,
                                        1582
                                                /*requestCode*/);
                            } catch (IntentSender.SendIntentException exception) {
                                // A failed launch is only printed; no retry is made.
                                exception.printStackTrace();
                            }
                        }
                     }
                }
            });

        }
    }

    /**
     * finishUpdate is not read.
     */
    public AppUpdateHelper(Activity activity,boolean finishUpdate) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            this.activity=activity;

            // Creates instance of the manager.
            e.b.b.d.a.a.b appUpdateManager = e.b.b.d.a.a.c_2.a(activity);

            appUpdateManager.a().b(new e.b.b.d.a.f.b<e.b.b.d.a.a.a>()  {

                @Override
                public void a(e.b.b.d.a.a.a appUpdateInfo) {
                    // Only r() equal to 3 leads to b(...); no s() or n(1) check is made here.
                    if (appUpdateInfo.r() == 3)
                    {

                            try {
                                appUpdateManager.b(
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
