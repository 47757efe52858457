/*
 * Shows or hides the banner ad view in the given activity's layout, doing all the work once from
 * the constructor. When AppState.adsEnabled is not 1 the view is set to GONE and no request is
 * made. Otherwise an ad is requested, and a listener reports each open and each load to the
 * AppSettings counters.
 */
package com.syvidor.kotzulla.octopus.kot_Classes.helpers;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.ads.AdView;
import com.syvidor.kotzulla.octopus.R;
import com.syvidor.kotzulla.octopus.kot_Classes.AppState;
import com.syvidor.kotzulla.octopus.kot_Classes.settings.AppSettings;

public class AdBanner {
    final Activity activity;

    AdView adView;

    public AdBanner(Activity activity) {
        this.activity = activity;
        setupAdView();
    }

    private void setupAdView() {
        // Created before the early return and captured by the listener, so both callbacks write
        // through this one settings object.
        final AppSettings settings = new AppSettings(activity);
        adView = activity.findViewById(R.id.AdView);
        if(AppState.adsEnabled != 1) {
            adView.setVisibility(View.GONE);
            return;
        }
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
        adView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdOpened() {

                settings.incrementAdOpened();
            }
            @Override
            public void onAdLoaded() {
                settings.incrementAdLoaded();
            }
        });
    }
}
