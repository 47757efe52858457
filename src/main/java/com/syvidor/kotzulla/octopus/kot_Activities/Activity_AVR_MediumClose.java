/*
 * Collects the preliminary ("medium") closing data for one AVR record and sends it to the server,
 * or by SMS as a fallback. onCreate loads the AvrController for the intent's avr_id and finishes
 * when none is found, then calls findViews, scaleTextFields, populateFields and setupCodeSpinner
 * in that order, since each step needs the views or record set up by the previous ones. The trip,
 * arrival and start times come from stored state when nonzero; the missing ones, and always the
 * finish time, are picked through DateTimePicker into the tripTime to finishTime fields. workCode
 * starts from the stored code and changes when the user picks another text in the spinner. Both
 * buttons run validateInput first; a server reply of "999" writes medium=1 to the avr_active row,
 * and a successful SMS writes smsed=1.
 */
package com.syvidor.kotzulla.octopus.kot_Activities;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syvidor.kotzulla.octopus.R;
import com.syvidor.kotzulla.octopus.kot_Classes.AppState;
import com.syvidor.kotzulla.octopus.kot_Classes.database.OctopusRepository;
import com.syvidor.kotzulla.octopus.kot_Classes.database.OctopusWriter;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.AvrController;
import com.syvidor.kotzulla.octopus.kot_Classes.helpers.FlagCalculator;
import com.syvidor.kotzulla.octopus.kot_Classes.server.NetworkState;
import com.syvidor.kotzulla.octopus.kot_Classes.server.OctopusRequest;
import com.syvidor.kotzulla.octopus.kot_Classes.settings.AppSettings;
import com.syvidor.kotzulla.octopus.kot_Classes.sms.SmsSender;
import com.syvidor.kotzulla.octopus.kot_Classes.ui.CustomToast;
import com.syvidor.kotzulla.octopus.kot_Classes.ui.ProgressStatusView;
import com.syvidor.kotzulla.octopus.kot_Classes.ui.TextScaler;

import app.auth.DateTimePicker;

import java.util.List;
import java.util.Map;

public class Activity_AVR_MediumClose extends AppCompatActivity {

    /**
     * Display texts of the completion codes; the spinner shows these, and a selected text is
     * mapped back to a code with getCodeByText.
     */
    public List<String> codes;
    private String avrId = "";
    private AvrController avrRecord = null;
    private TextView avrNoText;
    private TextView timeHeader;
    private TextView workResultHeader;
    private TextView workDescHeader;
    private EditText timeTripTo;
    private EditText timeArrive;
    private EditText timeStart;
    private EditText timeFinish;
    private ImageView addTripTo;
    private ImageView addArrive;
    private ImageView addStart;
    private ImageView addFinish;
    private EditText workDesc;
    private Button saveButton;
    private Button sendButton;
    private Spinner codeSpinner;
    /**
     * The four times are millisecond timestamps from getTimeMillis or stored state; 0 means unset,
     * and validateInput rejects 0.
     */
    private long tripTime = 0;
    private long arriveTime = 0;
    private long startTime = 0;
    private long finishTime = 0;
    /**
     * Empty means no code chosen, which validateInput rejects.
     */
    private String workCode = "";
    private Context context;
    private Activity activity;
    private OctopusRepository avrDatabase;
    private AppSettings settings;
    private ProgressStatusView progressHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getApplicationContext();
        activity = this;
        new TextScaler().applyThemeToActivity(this);

        setContentView(R.layout.activity_avr_medium_close);

        Intent intent = getIntent();
        if (intent.hasExtra("avr_id")) {
            avrId = intent.getStringExtra("avr_id");
        } else {
            finish();
        }

        avrDatabase = new OctopusRepository(context);
        settings = new AppSettings(context);

        avrRecord = avrDatabase.getAvrController(avrId);
        progressHelper = new ProgressStatusView(activity);

        // Returning here matters because every later step dereferences avrRecord.
        if (avrRecord == null) {
            finish();
            return;
        }

        FlagCalculator flagCalculator = new FlagCalculator();
        flagCalculator.getWorkState(avrRecord.state);

        // The views must exist before scaling and populating, and populateFields reads avrRecord
        // fields that setupCodeSpinner also relies on.
        findViews();
        scaleTextFields();
        populateFields();

        // Loaded after populateFields and before setupCodeSpinner, which builds its adapter from
        // this list.
        codes = avrDatabase.getCompleteCodeTexts();

        setupCodeSpinner();
    }

    private boolean validateInput() {
        boolean errorDetected = false;
        String error = "";

        // Example: trip 10:00, arrive 10:30, start 10:40, finish 10:35 fails the order check below
        // because start is later than finish; equal times pass, since only a strictly greater
        // earlier time is rejected.
        if (tripTime == 0 || arriveTime == 0 || startTime == 0 || finishTime == 0) {
            errorDetected = true;
            error = "Неверно указано время";
        } else if (tripTime > arriveTime || arriveTime > startTime || startTime > finishTime) {
            errorDetected = true;
            error = "Неверно указано время";
        } else if (workDesc.getText().toString().equals("")) {
            errorDetected = true;
            error = "Не заполнено описание работ";
        } else if (workCode.equals("")) {
            errorDetected = true;
            error = "Не указан код работ";
        }

        // Only the first failing check's message is shown, in checking order.
        if (errorDetected) {
            new CustomToast(activity, "Ошибка", error).show();
            return false;
        }

        return true;
    }

    private void populateFields() {
        avrNoText.setText(avrRecord.avr.avrNo);
        workDesc.setText(avrRecord.state.workDesc);
        // Taken from the stored completeCode so an untouched spinner still sends the saved code.
        workCode = avrRecord.state.completeCode;

        if (avrRecord.avr.medium == 1) {
            // Only a status note; the form stays usable, so a second preliminary close can be
            // sent.
            progressHelper.setStatusText("Вы уже отправляли предварительное закрытие этой АВР");
        }

        // A stored nonzero time is shown read-only: the add icon is hidden and no click listener
        // is attached. The arrival and start blocks below follow the same rule.
        if (avrRecord.state.tripToTime != 0) {
            timeTripTo.setText("Выезд: " + AppState.formatTimestamp(avrRecord.state.tripToTime, false));
            addTripTo.setVisibility(View.INVISIBLE);
            tripTime = avrRecord.state.tripToTime;
        } else {
            View.OnClickListener trip = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    new DateTimePicker(activity) {
                        @Override
                        public void onDateTimeSet() {
                            // Each pick overwrites both the field text and tripTime, so picking
                            // again simply replaces the earlier value.
                            long time = getTimeMillis(true);
                            timeTripTo.setText("Выезд: " + AppState.formatTimestamp(time, false));
                            tripTime = time;
                        }
                    }.showDatePicker(true);
                }
            };

            timeTripTo.setOnClickListener(trip);
            addTripTo.setOnClickListener(trip);
        }

        if (avrRecord.state.arriveTime != 0) {
            timeArrive.setText("Приезд: " + AppState.formatTimestamp(avrRecord.state.arriveTime, false));
            addArrive.setVisibility(View.INVISIBLE);
            arriveTime = avrRecord.state.arriveTime;
        } else {
            View.OnClickListener arrive = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    new DateTimePicker(activity) {
                        @Override
                        public void onDateTimeSet() {
                            long time = getTimeMillis(true);
                            timeArrive.setText("Приезд: " + AppState.formatTimestamp(time, false));
                            arriveTime = time;
                        }
                    }.showDatePicker(true);
                }
            };

            timeArrive.setOnClickListener(arrive);
            addArrive.setOnClickListener(arrive);
        }

        if (avrRecord.state.startTime != 0) {
            timeStart.setText("Начало: " + AppState.formatTimestamp(avrRecord.state.startTime, false));
            addStart.setVisibility(View.INVISIBLE);
            startTime = avrRecord.state.startTime;
        } else {
            View.OnClickListener start = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    new DateTimePicker(activity) {
                        @Override
                        public void onDateTimeSet() {
                            long time = getTimeMillis(true);
                            timeStart.setText("Начало: " + AppState.formatTimestamp(time, false));
                            startTime = time;
                        }
                    }.showDatePicker(true);
                }
            };

            timeStart.setOnClickListener(start);
            addStart.setOnClickListener(start);
        }

        // The finish time is never prefilled from state; finishTime starts at 0 and must be picked
        // each time the screen opens, or validation fails.
        View.OnClickListener finish = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new DateTimePicker(activity) {
                    @Override
                    public void onDateTimeSet() {
                        long time = getTimeMillis(true);
                        timeFinish.setText("Завершение: " + AppState.formatTimestamp(time, false));
                        finishTime = time;

                        // Warn when the finish time is past the deadline
                        if (finishTime > avrRecord.avr.resTime) {
                            progressHelper.setStatusText("Вы указали время завершения позже чем Крайний срок АВР.");

                            new CustomToast(activity, "Внимание", "Вы указали время завершения позже чем Крайний срок АВР.")
                                    .showWarning(true);
                        }
                    }
                }.showDatePicker(true);
            }
        };

        timeFinish.setOnClickListener(finish);
        addFinish.setOnClickListener(finish);

        // Save goes to the server and send goes by SMS; both refuse to act until validateInput
        // passes.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateInput()) {
                    sendToServer();
                }
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateInput()) {
                    sendSmsNotice();
                }
            }
        });
    }

    private void setupCodeSpinner() {
        ArrayAdapter<String> codeAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, codes);
        codeAdapter.setDropDownViewResource(R.layout.custom_spinner);
        codeSpinner.setAdapter(codeAdapter);

        // With no stored completion text the last entry is selected (index 4 for five codes);
        // otherwise the position of the stored text is selected.
        if ("".equals(avrRecord.state.completeText) || avrRecord.state.completeText == null) {
            codeSpinner.setSelection(codes.size() - 1);
        } else {
            String code = avrRecord.state.completeText;
            codeSpinner.setSelection(codes.indexOf(code));
        }

        codeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            // The first call comes from the initial selection, not from the user
            boolean firstSelection = true;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Skipping the first callback keeps workCode as loaded from state.completeCode. Only a
                // selection made by the user maps its text back to a code.
                if (firstSelection) {
                    firstSelection = false;
                } else {
                    String code = parent.getItemAtPosition(position).toString();
                    workCode = avrDatabase.getCodeByText(code);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void findViews() {
        avrNoText = (TextView) findViewById(R.id.avrNo);
        timeHeader = (TextView) findViewById(R.id.timeheader);
        timeTripTo = (EditText) findViewById(R.id.timetripto);
        timeArrive = (EditText) findViewById(R.id.timearrive);
        timeStart = (EditText) findViewById(R.id.timestart);
        timeFinish = (EditText) findViewById(R.id.timefinis);
        workResultHeader = (TextView) findViewById(R.id.workResultHeader);
        codeSpinner = (Spinner) findViewById(R.id.textView78);
        workDescHeader = (TextView) findViewById(R.id.workdesHeader);
        workDesc = (EditText) findViewById(R.id.workdesc);
        saveButton = (Button) findViewById(R.id.button8);
        sendButton = (Button) findViewById(R.id.button9);

        addTripTo = (ImageView) findViewById(R.id.addTripto);
        addArrive = (ImageView) findViewById(R.id.addArrive);
        addStart = (ImageView) findViewById(R.id.addStart);
        addFinish = (ImageView) findViewById(R.id.addFinish);
    }

    private void scaleTextFields() {

        // useTextScaler 0 keeps the layout's own text sizes.
        if (TextScaler.useTextScaler == 0) {
            return;
        }

        // Only these nine views are scaled; the spinner and buttons keep their layout sizes.
        TextScaler.applyTextViewScale(avrNoText, false);
        TextScaler.applyTextViewScale(timeHeader, false);
        TextScaler.applyEditTextScale(timeTripTo, false);
        TextScaler.applyEditTextScale(timeArrive, false);
        TextScaler.applyEditTextScale(timeStart, false);
        TextScaler.applyEditTextScale(timeFinish, false);
        TextScaler.applyTextViewScale(workResultHeader, false);
        TextScaler.applyTextViewScale(workDescHeader, false);
        TextScaler.applyEditTextScale(workDesc, false);
    }

    private void sendSmsNotice() {
        // The SMS goes to AppState.smsNumber with the avr id, the four times and workCode.
        SmsSender smsSender = new SmsSender(context, AppState.smsNumber);
        boolean smsReady = smsSender.prepareLogMessage(avrRecord.avr.avrId, tripTime, arriveTime, startTime, finishTime, workCode);

        // smsed=1 is written only when prepareLogMessage succeeded, right after sendPreparedSms
        // returns; nothing here waits for delivery.
        if (smsReady) {
            smsSender.sendPreparedSms();

            ContentValues values = new ContentValues();
            values.put("smsed", 1);
            new OctopusWriter(context).updateRows("avr_active", "avr_id", avrRecord.avr.avrId, values);
        }
    }

    public void sendToServer() {

        NetworkState networkState = new NetworkState(context);
        // Returns without any status change, so a save tap without a connection or credentials
        // shows no feedback.
        if (networkState.isCredentialsMissing() || !networkState.isConnected()) {
            return;
        }

        progressHelper.setProgressVisibility(View.VISIBLE);
        progressHelper.setStatusText("Соединение с сервером...");

        StringRequest serverRequest = new StringRequest(
                Request.Method.POST,
                AppState.withPrefix("L29jdG9wdXMvYW5kcm9pZC9yZXF1ZXN0L21lZGl1bWNsb3NlLnBocA=="),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // The server signals success with exactly the body "999"; any other body
                        // is shown as status and warning, and the medium column is left unchanged.
                        if (response.equals("999")) {
                            progressHelper.setStatusText("Данные отправлены успешно. АВР предварительно закрыта.");

                            ContentValues values = new ContentValues();
                            values.put("medium", 1);
                            new OctopusWriter(context)
                                    .updateRows("avr_active", "avr_id", avrRecord.avr.avrId, values);
                        } else {
                            progressHelper.setStatusText(response);
                            new CustomToast(activity, "Ответ", response).showWarning(true);
                        }

                        progressHelper.setProgressVisibility(View.GONE);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressHelper.setStatusText("Сервер недоступен");
                        progressHelper.setProgressVisibility(View.GONE);

                        // Offer the SMS fallback when it is configured
                        if (settings.smsClose == 1 && !settings.smsNumber.equals("")) {
                            sendButton.setVisibility(View.VISIBLE);
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {

                // Action "mc"; the times go as decimal strings and the description and code are
                // read at send time, because Volley calls getParams when it builds the body.
                Map<String, String> map = new OctopusRequest(context).buildActionParams("mc");
                map.put("avr_id", avrRecord.avr.avrId);
                map.put("tripto", String.valueOf(tripTime));
                map.put("arrive", String.valueOf(arriveTime));
                map.put("start", String.valueOf(startTime));
                map.put("finish", String.valueOf(finishTime));
                map.put("desc", workDesc.getText().toString());
                map.put("code", workCode);

                return map;
            }
        };

        // Uses the same shared request queue as the history screen; the callbacks run on the main
        // thread.
        app.auth.VolleyQueue.getInstance(context).getRequestQueue().add(serverRequest);

    }

}
