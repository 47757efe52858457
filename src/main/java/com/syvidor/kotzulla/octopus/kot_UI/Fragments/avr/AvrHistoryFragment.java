/*
 * Shows the service history of the current AVR device as a sortable list, read from the local
 * OctopusRepository and fetched from the server when the local store has nothing or the user taps
 * refresh. onCreateView binds the views, restores the spinner to the current sortField and calls
 * updateList. updateList queries rows by device serial and sort column, and while no server reply
 * has come yet an empty result calls loadHistory. A good server reply goes to ServerUpdateParser
 * and then updateList runs again with fromServer set, so an empty result now ends in a not-found
 * status instead of another request.
 */
package com.syvidor.kotzulla.octopus.kot_UI.Fragments.avr;

import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syvidor.kotzulla.octopus.R;
import com.syvidor.kotzulla.octopus.kot_Activities.Activity_AVR_Details;
import com.syvidor.kotzulla.octopus.kot_Classes.AppState;
import com.syvidor.kotzulla.octopus.kot_Classes.database.OctopusRepository;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.ServiceRecord;
import com.syvidor.kotzulla.octopus.kot_Classes.server.NetworkState;
import com.syvidor.kotzulla.octopus.kot_Classes.server.OctopusRequest;
import com.syvidor.kotzulla.octopus.kot_Classes.server.ServerResponse;
import com.syvidor.kotzulla.octopus.kot_Classes.server.ServerUpdateParser;
import com.syvidor.kotzulla.octopus.kot_Classes.settings.AppSettings;
import com.syvidor.kotzulla.octopus.kot_Classes.monitor.Telemetry;
import com.syvidor.kotzulla.octopus.kot_Classes.ui.CustomToast;
import com.syvidor.kotzulla.octopus.kot_Classes.ui.TextScaler;

import app.auth.VolleyQueue;
import app.avr.adapter.HistoryFragmentAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AvrHistoryFragment extends Fragment {

    /**
     * Each updateList call replaces this with a new list from the repository rather than filling
     * it in place.
     */
    public List<ServiceRecord> history = new ArrayList<>();
    Activity_AVR_Details activity;
    View rootView;
    private ImageButton refreshButton;
    private TextView statusText;
    private TextView serialText;
    private ProgressBar progressBar;
    private ImageView statusIcon;
    /**
     * Set on each view creation and stays true until the spinner's first onItemSelected, which is
     * ignored.
     */
    private boolean skipSelection = true;
    /**
     * Column name passed to getAvrHistory and always one of the sortFields values; onCreateView
     * turns it back into a spinner position with indexOf, so a value outside that array gives -1.
     */
    public String sortField = "time";
    private Spinner sortSpinner;
    /**
     * Stays false until the first server reply or network error. Both listeners set it true, and
     * after that an empty local result shows a not-found status instead of requesting again.
     */
    private boolean fromServer = false;
    private HistoryFragmentAdapter adapter;

    private void applyTextScale() {
        if (TextScaler.useTextScaler != 0) {
            TextScaler.applyTextViewScale(statusText, false);
            TextScaler.applyTextViewScale(serialText, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.tab_avr_history, container, false);
        activity = (Activity_AVR_Details) getActivity();
        statusText = rootView.findViewById(R.id.history_status);
        serialText = rootView.findViewById(R.id.history_serial);
        progressBar = rootView.findViewById(R.id.history_progress);
        // The indeterminate spinner drawable is tinted with the accent colour by MULTIPLY
        // blending.
        progressBar.getIndeterminateDrawable().setColorFilter(
                TextScaler.getAccentColor(activity.appContext),
                PorterDuff.Mode.MULTIPLY
        );
        refreshButton = rootView.findViewById(R.id.history_force_update);
        statusIcon = rootView.findViewById(R.id.history_status_img);
        // The same device serial is the display text, the repository query key and the "serial"
        // POST parameter.
        serialText.setText(activity.avr.avr.devSerNo);
        adapter = new HistoryFragmentAdapter(this);
        RecyclerView list = rootView.findViewById(R.id.history_recycler);
        ((SimpleItemAnimator) list.getItemAnimator()).setSupportsChangeAnimations(false);
        list.setLayoutManager(TextScaler.createLayoutManager(false));
        list.setAdapter(adapter);
        list.setHasFixedSize(true);
        list.setItemViewCacheSize(20);
        list.setDrawingCacheEnabled(true);
        list.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // sortOptions, sortFields and toastMessages are parallel arrays indexed by spinner
        // position, e.g. position 2 is label "АВР", column "AVR_No" and the AVR-number toast; a
        // new option must be added to all three.
        String[] sortOptions = {"Дата", "ID", "АВР", "Инж", "Раб"};
        final String[] sortFields = {"time", "id", "AVR_No", "CE_Name", "Work_Type_Code"};
        final String[] toastMessages = {
                "По дате",
                "По расположению в БД",
                "По номеру АВР",
                "По имени инженера",
                "По коду работ"
        };
        ArrayAdapter arrayAdapter = new ArrayAdapter(this.activity, android.R.layout.simple_spinner_item, sortOptions);
        arrayAdapter.setDropDownViewResource(R.layout.custom_spinner);
        sortSpinner = rootView.findViewById(R.id.spinner);
        sortSpinner.setAdapter(arrayAdapter);
        // A view made again for this instance shows the sort chosen before.
        sortSpinner.setSelection(java.util.Arrays.asList(sortFields).indexOf(sortField));
        // The listener is attached after setSelection, and the spinner still reports its first
        // selection once laid out; without this reset that report would re-query and show a toast
        // on every view creation.
        skipSelection = true;
        sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner fires once on setup; ignore that first selection
                if (skipSelection) {
                    skipSelection = false;
                    return;
                }
                // The position maps straight to a column, e.g. position 3 gives "CE_Name", and
                // updateList then re-reads the repository in that order.
                sortField = sortFields[position];
                CustomToast toast = new CustomToast(activity, "Сортировка истории", toastMessages[position]);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.showPrimary(true);
                updateList();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // First load; if the repository has no rows for this serial, this already starts a server
        // request.
        updateList();
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The telemetry event is sent on every tap, before the connection setting is
                // checked.
                new Telemetry(activity.appContext, 34, activity.avr.avr.avrId, null, true);
                // When settings forbid a server connection the tap does nothing more, and the
                // status text is left unchanged.
                if (new AppSettings(activity.appContext).canConnectToServer()) {
                    loadHistory(AppState.withPrefix("L29jdG9wdXMvYW5kcm9pZC9yZXF1ZXN0L2hpc3RvcnkucGhw"));
                }
            }
        });
        applyTextScale();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The photos tab clears finishOnLeave and locks orientation before launching the camera,
        // picker or viewer; returning to this tab restores both.
        activity.finishOnLeave = true;
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    private void updateList() {
        history = new OctopusRepository(activity.appContext)
                .getAvrHistory(activity.avr.avr.devSerNo, sortField);
        // Four outcomes: rows before any server reply give an orange local status, rows after one
        // give green, no rows before a reply call loadHistory, and no rows after one give a red
        // not-found status.
        if (history.size() > 0) {
            if (!fromServer) {
                statusText.setText("Локальная история");
                statusIcon.setColorFilter(getResources().getColor(R.color.colorOrange));
            } else {
                statusText.setText("Загружено с сервера");
                statusIcon.setColorFilter(TextScaler.getGreenColor(activity.appContext));
            }
            adapter.notifyDataSetChanged();
        } else {
            if (!fromServer) {
                loadHistory(AppState.withPrefix("L29jdG9wdXMvYW5kcm9pZC9yZXF1ZXN0L2hpc3RvcnkucGhw"));
            } else {
                statusText.setText("Ничего не найдено");
                statusIcon.setColorFilter(TextScaler.getRedColor(activity.appContext));
            }
        }
    }

    /**
     * Sends the history request only when credentials are present and the device is online;
     * otherwise it only sets the unavailable status and leaves fromServer false, so a later empty
     * updateList tries again.
     */
    public void loadHistory(String url) {
        NetworkState state = new NetworkState(activity.appContext);
        if (!state.isCredentialsMissing() && state.isConnected()) {
            statusText.setText("Запрос на сервере...");
            progressBar.setVisibility(View.VISIBLE);
            // The refresh button is hidden while the request is in flight and shown again by both
            // the success and error listeners.
            refreshButton.setVisibility(View.INVISIBLE);
            StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Set before parsing so that the updateList call below treats an empty result
                    // as final and does not start another request.
                    fromServer = true;
                    ServerResponse serverResponse = new ServerResponse(activity.appContext);
                    // A false parse shows the server's message in red. A true parse hands the raw
                    // reply to ServerUpdateParser, whose instance is discarded, and updateList
                    // then reads the rows back from the repository.
                    if (!serverResponse.parseResponse(response)) {
                        try {
                            if (statusText != null) {
                                statusText.setText(serverResponse.message);
                            }
                            if (statusIcon != null) {
                                statusIcon.setColorFilter(TextScaler.getRedColor(activity.appContext));
                            }
                        } catch (Exception ignored) {
                        }
                    } else {
                        new ServerUpdateParser(response, activity.appContext);
                        updateList();
                    }
                    try {
                        if (refreshButton != null) {
                            refreshButton.setVisibility(View.VISIBLE);
                        }
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                    } catch (Exception ignored) {
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        if (statusText != null) {
                            statusText.setText("Сервер недоступен");
                        }
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                        if (refreshButton != null) {
                            refreshButton.setVisibility(View.VISIBLE);
                        }
                        if (statusIcon != null) {
                            statusIcon.setColorFilter(TextScaler.getRedColor(activity.appContext));
                        }
                    } catch (Exception exc) {
                    }
                    // After a network error an empty local list also ends in the not-found status
                    // rather than a repeat request.
                    fromServer = true;
                }
            }) {
                // POST parameters of the request
                @Override
                protected Map<String, String> getParams() {
                    // Volley calls getParams to build the POST body: the base "history" action
                    // parameters plus the AVR id and the device serial.
                    OctopusRequest req = new OctopusRequest(activity.appContext);
                    Map<String, String> params = req.buildActionParams("history");
                    params.put("avr_id", activity.avr.avr.avrId);
                    params.put("serial", activity.avr.avr.devSerNo);
                    return params;
                }
            };
            // Queued on the app-wide VolleyQueue singleton; the listeners above run when the reply
            // or error arrives.
            VolleyQueue.getInstance(activity.appContext).getRequestQueue().add(request);
        } else {
            // Reached when credentials are missing or there is no connection; the progress bar and
            // refresh button keep their current visibility.
            statusText.setText("Сервер недоступен");
        }
    }
}
