/*
 * Shows the information section of Activity_AVR_Details as a bottom navigation bar over the
 * Tab_FRAGMENT_info_traffic_done container, swapping one of four child fragments into it.
 * onCreateView restores the tab number from the saved state and shows the matching child: 1
 * details, 2 records, 3 history, 4 online operations. It then installs a listener that swaps
 * children on item taps and records the new number in the tab field. onSaveInstanceState writes
 * that field back under "tab", so a recreated fragment reopens on the last chosen child, and each
 * tap also clears the activity's webActive flag.
 */
package com.syvidor.kotzulla.octopus.kot_UI.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.syvidor.kotzulla.octopus.R;
import com.syvidor.kotzulla.octopus.kot_Activities.Activity_AVR_Details;
import com.syvidor.kotzulla.octopus.kot_Classes.ui.TextScaler;
import com.syvidor.kotzulla.octopus.kot_UI.Fragments.avr.AvrDetailsFragment;
import com.syvidor.kotzulla.octopus.kot_UI.Fragments.avr.AvrHistoryFragment;
import com.syvidor.kotzulla.octopus.kot_UI.Fragments.avr.AvrRecordsFragment;
import com.syvidor.kotzulla.octopus.kot_UI.Fragments.avr.OnlineOpsFragment;

public class InfoTabFragment extends Fragment
{
    /**
     * Tab number of the child shown, 1 to 4 as mapped in onCreateView; it starts at 1, so a first
     * launch shows the details fragment.
     */
    private int tab = 1;
    /**
     * Held for the listener, which writes webActive on it; the cast in onCreateView throws
     * ClassCastException if the host is a different activity.
     */
    private Activity_AVR_Details activity;

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        outState.putInt("tab", this.tab);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View rootView = inflater.inflate(R.layout.bottom_navigation_details_info, container, false);

        if (savedInstanceState != null)
        {
            // A bundle without the key gives 0 here, and 0 or any number outside 1 to 4 matches no
            // branch below, so the container starts empty until an item is tapped.
            this.tab = savedInstanceState.getInt("tab");
        }

        this.activity = (Activity_AVR_Details) getActivity();

        BottomNavigationView bottomNavigation = (BottomNavigationView)rootView.findViewById(R.id.navigation1);
        // applyBottomNavScale runs only when the static TextScaler.useTextScaler flag equals 1.
        if (TextScaler.useTextScaler == 1) new TextScaler().applyBottomNavScale(bottomNavigation);


        // The four children are created once per view and captured by the listener, so tapping
        // back to a tab re-adds the same instance rather than a new one.
        final AvrDetailsFragment detailsFragment = new AvrDetailsFragment();
        final AvrRecordsFragment recordsFragment = new AvrRecordsFragment();
        final AvrHistoryFragment historyFragment = new AvrHistoryFragment();
        final OnlineOpsFragment onlineFragment = new OnlineOpsFragment();

        if (this.tab == 1)
        {
            FragmentManager fm = getChildFragmentManager();
            if (fm != null) {
                FragmentTransaction FTTen = fm.beginTransaction();
                FTTen.replace(R.id.Tab_FRAGMENT_info_traffic_done, detailsFragment);
                FTTen.commit();
            }
        }
        else if (this.tab == 2)
        {
            FragmentManager fm = getChildFragmentManager();
            if (fm != null) {
                FragmentTransaction FTEleven = fm.beginTransaction();
                FTEleven.replace(R.id.Tab_FRAGMENT_info_traffic_done, recordsFragment);
                FTEleven.commit();
            }
        }
        else if (this.tab == 3)
        {
            FragmentManager fm = getChildFragmentManager();
            if (fm != null) {
                FragmentTransaction FTEleven = fm.beginTransaction();
                FTEleven.replace(R.id.Tab_FRAGMENT_info_traffic_done, historyFragment);
                FTEleven.commit();
            }
        }
        else if (this.tab == 4)
        {
            FragmentManager fm = getChildFragmentManager();
            if (fm != null) {
                FragmentTransaction FTEleven = fm.beginTransaction();
                FTEleven.replace(R.id.Tab_FRAGMENT_info_traffic_done, onlineFragment);
                FTEleven.commit();
            }
        }

        // Returning true lets the bar mark the tapped item as selected; returning false, for an id
        // not handled below, leaves the selection unchanged.
        bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener()
        {
            @Override
            public boolean onNavigationItemSelected(MenuItem item)
            {
                // webActive is cleared before the switch, so it is cleared even for an item id
                // that falls through to return false.
                activity.webActive = false;

                switch (item.getItemId())
                {
                    case R.id.navigation_info:
                        FragmentManager fmTen = getChildFragmentManager();
                        if (fmTen != null) {
                            FragmentTransaction FTTen = fmTen.beginTransaction();
                            FTTen.replace(R.id.Tab_FRAGMENT_info_traffic_done, detailsFragment);
                            FTTen.commit();
                        }
                        // Recording the number keeps onSaveInstanceState in step with the child
                        // now shown; for example, tapping history sets 3, and after rotation
                        // onCreateView puts historyFragment into the container.
                        tab = 1;
                        return true;

                    case R.id.navigation_recs:
                        FragmentManager fmEleven = getChildFragmentManager();
                        if (fmEleven != null) {
                            FragmentTransaction FTEleven = fmEleven.beginTransaction();
                            FTEleven.replace(R.id.Tab_FRAGMENT_info_traffic_done, recordsFragment);
                            FTEleven.commit();
                        }
                        tab = 2;
                        return true;

                    case R.id.navigation_history:
                        FragmentManager fmTwelve = getChildFragmentManager();
                        if (fmTwelve != null) {
                            FragmentTransaction FTEleven = fmTwelve.beginTransaction();
                            FTEleven.replace(R.id.Tab_FRAGMENT_info_traffic_done, historyFragment);
                            FTEleven.commit();
                        }
                        tab = 3;
                        return true;

                    case R.id.navigation_online:
                        FragmentManager fmTwelve2 = getChildFragmentManager();
                        if (fmTwelve2 != null) {
                            FragmentTransaction FTEleven = fmTwelve2.beginTransaction();
                            FTEleven.replace(R.id.Tab_FRAGMENT_info_traffic_done, onlineFragment);
                            FTEleven.commit();
                        }
                        tab = 4;
                        return true;
                }
                return false;
            }
        });

        return rootView;
    }

}
