/*
 * Shows the spares section of Activity_AVR_Details as a bottom navigation bar that swaps
 * AvrSpareIncomeFragment (tab 1) or SpareRequestFragment (tab 2) into the Tab_FRAGMENT_spares
 * container. The tab number is saved under "tab" and restored in onCreateView, and each tap
 * updates it and clears the activity's webActive flag.
 */
package com.syvidor.kotzulla.octopus.kot_UI.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.syvidor.kotzulla.octopus.R;
import com.syvidor.kotzulla.octopus.kot_Activities.Activity_AVR_Details;
import com.syvidor.kotzulla.octopus.kot_Classes.ui.TextScaler;
import com.syvidor.kotzulla.octopus.kot_UI.Fragments.avr.AvrSpareIncomeFragment;
import com.syvidor.kotzulla.octopus.kot_UI.Fragments.avr.SpareRequestFragment;

public class SparesTabFragment extends Fragment
{
    View rootView;
    Activity_AVR_Details activity;

    /**
     * A value of 1 selects the income child; any other value, including 0 from a bundle lacking
     * the key, selects the request child.
     */
    private int tab = 1;

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        outState.putInt("tab", this.tab);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.bottom_navigation_details_spares, container, false);
        if (savedInstanceState != null)
        {
            this.tab = savedInstanceState.getInt("tab");
        }

        this.activity = (Activity_AVR_Details) getActivity();

        BottomNavigationView bottomNavigation = (BottomNavigationView)rootView.findViewById(R.id.navigation3);
        // Scaling is applied only when the static TextScaler.useTextScaler flag is 1.
        if (TextScaler.useTextScaler == 1) new TextScaler().applyBottomNavScale(bottomNavigation);


        // Both children are built once per view and reused by the listener, so switching back
        // re-adds the same instance.
        final SpareRequestFragment requestFragment = new SpareRequestFragment();
        final AvrSpareIncomeFragment incomeFragment = new AvrSpareIncomeFragment();

        // A two-way choice: for example, a saved 2 (or 0) falls to the else branch and shows
        // requestFragment.
        if (this.tab == 1)
        {
            FragmentTransaction FCN = getChildFragmentManager().beginTransaction();
            FCN.replace(R.id.Tab_FRAGMENT_spares, incomeFragment);
            FCN.commit();
        }
        else
        {
            FragmentTransaction FCN = getChildFragmentManager().beginTransaction();
            FCN.replace(R.id.Tab_FRAGMENT_spares, requestFragment);
            FCN.commit();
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
                    // Each case commits the replace and then stores the tab number that
                    // onSaveInstanceState will write; returning true marks the item selected.
                    case R.id.navigation_income:
                        FragmentTransaction FT3 = getChildFragmentManager().beginTransaction();
                        FT3.replace(R.id.Tab_FRAGMENT_spares, incomeFragment);
                        FT3.commit();
                        tab = 1;
                        return true;

                    case R.id.navigation_request:
                        FragmentTransaction FT31 = getChildFragmentManager().beginTransaction();
                        FT31.replace(R.id.Tab_FRAGMENT_spares, requestFragment);
                        FT31.commit();
                        tab = 2;
                        return true;
                }
                // Reached only for an item id not handled above, which leaves the bar's selection
                // unchanged.
                return false;
            }
        });

        return rootView;
    }

}
