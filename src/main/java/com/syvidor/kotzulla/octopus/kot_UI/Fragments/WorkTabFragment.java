/*
 * Shows the work section of Activity_AVR_Details as a bottom navigation bar that swaps
 * TrafficFragment, AvrDoneTabFragment or AvrPhotosFragment into the Tab_FRAGMENT_recs_chats
 * container. onCreateView restores the tab number from the saved state, trims the menu in lite
 * mode, builds the three children into fields, commits the one matching the tab and installs the
 * tap listener. The listener replaces the child, clears the activity's webActive flag and records
 * the new number, which onSaveInstanceState writes back under "tab".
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
import com.syvidor.kotzulla.octopus.kot_Classes.AppState;
import com.syvidor.kotzulla.octopus.kot_Classes.ui.TextScaler;
import com.syvidor.kotzulla.octopus.kot_UI.Fragments.avr.AvrDoneTabFragment;
import com.syvidor.kotzulla.octopus.kot_UI.Fragments.avr.AvrPhotosFragment;
import com.syvidor.kotzulla.octopus.kot_UI.Fragments.avr.TrafficFragment;

public class WorkTabFragment extends Fragment
{

    /**
     * Taken from getChildFragmentManager() in onCreateView before the listener can run; the
     * listener reads this field rather than calling the getter again.
     */
    private FragmentManager fragmentManager;
    /**
     * Children live in fields and are recreated on each onCreateView, so taps within one view
     * reuse the same instances.
     */
    private AvrDoneTabFragment doneFragment;
    private TrafficFragment trafficFragment;
    private AvrPhotosFragment photosFragment;
    /**
     * 1 is traffic, 2 is done and 3 is photos (menu item navigation_passwords); any other value
     * shows no child until a tap.
     */
    private int tab = 1;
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
        final View rootView = inflater.inflate(R.layout.bottom_navigation_details_work, container, false);

        if (savedInstanceState != null)
        {
            this.tab = savedInstanceState.getInt("tab");
        }

        this.activity = (Activity_AVR_Details) getActivity();

        BottomNavigationView bottomNavigation = (BottomNavigationView)rootView.findViewById(R.id.navigation2);
        // When AppState.lite equals 1f, the navigation_done and navigation_passwords items are
        // removed, leaving traffic as the only tappable choice; a restored tab of 2 or 3 still
        // selects its child below, since that choice reads tab, not the menu.
        if (AppState.lite == 1f)
        {
            bottomNavigation.getMenu().removeItem(R.id.navigation_done);
            bottomNavigation.getMenu().removeItem(R.id.navigation_passwords);
        }
        if (TextScaler.useTextScaler == 1) new TextScaler().applyBottomNavScale(bottomNavigation);


        this.trafficFragment = new TrafficFragment();
        this.photosFragment = new AvrPhotosFragment();
        this.doneFragment = new AvrDoneTabFragment();

        this.fragmentManager = getChildFragmentManager();

        // This local copy is effectively final and captured by the anonymous listener, so inside
        // it a bare tab would mean this copy and could not be assigned; the listener therefore
        // writes WorkTabFragment.this.tab.
        int tab = this.tab;
        if (tab == 1)
        {
            if (this.fragmentManager != null) {
                FragmentTransaction FT = this.fragmentManager.beginTransaction();
                FT.replace(R.id.Tab_FRAGMENT_recs_chats, this.trafficFragment);
                FT.commit();
            }
        }
        else if (tab == 2)
        {
            if (this.fragmentManager != null) {
                FragmentTransaction FT = this.fragmentManager.beginTransaction();
                FT.replace(R.id.Tab_FRAGMENT_recs_chats, this.doneFragment);
                FT.commit();
            }
        }
        else if (tab == 3)
        {
            if (this.fragmentManager != null) {
                FragmentTransaction FT = this.fragmentManager.beginTransaction();
                FT.replace(R.id.Tab_FRAGMENT_recs_chats, this.photosFragment);
                FT.commit();
            }
        }

        bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener()
        {
            @Override
            public boolean onNavigationItemSelected(MenuItem item)
            {
                // Cleared on every tap, before the item id is checked.
                activity.webActive = false;

                switch (item.getItemId())
                {
                    case R.id.navigation_traffic: {
                        if (fragmentManager != null) {
                            FragmentTransaction FT1 = fragmentManager.beginTransaction();
                            FT1.replace(R.id.Tab_FRAGMENT_recs_chats, trafficFragment);
                            FT1.commit();
                        }
                        WorkTabFragment.this.tab = 1;
                    } return true;

                    case R.id.navigation_done: {
                        if (fragmentManager != null) {
                            FragmentTransaction FT1 = fragmentManager.beginTransaction();
                            FT1.replace(R.id.Tab_FRAGMENT_recs_chats, doneFragment);
                            FT1.commit();
                        }
                        WorkTabFragment.this.tab = 2;
                    } return true;

                    case R.id.navigation_passwords:
                        if (fragmentManager != null) {
                            FragmentTransaction FT1 = fragmentManager.beginTransaction();
                            FT1.replace(R.id.Tab_FRAGMENT_recs_chats, photosFragment);
                            // commit() only schedules the replace; the
                            // executePendingTransactions() that follows runs it at once, so
                            // photosFragment is attached before this method returns.
                            FT1.commit();
                            // Only this case calls executePendingTransactions() after the transaction.
                            fragmentManager.executePendingTransactions();
                        }
                        WorkTabFragment.this.tab = 3;
                        return true;

                }
                // Reached only for an item id not handled above; false leaves the bar's selection
                // unchanged.
                return false;
            }
        });

        return rootView;
    }

}
