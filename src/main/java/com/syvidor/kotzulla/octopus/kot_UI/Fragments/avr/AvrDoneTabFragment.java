/*
 * Builds the completion tab of an AVR details screen: it binds the widgets of one layout to fields
 * of the host activity's avr.state and writes each user change back through the matching avr save
 * method. onCreateView runs the setup methods in a fixed order, and onRefresh reruns most of them
 * whenever the activity notifies its refresh listeners. Buttons open support activities for
 * results, and onActivityResult turns the returned code, spare or work description into saved
 * entries and reloads the lists. Before each launch, activity.finishOnLeave is cleared; onResume
 * and onActivityResult set it back to true. Apart from the locked flag, all state lives on the
 * activity (avr, delayDatePicked, workState, hasActiveAvr, the code and TSS name lists).
 */
package com.syvidor.kotzulla.octopus.kot_UI.Fragments.avr;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.syvidor.kotzulla.octopus.R;
import com.syvidor.kotzulla.octopus.kot_Activities.Activity_AVR_Details;
import com.syvidor.kotzulla.octopus.kot_Activities.Activity_Support_CauseCodesList;
import com.syvidor.kotzulla.octopus.kot_Activities.Activity_Support_Dictionary;
import com.syvidor.kotzulla.octopus.kot_Activities.Activity_Support_HashTags;
import com.syvidor.kotzulla.octopus.kot_Activities.Activity_Support_Spares;
import com.syvidor.kotzulla.octopus.kot_Activities.Activity_Support_WorkCodesList;
import com.syvidor.kotzulla.octopus.kot_Classes.AppState;
import com.syvidor.kotzulla.octopus.kot_Classes.database.OctopusRepository;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.ChecklistManager;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.CodeEntry;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.DictionaryWord;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.SparePart;
import com.syvidor.kotzulla.octopus.kot_Classes.monitor.Telemetry;
import com.syvidor.kotzulla.octopus.kot_Classes.ui.CustomToast;
import com.syvidor.kotzulla.octopus.kot_Classes.ui.FadeAnimationHelper;
import com.syvidor.kotzulla.octopus.kot_Classes.ui.TextScaler;

import app.auth.ClipboardCopier;
import app.auth.DateTimePicker;
import app.avr.adapter.CauseCodeAdapter;
import app.avr.adapter.SparesAdapter;
import app.avr.adapter.WorkTypeAdapter;

public class AvrDoneTabFragment extends Fragment implements Activity_AVR_Details.RefreshListener {

    /**
     * Host activity, cast from getActivity in onCreateView. Every other method reads or writes AVR
     * data through it, so none of them can run before onCreateView has assigned it.
     */
    private Activity_AVR_Details activity;

    private View rootView;
    /**
     * The three adapters are rebuilt by initRecyclerViews on each call. lockForEditing sets their
     * read-only flags, so it has to run after initRecyclerViews or it would mark adapters that are
     * later replaced.
     */
    private WorkTypeAdapter workTypesAdapter;
    public RecyclerView workTypesList;
    private CauseCodeAdapter reasonAdapter;
    public RecyclerView reasonList;
    private SparesAdapter sparesAdapter;
    public RecyclerView sparesList;
    private RatingBar ratingBar;

    private Spinner completeCodesSpinner;
    private Spinner tssNameSpinner;

    /**
     * One request code is shared by the work, cause and spare pickers. onActivityResult tells them
     * apart by resultCode (1, 2 or 3), not by this value.
     */
    private int usedCodesRequestCode = 348;

    private CheckBox marker1Check;
    private CheckBox marker2Check;
    private CheckBox marker3Check;
    private CheckBox encashmentCheck;

    private EditText workDescEdit;
    private EditText rejectDescEdit;

    /**
     * Request code for the hashtag editor. Its result is read only when it carries a "wd" extra.
     */
    private int hashtagsRequestCode=3756;
    /**
     * Assigned in setupHashtags. calendarGroup is assigned in setupTextFields and toggled by
     * updateDelayTime.
     */
    private View hashtagsGroup;
    private View calendarGroup;

    // Поля для хештегов
    private Button addHashtagButton;
    /**
     * These are assigned only in setupHashtags after its visibility check. updateHashtagsColor
     * wraps its whole body in a try block, so a call made while they are unassigned ends without
     * any change.
     */
    private TextView hashtagsWarning;
    private ImageView hashtagsIcon;

    /**
     * A click here opens the date dialog; the listener is added in setupCheckBoxes and removed by
     * lockForEditing.
     */
    private TextView delayTimeView;


    /**
     * When the tab is locked, these are disabled and made invisible; saveToDictButton is disabled
     * and tinted gray.
     */
    private ImageButton usedWorksButton;
    private ImageButton usedCausesButton;
    private ImageButton usedSparesButton;
    private ImageView saveToDictButton;
    private ImageView openDictButton;

    private TextView workTypeLabel;
    private TextView reasonLabel;
    private TextView sparesLabel;

    private TextView hoursLabel;
    private TextView ratingLabel;
    private TextView tssLabel;
    private TextView dateLabel;



    /**
     * Assigned only inside styleIcons, which runs only when lockForEditing locks the tab.
     */
    private ImageView grayIcon1;
    private ImageView grayIcon2;
    private ImageView grayIcon3;
    private ImageView grayIcon4;
    private ImageView grayIcon5;
    private ImageView grayIcon6;
    private ImageView grayIcon7;
    private ImageView grayIcon8;


    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public AvrDoneTabFragment() {
    }
    /**
     * Set true by lockForEditing and reset to false by setupCheckBoxes. The completion-code
     * listener reads it to decide whether to ask for a date.
     */
    private boolean locked=false;

    /**
     * The anonymous DateTimePicker subclass receives the chosen moment in onDateTimeSet, after
     * showDatePicker returns. Only a time strictly later than AppState's current timestamp is
     * stored. Any other time shows a danger toast and leaves delayTime and delayDatePicked
     * unchanged.
     */
    private void openTransferDateDialog() {
        DateTimePicker picker = new DateTimePicker(activity) {
            @Override
            public void onDateTimeSet() {
                long customDate = getTimeMillis(false);
                long now = AppState.getCurrentTimestamp(activity.appContext);
                // Example: if now is 1,000,000 ms, picking 1,000,001 saves it, while picking
                // exactly 1,000,000 is refused because the test is strict.
                if (customDate > now) {
                    activity.avr.state.delayTime = customDate;
                    activity.avr.saveDelayTime();
                    // Setting delayDatePicked stops the completion spinner from asking for a date
                    // again.
                    activity.delayDatePicked = true;
                    // With setclick false, updateDelayTime shows the new formatted time only while
                    // the completion code is "00005". Under any other code it hides the calendar
                    // group.
                    updateDelayTime(false);

                } else {
                    new CustomToast(activity,"\u0414\u0430\u0442\u0430 \u043f\u0435\u0440\u0435\u043d\u043e\u0441\u0430","\u0423\u043a\u0430\u0437\u0430\u043d\u043d\u0430\u044f \u0434\u0430\u0442\u0430 \u043c\u0435\u043d\u044c\u0448\u0435 \u0447\u0435\u043c \u0442\u0435\u043a\u0443\u0449\u0430\u044f \u0434\u0430\u0442\u0430").showDanger(true);
                }

            }
        };
        picker.showDatePicker(true);
    }

    /**
     * The hashtag group is visible only when htagged is at least 2 and activity.workState equals
     * 3. For example, htagged 1 or workState 2 hides it. The method then returns early, so the
     * button, icon and warning fields stay unassigned and no click listener is added.
     */
    private void setupHashtags() {

        hashtagsGroup = rootView.findViewById(R.id.hashtagsgroup);

        if (activity.avr.state.htagged < 2||activity.workState!=3) {
            hashtagsGroup.setVisibility(View.GONE);
            return;
        }else {
            hashtagsGroup.setVisibility(View.VISIBLE);
        }

        addHashtagButton = rootView.findViewById(R.id.add_hashtag);
        hashtagsIcon = rootView.findViewById(R.id.imageView108);
        hashtagsWarning = rootView.findViewById(R.id.hashtags_warning);



        // The editor receives the current text of the edit box, not state.workDesc, so text typed
        // but not yet saved by the focus listener still reaches it.
        addHashtagButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finishOnLeave=false;
                Intent requesteditem = new Intent(view.getContext(), Activity_Support_HashTags.class);
                requesteditem.putExtra("avr_id", activity.avr.state.avrId);
                requesteditem.putExtra("client", activity.avr.avr.clientName);
                requesteditem.putExtra("wd", workDescEdit.getText().toString());

                startActivityForResult(requesteditem, hashtagsRequestCode);
            }
        });
        // The colour is set before scaling. It depends on the saved workDesc, not on the box
        // contents.
        updateHashtagsColor();


        // A useTextScaler value of 0 leaves the default sizes. Any other value scales the warning
        // and the button without further checks.
        if(TextScaler.useTextScaler==0) {
            return;
        }else {
            TextScaler.applyTextViewScale(hashtagsWarning,false);
            TextScaler.applyTextViewScale(addHashtagButton,false);
        }

    }

    /**
     * Needs saveToDictButton, which setupButtons assigns, so it may be called only after
     * setupButtons.
     */
    private void styleIcons() {
        grayIcon1=rootView.findViewById(R.id.imageView15);
        grayIcon1.setColorFilter(Color.GRAY);
        grayIcon2=rootView.findViewById(R.id.imageView16);
        grayIcon2.setColorFilter(Color.GRAY);
        grayIcon3=rootView.findViewById(R.id.imageView17);
        grayIcon3.setColorFilter(Color.GRAY);
        grayIcon4=rootView.findViewById(R.id.imageView19);
        grayIcon4.setColorFilter(Color.GRAY);
        grayIcon5=rootView.findViewById(R.id.imageView20);
        grayIcon5.setColorFilter(Color.GRAY);
        grayIcon6=rootView.findViewById(R.id.imageView21);
        grayIcon6.setColorFilter(Color.GRAY);
        grayIcon7=rootView.findViewById(R.id.imageView22);
        grayIcon7.setColorFilter(Color.GRAY);
        grayIcon8=rootView.findViewById(R.id.imageView97);
        grayIcon8.setColorFilter(Color.GRAY);
        saveToDictButton.setColorFilter(Color.GRAY);
        saveToDictButton.setBackgroundResource(R.drawable.background_item_rounded_white_light);
    }


    /**
     * Called only from onCreateView, after setupCheckBoxes and setupTextFields have assigned every
     * widget it scales. onRefresh does not call it again.
     */
    private void applyTextScale() {

        if(TextScaler.useTextScaler==0) {
            return;
        }else {
            TextScaler.applyCheckBoxScale(marker1Check,false);
            TextScaler.applyCheckBoxScale(marker2Check,false);
            TextScaler.applyCheckBoxScale(marker3Check,false);
            TextScaler.applyCheckBoxScale(encashmentCheck,false);
            TextScaler.applyEditTextScale(workDescEdit,false);
            TextScaler.applyEditTextScale(rejectDescEdit,false);
            TextScaler.applyTextViewScale(workTypeLabel,false);
            TextScaler.applyTextViewScale(reasonLabel,false);
            TextScaler.applyTextViewScale(sparesLabel,false);
            TextScaler.applyTextViewScale(hoursLabel,false);
            TextScaler.applyTextViewScale(ratingLabel,false);
            TextScaler.applyTextViewScale(tssLabel,false);
            TextScaler.applyTextViewScale(dateLabel,false);
            TextScaler.applyTextViewScale(delayTimeView,false);
        }
    }

    /**
     * The tab is locked when the AVR is completed (completed == 1), was never started (startTime
     * == 0) or the activity reports hasActiveAvr. When none of these holds, nothing is changed
     * here.
     */
    private void lockForEditing(){

        if (activity.avr.state.completed == 1 || activity.avr.state.startTime == 0 || activity.hasActiveAvr) {

            // Removing the focus listeners stops setupTextFields' save-on-blur. Clearing the
            // delayTimeView listener stops the date dialog from opening.
            rejectDescEdit.setOnFocusChangeListener(null);
            workDescEdit.setOnFocusChangeListener(null);
            delayTimeView.setOnClickListener(null);
            // Not focusable but clickable: the work description can no longer be typed into, and a
            // tap copies its text through ClipboardCopier.
            workDescEdit.setFocusable(false);
            workDescEdit.setClickable(true);
            workDescEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    new ClipboardCopier(activity.appContext, workDescEdit.getText().toString(),true);

                }
            });

            rejectDescEdit.setEnabled(false);
            saveToDictButton.setEnabled(false);
            usedWorksButton.setEnabled(false);
            usedCausesButton.setEnabled(false);
            usedSparesButton.setEnabled(false);
            usedWorksButton.setVisibility(View.INVISIBLE);
            usedCausesButton.setVisibility(View.INVISIBLE);
            usedSparesButton.setVisibility(View.INVISIBLE);
            completeCodesSpinner.setEnabled(false);
            tssNameSpinner.setEnabled(false);
            ratingBar.setEnabled(false);
            marker1Check.setEnabled(false);
            marker2Check.setEnabled(false);
            marker3Check.setEnabled(false);
            encashmentCheck.setEnabled(false);
            // The completion-code listener checks this flag so that a locked tab never opens the
            // date prompt.
            locked=true;
            styleIcons();
            // The adapters read their read-only flags when rows are bound, so each one is notified
            // to rebind its visible rows under the new flag.
            reasonAdapter.readOnly = true;
            reasonAdapter.notifyDataSetChanged();
            workTypesAdapter.isReadOnly = true;
            workTypesAdapter.notifyDataSetChanged();
            sparesAdapter.readOnly = true;
            sparesAdapter.notifyDataSetChanged();
        }

    }


    // Код завершения "00005" требует даты переноса
    private void updateDelayTime(boolean setclick){
        // Only completion code "00005" shows the calendar group from stored data. For other codes,
        // setclick decides the outcome: false hides the group and true shows it.
        if(activity.avr.state.completeCode.equals("00005")){
            calendarGroup.setVisibility(View.VISIBLE);
            long delayTime = activity.avr.state.delayTime;
            // Any stored value of 1000 or less, including the 0 written when the code changes
            // away, shows empty text instead of a formatted timestamp.
            if ( delayTime>1000){
                delayTimeView.setText(AppState.formatTimestamp(delayTime,false));

            }else {
                delayTimeView.setText("");
            }

        }else if(!setclick){
            calendarGroup.setVisibility(View.GONE);

        }else {

            calendarGroup.setVisibility(View.VISIBLE);

    }

        }




    /**
     * Catches text typed while a field still had focus when the fragment paused, since the focus
     * listeners save only on blur. Each field is compared with state first, so unchanged text
     * causes no save. Any exception in this block is caught and ignored.
     */
    @Override
    public void onPause() {

        super.onPause();

        try {

            //Work Description save

            String wds = workDescEdit.getText().toString();

            if (!activity.avr.state.workDesc.equals(wds)){
                activity.avr.state.workDesc = wds;
                activity.avr.saveWorkDesc();}

            //Reject Description save

            String rds = rejectDescEdit.getText().toString();

            if (!activity.avr.state.rejectDescr.equals(rds)){
                activity.avr.state.rejectDescr = rds;
                activity.avr.saveRejectDescr();}
        }catch (Exception e){
        }

    }


    /**
     * Rebuilt on every call, so a refresh replaces the adapters that lockForEditing may have
     * marked read-only. Swipe-to-delete is attached to the work and cause lists only when the
     * activity is not read-only. The spares list never gets it here.
     */
    public void initRecyclerViews() {
        // === Works (WorkType) RecyclerView ===
        workTypesAdapter = new WorkTypeAdapter(activity);
        workTypesList = rootView.findViewById(R.id.recview_WorkTypes);
        if (!activity.isReadOnly()) {workTypesAdapter.attachSwipeToDelete(workTypesList);}
        ((SimpleItemAnimator) workTypesList.getItemAnimator()).setSupportsChangeAnimations(false);
        workTypesList.setLayoutManager(TextScaler.createLayoutManager(false));
        workTypesList.setAdapter(workTypesAdapter);

        // The same tuning is used for all three lists: fixed size, 20 cached item views and
        // high-quality drawing cache.
        workTypesList.setHasFixedSize(true);
        workTypesList.setItemViewCacheSize(20);
        workTypesList.setDrawingCacheEnabled(true);
        workTypesList.setDrawingCacheQuality(RecyclerView.DRAWING_CACHE_QUALITY_HIGH);


        // === Reasons (CauseCode) RecyclerView ===
        reasonAdapter = new CauseCodeAdapter(activity);
        reasonList = rootView.findViewById(R.id.recview_Reason);
        if (!activity.isReadOnly()) {reasonAdapter.attachSwipeToDelete(reasonList);}
        ((SimpleItemAnimator) reasonList.getItemAnimator()).setSupportsChangeAnimations(false);
        reasonList.setLayoutManager(TextScaler.createLayoutManager(false));
        reasonList.setAdapter(reasonAdapter);

        reasonList.setHasFixedSize(true);
        reasonList.setItemViewCacheSize(20);
        reasonList.setDrawingCacheEnabled(true);
        reasonList.setDrawingCacheQuality(RecyclerView.DRAWING_CACHE_QUALITY_HIGH);


        // === Spares RecyclerView ===
        sparesAdapter = new SparesAdapter(activity);
        sparesList = rootView.findViewById(R.id.recview_JobSpares);
        ((SimpleItemAnimator) sparesList.getItemAnimator()).setSupportsChangeAnimations(false);
        sparesList.setLayoutManager(TextScaler.createLayoutManager(false));
        sparesList.setAdapter(sparesAdapter);

        sparesList.setHasFixedSize(true);
        sparesList.setItemViewCacheSize(20);
        sparesList.setDrawingCacheEnabled(true);
        sparesList.setDrawingCacheQuality(RecyclerView.DRAWING_CACHE_QUALITY_HIGH);


    }

    /**
     * Each launcher clears finishOnLeave before leaving. The three pickers also lock the screen
     * orientation, and onActivityResult releases it. Listeners are added again on every call,
     * replacing the previous ones.
     */
    public void setupButtons() {




        // --- Работы (Works) ---
        usedWorksButton=rootView.findViewById(R.id.btDetails_Jobs_UsedWorks);
        usedWorksButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finishOnLeave=false;
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
                workTypesList.requestFocus();

                Intent requestedlist=new Intent(view.getContext(), Activity_Support_WorkCodesList.class);
                // Passes the codes already on this AVR under "usedworks", so the picker receives
                // the current selection.
                requestedlist.putStringArrayListExtra("usedworks",activity.avr.getWorkTypeCodes());
                startActivityForResult(requestedlist, usedCodesRequestCode);
            }
        });


        // --- Причины (Reasons) ---
        usedCausesButton=rootView.findViewById(R.id.btDetails_Jobs_UsedCauses);
        usedCausesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finishOnLeave=false;
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
                reasonList.requestFocus();
                Intent requestedlist=new Intent(view.getContext(), Activity_Support_CauseCodesList.class);
                requestedlist.putStringArrayListExtra("usedcauses",activity.avr.getCauseCodes());
                // Work, cause and spare pickers all return to usedCodesRequestCode; the resultCode
                // they set decides which branch of onActivityResult handles the data.
                startActivityForResult(requestedlist, usedCodesRequestCode);
            }
        });
        // --- Запчасти (Spares) ---
        usedSparesButton=rootView.findViewById(R.id.btDetails_Jobs_UsedSpares);
        usedSparesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finishOnLeave=false;
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
                sparesList.requestFocus();
                Intent requestedlist=new Intent(view.getContext(), Activity_Support_Spares.class);
                // The spare picker gets both the keys of spares already used and the AVR id.
                requestedlist.putStringArrayListExtra("usedspares",activity.avr.getUsedSpareKeys());
                requestedlist.putExtra("avr_id", activity.avr.state.avrId);
                startActivityForResult(requestedlist,usedCodesRequestCode);
            }
        });

        // --- Сохранить в словарь (SaveToDict) ---
        saveToDictButton=rootView.findViewById(R.id.im_savetoDict);
        saveToDictButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Constructing DictionaryWord from the current box text is the whole action. The
                // object is not kept.
                new DictionaryWord(activity.appContext, workDescEdit.getText().toString());
        }
        });
        openDictButton=rootView.findViewById(R.id.im_openDict);
        openDictButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                activity.finishOnLeave=false;
                // Opened without a result. finishOnLeave is restored by onResume when the user
                // comes back.
                Intent dictionaryIntent = new Intent(activity.appContext, Activity_Support_Dictionary.class);
                startActivity(dictionaryIntent);
            }
        });


    }

    /**
     * Runs on every return to the tab, including from the dictionary, which has no result
     * callback.
     */
    @Override
    public void onResume() {
        super.onResume();
        activity.finishOnLeave=true;

    }

    /**
     * State strings map to check states: "0" means unchecked and any other value means checked. A
     * click writes "1" or "0" and saves that marker by number. For example, marker2 "1" starts
     * checked, and unchecking it stores "0" and calls saveMarker("2").
     */
    public void setupCheckBoxes() {

        // Найдём чекбоксы по id
        marker1Check = rootView.findViewById(R.id.cbDetails_Jobs_Marker1);
        marker2Check = rootView.findViewById(R.id.cbDetails_Jobs_Marker2);
        marker3Check = rootView.findViewById(R.id.cbDetails_Jobs_Marker3);
        encashmentCheck = rootView.findViewById(R.id.cbDetails_Jobs_Encashment_Req);

        // === Устанавливаем начальное состояние чекбоксов ===
        if (activity.avr.state.marker1.equals("0")) {marker1Check.setChecked(false);} else {marker1Check.setChecked(true);}
        if (activity.avr.state.marker2.equals("0")) {marker2Check.setChecked(false);} else {marker2Check.setChecked(true);}
        if (activity.avr.state.marker3.equals("0")) {marker3Check.setChecked(false);} else {marker3Check.setChecked(true);}
        if (activity.avr.state.encashmentReq.equals("0")) {encashmentCheck.setChecked(false);} else {encashmentCheck.setChecked(true);}

        // === Слушатели изменения состояния ===
        marker1Check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
        // A click listener is used instead of a checked-change listener, so the setChecked calls
        // above restore the state without triggering saves.
        if (marker1Check.isChecked()) {activity.avr.state.marker1 = "1";} else {activity.avr.state.marker1 = "0";}
        activity.avr.saveMarker("1"); }
        });
        marker2Check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

        if (marker2Check.isChecked()) {activity.avr.state.marker2 = "1";} else {activity.avr.state.marker2 = "0";}
        activity.avr.saveMarker("2"); }
        });
        marker3Check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

        if (marker3Check.isChecked()) {activity.avr.state.marker3 = "1";} else {activity.avr.state.marker3 = "0";}
        activity.avr.saveMarker("3"); }
        });
        encashmentCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

        if (encashmentCheck.isChecked()) {activity.avr.state.encashmentReq = "1";} else {activity.avr.state.encashmentReq = "0";}
        activity.avr.saveEncashmentReq(); }
        });

        // Needs delayTimeView, which setupTextFields assigns, so setupTextFields must run before
        // this method.
        delayTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openTransferDateDialog();
            }
        });

        // Unlocks the flag on every setup pass. lockForEditing, which runs right after in both
        // callers, sets it again when the AVR still meets a lock condition.
        locked=false;
    }

    /**
     * Both description fields save only when they lose focus, not on each keystroke. The work
     * description blur also recolours the hashtag warning and sends the work state. The label,
     * delayTimeView and calendarGroup lookups at the end feed applyTextScale, setupCheckBoxes and
     * updateDelayTime.
     */
    public void setupTextFields() {
        workDescEdit = rootView.findViewById(R.id.etDetails_Jobs_Work_Desc);
         workDescEdit.setText(activity.avr.state.workDesc);
        workDescEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    // Курсор появился → не обновляем при каждом символе
                } else {
                    // Курсор ушёл (фокус потерян) → сохраняем только сейчас
                     activity.avr.state.workDesc = workDescEdit.getText().toString();
                    // state.workDesc is assigned before updateHashtagsColor, because that method
                    // reads the saved string rather than the box.
                    activity.avr.saveWorkDesc();
                        updateHashtagsColor();
                    activity.sendWorkState();
                }
            }
        });

        // === Reject Description Field ===

        rejectDescEdit = rootView.findViewById(R.id.etDetails_Jobs_Reject_Descr);
        rejectDescEdit.setText(activity.avr.state.rejectDescr);
        rejectDescEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    // Курсор появился → не обновляем при каждом символе
                } else {
                    // Курсор ушёл (фокус потерян) → сохраняем только сейчас
                    activity.avr.state.rejectDescr = rejectDescEdit.getText().toString();
                    activity.avr.saveRejectDescr();

                }
            }
        });

        workTypeLabel=(TextView)rootView.findViewById(R.id.textView39);
        reasonLabel=(TextView)rootView.findViewById(R.id.textView51);
        sparesLabel=(TextView)rootView.findViewById(R.id.textView56);

        hoursLabel=(TextView)rootView.findViewById(R.id.textView60);
        ratingLabel=(TextView)rootView.findViewById(R.id.textView61);
        tssLabel=(TextView)rootView.findViewById(R.id.textView59);
        dateLabel=(TextView)rootView.findViewById(R.id.textView62);
        delayTimeView=(TextView)rootView.findViewById(R.id.delayTime);
        calendarGroup=rootView.findViewById(R.id.calendargroup);

    }

    /**
     * A null or empty tssMark leaves the bar at its default. Otherwise the text is parsed as a
     * float, so "3.5" shows three and a half stars. The rating is applied before the listener is
     * attached, so the initial value is not saved again.
     */
    public void setupSpinnersAndRating() {
        // === Рейтинг TSS ===
         ratingBar = rootView.findViewById(R.id.ratbDetails_Jobs_TSS_Rating);


        // Установка начального значения рейтинга
        if(activity.avr.state.tssMark==(null)||activity.avr.state.tssMark.equals(""))
        {}else {
            ratingBar.setRating(Float.parseFloat(activity.avr.state.tssMark));
        }

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
               activity.avr.state.tssMark = String.valueOf(rating);
                // The mark is stored as String.valueOf(float), so a rating of 4 is saved as "4.0".
                activity.avr.saveTssMark();
            }
        });

        completeCodesSpinner = rootView.findViewById(R.id.spDetails_Jobs_CompleteCodes);
        tssNameSpinner = rootView.findViewById(R.id.spDetails_Jobs_TSS_Name);

        // The stored completion text selects its index in activity.completeCodeTexts. A null or
        // empty text selects the last entry; with six entries, that is index 5.
        ArrayAdapter<String> codesAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, activity.completeCodeTexts);
        codesAdapter.setDropDownViewResource(R.layout.custom_spinner);
        completeCodesSpinner.setAdapter(codesAdapter);
        if(!("").equals(activity.avr.state.completeText)) {
            if (activity.avr.state.completeText != null) {
                completeCodesSpinner.setSelection(activity.completeCodeTexts.indexOf(activity.avr.state.completeText));
            } else {
                completeCodesSpinner.setSelection(activity.completeCodeTexts.size() - 1);
            }
        }else {
            completeCodesSpinner.setSelection(activity.completeCodeTexts.size() - 1);
        }

        // The TSS name spinner uses the same rule: the stored name's index, or the last entry when
        // the name is null or empty.
        ArrayAdapter<String> tssAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, activity.tssNames);
        tssAdapter.setDropDownViewResource(R.layout.custom_spinner);
        tssNameSpinner.setAdapter(tssAdapter);
        if(!("").equals(activity.avr.state.tssName)) {
            if (activity.avr.state.tssName != null) {
                tssNameSpinner.setSelection(activity.tssNames.indexOf(activity.avr.state.tssName));
            } else {
                tssNameSpinner.setSelection(activity.tssNames.size() - 1);
            }
        }else {
            tssNameSpinner.setSelection(activity.tssNames.size() - 1);
        }

        //листенеры для спиннеров

        completeCodesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Первый вызов приходит при начальной установке выбора
            boolean initialSelection = true;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // setSelection during setup delivers one callback. Skipping it keeps each
                // onCreateView or onRefresh from re-saving the completion code or opening the date
                // prompt without user action.
                if (initialSelection) {
                    initialSelection = false;
                    return;
                }

                String selectedText = parent.getItemAtPosition(position).toString();
                activity.avr.state.completeText = selectedText;

                // Only the display text comes from the spinner. The code is looked up from that
                // text through the repository, and text and code are saved together by
                // saveCompletion.
                OctopusRepository repo = new OctopusRepository(activity);
                activity.avr.state.completeCode = repo.getCodeByText(activity.avr.state.completeText);
                activity.avr.saveCompletion();

                if (activity.avr.state.completeCode.equals("00005")){
                    // The date is asked for only when none was picked here, no date is set
                    // yet and the form is not locked.
                    if(!activity.delayDatePicked && activity.avr.state.delayTime == 0 && !locked){
                        // Shows the calendar group, then the toast and the date dialog. Dismissing
                        // the dialog leaves delayTime at 0, so the next "00005" selection asks
                        // again.
                        updateDelayTime(true);


                        CustomToast toast = new CustomToast(activity, "\u0414\u0430\u0442\u0430 \u043f\u0435\u0440\u0435\u043d\u043e\u0441\u0430", "\u0423\u043a\u0430\u0436\u0438\u0442\u0435 \u0434\u0430\u0442\u0443 \u043f\u0435\u0440\u0435\u043d\u043e\u0441\u0430 \u0410\u0412\u0420");
                        toast.showPrimary(true);
                       openTransferDateDialog();

                    }

                }else {

                    // Moving away from "00005" clears the delay date and delayDatePicked. A save
                    // happens only if a date was actually set.
                    if(activity.avr.state.delayTime!=0){
                        activity.avr.state.delayTime=0;
                        activity.avr.saveDelayTime();
                        activity.delayDatePicked = false;
                    }
                    // Hides the calendar group for every code other than "00005", whether or not a
                    // date was cleared.
                    updateDelayTime(false);
                }
                // Every user selection, under either branch, ends by sending the work state.
                activity.sendWorkState();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Ничего не выбрано
            }
        });
        tssNameSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Uses the same skip-first-callback pattern as the completion spinner; later
            // selections save only the name.
            boolean initialSelection = true;
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (initialSelection) {
                    initialSelection = false;
                    return;
                }

                String selectedText = parent.getItemAtPosition(position).toString();
                activity.avr.state.tssName = selectedText;
                activity.avr.saveTssName();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Ничего не выбрано
            }
        });

        completeCodesSpinner.requestFocus();

    }


/**
 * Acts only when htagged is exactly 2. It checks the saved workDesc for a '#': "fan replaced #psu"
 * turns the warning and icon green and stops the fade, while text with no '#' turns them red and
 * starts the fade.
 */
public void updateHashtagsColor(){
try {

    if (activity.avr.state.htagged == 2) {
        FadeAnimationHelper fadeHelper = new FadeAnimationHelper();

        if (!activity.avr.state.workDesc.contains("#")) {
            fadeHelper.startFade(hashtagsWarning);
            fadeHelper.startFade(hashtagsIcon);
            hashtagsWarning.setTextColor(TextScaler.getRedColor(activity.appContext));
            hashtagsIcon.setColorFilter(TextScaler.getRedColor(activity.appContext));
        } else {
            fadeHelper.stopFade(hashtagsWarning);
            fadeHelper.stopFade(hashtagsIcon);
            hashtagsWarning.setTextColor(TextScaler.getGreenColor(activity.appContext));
            hashtagsIcon.setColorFilter(TextScaler.getGreenColor(activity.appContext));
        }

    }
}catch (Exception e){
}
}

    /**
     * This repeats the setup steps but does not call applyTextScale or setupHashtags. setupCheckBoxes
     * sets locked back to false, and lockForEditing, run after it, locks a read-only AVR again. New
     * adapters and new spinner listeners are created on every call.
     */
    @Override
    public void onRefresh() {
        try {

            setupButtons();
            initRecyclerViews();
            setupTextFields();
            setupSpinnersAndRating();
            setupCheckBoxes();
            lockForEditing();
        }catch (Exception e){
        }

    }

    /**
     * finishOnLeave and orientation are reset for every request and result code, including a
     * cancelled picker with null data. sendWorkState also runs at the end in every case.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        activity.finishOnLeave=true;
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        if (requestCode == usedCodesRequestCode) {
            if (data != null) {
                // Result 1 is a work code. It is looked up in "jobtypecodes", tagged with this
                // AVR's id and saved to "used_jobtypecodes". Only this branch calls
                // activity.notifyUpdate.
                if (resultCode == 1) {
                    OctopusRepository repo = new OctopusRepository(activity.appContext);
                    // After a work code is saved, the checklist entries linked to that code are
                    // added for this AVR, then the codes are reloaded.
                    CodeEntry code1 = repo.findCodeEntry(data.getStringExtra("Code"),"jobtypecodes");
                    code1.avrId = activity.avr.avr.avrId;
                    code1.saveEntry(activity, "used_jobtypecodes");
                    new ChecklistManager(activity.appContext).addForCode(code1.code, code1.avrId);
                    activity.avr.loadJobTypes();

                    activity.notifyUpdate();
                    workTypesAdapter.notifyDataSetChanged();
                    new Telemetry(activity.appContext,81,activity.avr.avr.avrId,code1.code,false);



                } else if (resultCode == 2) {
                    OctopusRepository repo = new OctopusRepository(activity.appContext);
                    // Result 2 is a cause code. Its note is taken from the "Parent" extra before
                    // it is tagged and saved to "used_cause_codes".
                    CodeEntry code2 = repo.findCodeEntry(data.getStringExtra("Code"),"causecodes");
                    code2.setNote(data.getStringExtra("Parent"));
                    code2.avrId = activity.avr.avr.avrId;
                    code2.saveEntry(activity, "used_cause_codes");

                    activity.avr.loadCauseCodes();
                    reasonAdapter.notifyDataSetChanged();
                    new Telemetry(activity.appContext,82,activity.avr.avr.avrId,code2.code,true);



                } else if (resultCode == 3) {
                    OctopusRepository repo = new OctopusRepository(activity.appContext);
                    // Result 3 is a spare. The repository lowers its quantity in "CEstock" and
                    // returns the part, which is then tied to this AVR. A non-empty serial number
                    // sets incomed to 1. A cross number known to the database sets both incomed
                    // and goodSerial to 1. For example, a part with serial "" and a known cross
                    // number ends with incomed 1 and goodSerial 1.
                    SparePart part1 = repo.decrementSpareQty(data.getStringExtra("kid"), "CEstock");
                    part1.setAvrId(activity.avr.state.avrId);
                    if (!part1.serialNumber.equals("")){
                        part1.incomed = 1;
                    }
                    if (activity.database.hasCrossNumber(part1.crossNo1c)) {
                        part1.incomed = 1;
                        part1.goodSerial = 1;
                    }
                    part1.save(activity);


                    activity.avr.loadUsedSpares();
                    sparesAdapter.notifyDataSetChanged();
                    new Telemetry(activity.appContext,83,activity.avr.avr.avrId,part1.crossNo1c,true);



                }
            }

        } else if (requestCode == hashtagsRequestCode) {
            // The editor's text replaces state, edit box and stored value together, then the
            // hashtag colours are recomputed from it.
            if (data != null && data.hasExtra("wd")){

                activity.avr.state.workDesc = data.getStringExtra("wd");
                workDescEdit.setText(activity.avr.state.workDesc);
                activity.avr.saveWorkDesc();
                updateHashtagsColor();

            }


        }
         activity.sendWorkState();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: setupTextFields assigns delayTimeView before setupCheckBoxes wires
        // it, and lockForEditing needs the widgets and adapters made by the earlier calls.
        // applyTextScale needs every widget it scales. Registering as a refresh listener lets the
        // activity rerun the setup through onRefresh.
        rootView = inflater.inflate(R.layout.tab_avr_done, container, false);
        activity = (Activity_AVR_Details) getActivity();

        setupButtons();
        initRecyclerViews();
        setupTextFields();
        setupSpinnersAndRating();
        setupCheckBoxes();
        lockForEditing();
        applyTextScale();
        updateDelayTime(false);
        activity.addRefreshListener(this);
        setupHashtags();


        return rootView;
    }


}
