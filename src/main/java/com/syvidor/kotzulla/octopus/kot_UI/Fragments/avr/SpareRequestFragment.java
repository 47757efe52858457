/*
 * Lets the user add spare-part requests to the current record and lists existing ones through
 * AvrSpareRequestAdapter. onCreateView binds the inputs, fills in the record number and a checked
 * timestamp, wires the buttons and watchers, then calls lockInputs and registers with the activity
 * so that onRefresh can unlock the inputs later. A request needs exactly one of code or article
 * plus a quantity. A valid one is saved as an ArticleEntry, after which the activity's request
 * list is reloaded and the adapter redrawn. Inputs are read-only while the record is completed,
 * not started, or another record is active.
 */
package com.syvidor.kotzulla.octopus.kot_UI.Fragments.avr;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.avr.adapter.AvrSpareRequestAdapter;

import com.syvidor.kotzulla.octopus.R;
import com.syvidor.kotzulla.octopus.kot_Activities.Activity_AVR_Details;
import com.syvidor.kotzulla.octopus.kot_Activities.Activity_Map_Browser;
import com.syvidor.kotzulla.octopus.kot_Classes.AppState;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.ArticleEntry;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.AvrRecord;
import com.syvidor.kotzulla.octopus.kot_Classes.monitor.TimeChecker;
import com.syvidor.kotzulla.octopus.kot_Classes.ui.CustomToast;
import com.syvidor.kotzulla.octopus.kot_Classes.ui.TextScaler;

/*
    =====================================================================================
    PURPOSE OF FILE: TAB FOR REQUESTING PARTS
    =====================================================================================
*/

public class SpareRequestFragment extends Fragment implements Activity_AVR_Details.RefreshListener{
    View rootView;
    /**
     * These six labels are looked up only when text scaling is on, inside applyTextScale.
     */
    TextView
            infoLabel1,
            infoLabel2,
            infoLabel3,
            infoLabel4,
            infoLabel5,
            infoLabel6,
            avrNoView,
            dateTimeView;

    private EditText  codeEdit, artEdit, qtyEdit;
    private ImageButton partsCatButton,addButton,codeClearButton,artClearButton;
    private Activity_AVR_Details activity;
    /**
     * Its readOnly flag is switched by lockInputs and onRefresh together with the inputs.
     */
    private AvrSpareRequestAdapter adapter;

    /**
     * Re-enables input when a refresh shows a record that lockInputs would no longer lock.
     * Exceptions are dropped, leaving the inputs as they were.
     */
    @Override public void onRefresh(){
        // The inverse of the test in lockInputs: status not 1, started, and no other active record.
        if (activity.avr.state.completed != 1&&activity.avr.state.startTime != 0L&&!activity.hasActiveAvr) {
            try{
                codeEdit.setEnabled(true);
                artEdit.setEnabled(true);
                qtyEdit.setEnabled(true);
                addButton.setVisibility(View.VISIBLE);
                codeClearButton.setVisibility(View.VISIBLE);
                artClearButton.setVisibility(View.VISIBLE);
                partsCatButton.setVisibility(View.VISIBLE);
                adapter.readOnly=false;
                adapter.notifyDataSetChanged();
            }catch(Exception ignored){}
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.tab_avr_spare_request, container, false);
        activity = (Activity_AVR_Details)getActivity();

        addButton=rootView.findViewById(R.id.btDetails_SpareReq_AddBtn);
        partsCatButton=rootView.findViewById(R.id.parts_cat);

        codeEdit=rootView.findViewById(R.id.etDetails_SpareReq_code);
        artEdit=rootView.findViewById(R.id.etDetails_SpareReq_art);
        qtyEdit=rootView.findViewById(R.id.etDetails_SpareReq_qty);

        codeClearButton=rootView.findViewById(R.id.code_clear_button);
        artClearButton=rootView.findViewById(R.id.art_clear_button);

        avrNoView=rootView.findViewById(R.id.tvDetails_SpareReq_AVR_No);
        avrNoView.setText(activity.avr.avr.avrNo);

        dateTimeView=rootView.findViewById(R.id.tvDetails_SpareReq_Date_Time);
        // Taken once when the view is created, and every entry saved from this view reuses it; for
        // example, a view opened at 10:00 stamps an entry added at 10:30 with 10:00.
        long time = new TimeChecker(activity.appContext).validateAndGetTime(false,"","");
        dateTimeView.setText(AppState.formatTimestamp(time,false));

        adapter = new AvrSpareRequestAdapter(activity);
        // Turns off change animations, so rows updated in place do not cross-fade.
        RecyclerView recyclerView = rootView.findViewById(R.id.recview6);
        ((SimpleItemAnimator) recyclerView
                .getItemAnimator())
                .setSupportsChangeAnimations(false);
        recyclerView.setLayoutManager(TextScaler.createLayoutManager(false));

        recyclerView.setAdapter(adapter);
        // Keeps up to 20 off-screen rows bound before they are recycled.
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        partsCatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared before leaving for the catalogue browser, just as OnlineOpsFragment does
                // before its picker.
                activity.finishOnLeave=false;

                Intent intent = new Intent(activity, Activity_Map_Browser.class);
                // The catalogue address goes to Activity_Map_Browser as the "url" extra.
                intent.putExtra("url", AppState.withPrefix("cGFydHNjYXRhbG9ndWU="));
                startActivity(intent);
            }
        });

        codeClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              codeEdit.setText("");
            }
        });
        artClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              artEdit.setText("");
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: both empty, both filled, no quantity, then quantity not 1
                // to 9 digits; for example, code "A1" with article "" and quantity "0012" passes,
                // while "-3" or "1.5" fails the digit test with the same toast as an empty field.
                if (codeEdit.getText().toString().equals("")&&artEdit.getText().toString().equals("")){
                    new CustomToast(activity,"Недостаточно данных","").showInfo(true);
                }else if (!codeEdit.getText().toString().equals("")&&!artEdit.getText().toString().equals("")){
                    new CustomToast(activity,"Слишком много данных данных","").showWarning(true);
                }else if (qtyEdit.getText().toString().equals("")){
                    new CustomToast(activity,"Укажите количество","").showPrimary(true);
                }else if (!qtyEdit.getText().toString().matches("\\d{1,9}")){
                    new CustomToast(activity,"Укажите количество","").showPrimary(true);
                }else{
                    // qtyEdit holds at most nine digits here, e.g. "3", so parseInt cannot throw.
                    new ArticleEntry(activity.avr.avr.avrId,time,codeEdit.getText().toString(),
                            artEdit.getText().toString(),
                            Integer.parseInt(qtyEdit.getText().toString())).save(activity);
                    // Reloading from the activity's record before notifyDataSetChanged makes the
                    // new entry appear; the input fields keep their text.
                    activity.avr.loadSpareRequests();
                    adapter.notifyDataSetChanged();
                }
            }
        });

        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing a code disables the article field and clearing the code re-enables it;
                // the article watcher mirrors this, so through typing only one of the two can hold
                // text.
                if (codeEdit.getText().toString().equals("")){
                    artEdit.setEnabled(true);
                }else{
                    artEdit.setEnabled(false);
                }
            }
        });

        artEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (artEdit.getText().toString().equals("")){
                    codeEdit.setEnabled(true);
                }else{
                    codeEdit.setEnabled(false);
                }
            }
        });

        // Runs after the adapter and buttons exist, because it changes both.
        lockInputs();
        applyTextScale();
        // Registering lets the activity call onRefresh, which undoes lockInputs once the record
        // becomes editable.
        activity.addRefreshListener(this);
        return rootView;
    }

    private void applyTextScale(){
        // With scaling off, the six labels stay unassigned.
        if (TextScaler.useTextScaler==0) return;
        infoLabel1=(TextView) rootView.findViewById(R.id.textView65);
        infoLabel2=(TextView) rootView.findViewById(R.id.textView68);
        infoLabel3=(TextView) rootView.findViewById(R.id.textView70);
        infoLabel4=(TextView) rootView.findViewById(R.id.textView71);
        infoLabel5=(TextView) rootView.findViewById(R.id.textView13);
        infoLabel6=(TextView) rootView.findViewById(R.id.textView73);

        TextScaler.applyTextViewScale(avrNoView,false);
        TextScaler.applyTextViewScale(dateTimeView,false);

        TextScaler.applyEditTextScale(codeEdit,false);
        TextScaler.applyEditTextScale(artEdit,false);
        TextScaler.applyEditTextScale(qtyEdit,false);

        TextScaler.applyTextViewScale(infoLabel1,false);
        TextScaler.applyTextViewScale(infoLabel2,false);
        TextScaler.applyTextViewScale(infoLabel3,false);
        TextScaler.applyTextViewScale(infoLabel4,false);
        TextScaler.applyTextViewScale(infoLabel5,false);
        TextScaler.applyTextViewScale(infoLabel6,false);
    }

    private void lockInputs(){
        AvrRecord record = activity.avr.state;
        // Locks when status is 1, startTime is 0 or another record is active; for example, a
        // started record with status 0 and no other active record stays editable.
        if (record.completed == 1 || record.startTime == 0L || activity.hasActiveAvr) {
            ImageView codeIcon = rootView.findViewById(R.id.imageView25);
            ImageView artIcon = rootView.findViewById(R.id.imageView26);
            ImageView qtyIcon = rootView.findViewById(R.id.imageView27);

            // Greys the field icons to mark the inputs as locked.
            codeIcon .setColorFilter(Color.GRAY);
            artIcon .setColorFilter(Color.GRAY);
            qtyIcon  .setColorFilter(Color.GRAY);

            codeEdit.setEnabled(false);
            artEdit.setEnabled(false);
            qtyEdit.setEnabled(false);
            addButton.setVisibility(View.INVISIBLE);
            codeClearButton.setVisibility(View.INVISIBLE);
            artClearButton.setVisibility(View.INVISIBLE);
            partsCatButton.setVisibility(View.INVISIBLE);

            // Also puts the list into read-only mode and redraws it so existing rows pick up the
            // flag.
            adapter.readOnly=true;
            adapter.notifyDataSetChanged();
        }
    }
}
