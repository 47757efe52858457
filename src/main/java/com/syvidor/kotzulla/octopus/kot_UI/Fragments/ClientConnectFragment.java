/*
 * Builds the client-connect screen inside Activity_AVR_Details and fills its
 * Tab_FRAGMENT_client_connect container with one child fragment through the child fragment
 * manager. The tab number is written to the saved state under the key "tab" and read back on
 * recreation. onCreateView then picks the child by that number: 1 shows ClientRequestFragment and
 * 2 shows ChecklistFragment.
 */
package com.syvidor.kotzulla.octopus.kot_UI.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.syvidor.kotzulla.octopus.R;
import com.syvidor.kotzulla.octopus.kot_Activities.Activity_AVR_Details;
import com.syvidor.kotzulla.octopus.kot_UI.Fragments.avr.ChecklistFragment;
import com.syvidor.kotzulla.octopus.kot_UI.Fragments.avr.ClientRequestFragment;

public class ClientConnectFragment extends Fragment
{
    Activity_AVR_Details activity;
    View rootView;

    /**
     * Saved under "tab" by onSaveInstanceState; onCreateView reads it back from the bundle, where
     * a missing key yields 0.
     */
    private int tab = 0;

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        outState.putInt("tab", this.tab);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated with attachToRoot false because the fragment framework attaches the returned
        // view to container itself.
        rootView = inflater.inflate(R.layout.bottom_navigation_details_client_connect2, container, false);

        if (savedInstanceState != null)
        {
            this.tab = savedInstanceState.getInt("tab");
        }

        // The cast throws ClassCastException unless the value from getActivity() is an Activity_AVR_Details.
        activity = (Activity_AVR_Details) getActivity();
        // the checklist tab is always shown, whatever tab was saved
        tab = 2;

        ClientRequestFragment clientRequest = new ClientRequestFragment();
        ChecklistFragment checklist = new ChecklistFragment();

        // replace() removes whatever child already sits in the container, including one the child
        // fragment manager restored after recreation, and adds the new instance.
        if (tab == 1)
        {
            FragmentManager fragmentManager = getChildFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.Tab_FRAGMENT_client_connect, clientRequest);
            fragmentTransaction.commit();
        }
        else if (tab == 2)
        {
            FragmentManager fragmentManager = getChildFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.Tab_FRAGMENT_client_connect, checklist);
            fragmentTransaction.commit();
        }

        return rootView;
    }

}
