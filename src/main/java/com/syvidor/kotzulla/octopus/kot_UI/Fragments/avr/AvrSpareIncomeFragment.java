/*
 * Shows the spare parts received into the current AVR and lets the user add one from a picker or
 * open the scanner. Editing is locked when the AVR is completed, not yet started, or when another
 * AVR is active. The host calls onRefresh to unlock and reloadSpareIncome to reload, through the
 * two listener interfaces this fragment registers with it. A part picked in
 * Activity_Support_Spare_Income comes back through onActivityResult, is attached to this AVR and
 * saved, and then shows up after the adapter reloads.
 */
package com.syvidor.kotzulla.octopus.kot_UI.Fragments.avr;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.syvidor.kotzulla.octopus.R;
import com.syvidor.kotzulla.octopus.kot_Activities.Activity_AVR_Details;
import com.syvidor.kotzulla.octopus.kot_Activities.Activity_Scanner;
import com.syvidor.kotzulla.octopus.kot_Activities.Activity_Support_Spare_Income;
import com.syvidor.kotzulla.octopus.kot_Classes.database.OctopusRepository;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.DictionaryEntry;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.SparePartSerial;
import com.syvidor.kotzulla.octopus.kot_Classes.monitor.Telemetry;
import com.syvidor.kotzulla.octopus.kot_Classes.ui.TextScaler;

import app.avr.adapter.SpareIncomeAdapter;

public class AvrSpareIncomeFragment extends Fragment implements Activity_AVR_Details.ReloadListener, Activity_AVR_Details.RefreshListener {

    SpareIncomeAdapter spareIncomeAdapter;
    Activity_AVR_Details activity;
    View rootView;
    ImageButton addButton;
    ImageButton scanButton;

    TextView hintView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {rootView = inflater.inflate(R.layout.tab_avr_spare_income, container, false);
        activity = (Activity_AVR_Details) getActivity();
        // Registration errors are swallowed so the tab still builds; the reload listener is added
        // before the adapter exists, which is why reloadSpareIncome checks the adapter for null.
        try {
            activity.addReloadListener(this);
        } catch (Exception ignored) {

        }

        addButton = (ImageButton) rootView.findViewById(R.id.bt_tab_details_spareincome_add);
        scanButton = (ImageButton) rootView.findViewById(R.id.scanner);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finishOnLeave is cleared and the orientation locked before leaving;
                // onActivityResult sets both back whatever result comes back.
                activity.finishOnLeave = false;
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
                Intent intent = new Intent(view.getContext(), Activity_Support_Spare_Income.class);
                // onActivityResult never checks request code 3; only the result code decides what
                // happens.
                AvrSpareIncomeFragment.this.startActivityForResult(intent, 3);
            }
        });

        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Unlike the add button, this leaves the orientation unlocked and starts the
                // scanner without asking for a result, so nothing comes back to onActivityResult
                // from it.
                activity.finishOnLeave = false;
                Intent intent = new Intent(view.getContext(), Activity_Scanner.class);
                AvrSpareIncomeFragment.this.startActivity(intent);

            }
        });

        spareIncomeAdapter = new SpareIncomeAdapter(activity);
        RecyclerView rv = rootView.findViewById(R.id.recview_spare_income);
        ((SimpleItemAnimator)rv.getItemAnimator()).setSupportsChangeAnimations(false);
        rv.setLayoutManager(TextScaler.createLayoutManager(true));
        rv.setAdapter(spareIncomeAdapter);
        rv.setItemViewCacheSize(20);
        rv.setDrawingCacheEnabled(true);
        rv.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // Runs after the adapter is attached, because locking marks the adapter read-only and
        // redraws it.
        lockSpareIncome();

        hintView = (TextView) rootView.findViewById(R.id.textView63);
        if(TextScaler.useTextScaler == 1) {
            TextScaler.applyTextViewScale(hintView, false);
        }

        activity.addRefreshListener(this);
        return rootView;
    }

    /**
     * Any one of three conditions locks editing: completed == 1, startTime == 0, or the activity's
     * hasActiveAvr flag. When locked, the icon turns gray, both buttons are hidden but keep their
     * space, and the adapter is made read-only and redrawn; when no condition holds, nothing is
     * changed.
     */
    private void lockSpareIncome() {
        if(activity.avr.state.completed == 1
                || activity.avr.state.startTime == 0
                || activity.hasActiveAvr) {
            ImageView lockIcon = (ImageView) rootView.findViewById(R.id.imageview500);
            lockIcon.setColorFilter(Color.GRAY);
            addButton.setVisibility(View.INVISIBLE);
            scanButton.setVisibility(View.INVISIBLE);
            spareIncomeAdapter.isReadOnly = true;
            spareIncomeAdapter.notifyDataSetChanged();
        }
    }

    //помечаем спарки как доступные
    @Override
    public void onRefresh() {
        // Returns in each case that lockSpareIncome locks. The catch covers calls made before the views
        // exist.
        if(activity.avr.state.completed == 1 || activity.avr.state.startTime == 0 || activity.hasActiveAvr) return;
        try {
            addButton.setVisibility(View.VISIBLE);
            scanButton.setVisibility(View.VISIBLE);
            spareIncomeAdapter.isReadOnly = false;
            spareIncomeAdapter.notifyDataSetChanged();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode 9 with non-null data is handled; any other result, including a cancel,
        // skips straight to restoring finishOnLeave and the orientation.
        if (data != null && resultCode == 9) {
            String result = data.getStringExtra("id");
            // The returned id is looked up in the serial_control_spare_income table, and the part
            // found is tagged with this AVR's id, client name and fixed quality fields before save
            // is called with the activity.
            OctopusRepository repository = new OctopusRepository(activity);
            SparePartSerial spare =
                    repository.findSpareById(result, "serial_control_spare_income");
            //добавляем в текущую avr
            spare.avrId = activity.avr.avr.avrId;
            spare.quality = "Bad";
            spare.goodSerial = 1;
            spare.client = activity.avr.avr.clientName;
            DictionaryEntry davalec = activity.avr.state.davalec;
            if(davalec != null) {
                // Without a davalec, davalRoot keeps the value it was loaded with.
                spare.davalRoot = davalec.fullName;
            }
            spare.save(activity);
            // The adapter is made editable and reloaded so the new part shows; the telemetry event
            // carries the part's crossNo1c.
            spareIncomeAdapter.isReadOnly = false;
            spareIncomeAdapter.reloadSpares();
            Telemetry telemetry = new Telemetry(activity.appContext, 84,
                    activity.avr.avr.avrId, spare.crossNo1c, true);
        }
        activity.finishOnLeave = true;
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    @Override
    public void reloadSpareIncome() {
        // The adapter is null until onCreateView creates it; unlike onRefresh, no lock condition
        // is checked here before read-only is cleared.
        if(spareIncomeAdapter != null) {
            spareIncomeAdapter.isReadOnly = false;
            spareIncomeAdapter.reloadSpares();
        }
    }
}
