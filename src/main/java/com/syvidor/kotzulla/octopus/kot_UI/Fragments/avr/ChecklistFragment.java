/*
 * Shows the checklist of one AVR record in a RecyclerView and, when the tab is unlocked and the
 * setting allows it, offers three buttons that set every checklist row of that record to one value
 * at once. onCreateView registers the fragment with the host activity as its update listener,
 * decides whether the tab is locked, wires the buttons and builds the adapter. saveChecklistValue
 * writes the chosen value to the database and then reloads the adapter. onUpdate lets the activity
 * ask for the same reload when it changes the data elsewhere.
 */
package com.syvidor.kotzulla.octopus.kot_UI.Fragments.avr;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.syvidor.kotzulla.octopus.R;
import com.syvidor.kotzulla.octopus.kot_Activities.Activity_AVR_Details;
import com.syvidor.kotzulla.octopus.kot_Classes.database.OctopusWriter;
import com.syvidor.kotzulla.octopus.kot_Classes.monitor.Telemetry;
import com.syvidor.kotzulla.octopus.kot_Classes.ui.TextScaler;

import app.avr.adapter.ChecklistAdapter;

public class ChecklistFragment extends Fragment implements Activity_AVR_Details.UpdateListener {
    /**
     * Host activity, cast in onCreateView; its appContext, avr record, appSettings and
     * hasActiveAvr flag feed every other method here.
     */
    Activity_AVR_Details activity;
    View rootView;
    /**
     * Created only in onCreateView, so any member that can run earlier must check it for null.
     */
    private ChecklistAdapter checklistAdapter;
    private Button checkAllNoButton;
    private Button checkAllYesButton;
    private Button resetAllButton;

    @Override
    public void onUpdate() {
        // An update that arrives before the view has been created is ignored, because there is no
        // adapter to reload yet.
        if(checklistAdapter != null) {
            checklistAdapter.loadChecklist();
            checklistAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Writes one value to the value column of every avr_checklist row whose avr_id matches the
     * current record, in a single updateRows call. Values 1 and 2 get the comment "auto", while 0
     * gets an empty comment, so a reset also clears that marker.
     */
    private void saveChecklistValue(int value) {
        // Nothing is written when the adapter holds no items, so on an empty checklist all three
        // buttons do nothing.
        if(checklistAdapter.items.size() <= 0) return;
        ContentValues values = new ContentValues();
        values.put("value", value);
        String valueComment = "";
        if(value == 1 || value == 2) valueComment = "auto";
        values.put("comment", valueComment);
        OctopusWriter octopusWriter = new OctopusWriter(activity.appContext);
        octopusWriter.updateRows("avr_checklist", "avr_id", activity.avr.avr.avrId, values);
        // The adapter is reloaded before it is notified, so the redrawn rows show the values just
        // written.
        checklistAdapter.loadChecklist();
        checklistAdapter.notifyDataSetChanged();
    }

    private void bindCheckAllButtons(boolean locked) {
        // The buttons are hidden by default. They appear only when the tab is unlocked and the
        // autoCheckEnabled setting is exactly "1".
        checkAllNoButton.setVisibility(View.GONE);
        checkAllYesButton.setVisibility(View.GONE);
        resetAllButton.setVisibility(View.GONE);
        if(!locked && activity.appSettings.autoCheckEnabled.equals("1")) {
            checkAllNoButton.setVisibility(View.VISIBLE);
            checkAllYesButton.setVisibility(View.VISIBLE);
            resetAllButton.setVisibility(View.VISIBLE);
            // Each button first logs Telemetry event 37 with its value as a string, then saves
            // that value: 1 for this button, 2 for the next one, 0 for reset.
            checkAllNoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new Telemetry(activity.appContext, 37, activity.avr.avr.avrId, "1", false);
                    saveChecklistValue(1);
                }
            });
            checkAllYesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new Telemetry(activity.appContext, 37, activity.avr.avr.avrId, "2", false);
                    saveChecklistValue(2);
                }
            });
            resetAllButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new Telemetry(activity.appContext, 37, activity.avr.avr.avrId, "0", false);
                    saveChecklistValue(0);
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.tab_avr_checklists, container, false);
        activity = (Activity_AVR_Details) getActivity();

        // A failure while registering is swallowed so that the tab still renders.
        try {
            activity.setUpdateListener(this);
        } catch (Exception ignored) { }

        ImageView checkAllImg = (ImageView)rootView.findViewById(R.id.checkall_img);
        checkAllNoButton = (Button) rootView.findViewById(R.id.checklist_checkall);
        checkAllYesButton = (Button) rootView.findViewById(R.id.checklist_checkall2);
        resetAllButton = (Button) rootView.findViewById(R.id.checklist_checkall3);
        if(TextScaler.useTextScaler == 1) TextScaler.applyTextViewScale((TextView) rootView.findViewById(R.id.checkall_text), false);
        boolean locked = false;
        // The tab is locked when the record is completed, has a startTime of 0, or the activity
        // reports hasActiveAvr. The same flag hides the bulk buttons and is passed to the adapter.
        if(activity.avr.state.completed == 1 || activity.avr.state.startTime == 0 || activity.hasActiveAvr) locked = true;
        bindCheckAllButtons(locked);
        checklistAdapter = new ChecklistAdapter(activity.appContext, activity.avr.avr.avrId, locked);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recview_checklist);
        ((SimpleItemAnimator)recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setLayoutManager(TextScaler.createLayoutManager(false));
        recyclerView.setAdapter(checklistAdapter);
        // The fixed size, a view cache of 20 rows and the high-quality drawing cache all aim to
        // reduce rebinding and redrawing while scrolling.
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        return rootView;
    }
}
