/*
 * Shows the record list of the AVR held by the host Activity_AVR_Details and refreshes it from the
 * server on demand. A refresh runs in two stages: a Volley POST returns a body that ServerResponse
 * checks, then UpdateRecordsTask hands that body to ServerUpdateParser off the main thread. If the
 * parse is valid, the task reloads the entries into activity.avr.state and redraws recordsAdapter.
 * The status text, icon tint, progress bar and refresh button are shared by every stage, and
 * resetStatus puts them back to their idle look. For a completed AVR both buttons are removed, and
 * the history screen opens only when a serial number is set.
 */
package com.syvidor.kotzulla.octopus.kot_UI.Fragments.avr;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syvidor.kotzulla.octopus.R;
import com.syvidor.kotzulla.octopus.kot_Activities.Activity_AVR_Details;
import com.syvidor.kotzulla.octopus.kot_Activities.Activity_AVR_History;
import com.syvidor.kotzulla.octopus.kot_Classes.AppState;
import com.syvidor.kotzulla.octopus.kot_Classes.database.OctopusWriter;
import com.syvidor.kotzulla.octopus.kot_Classes.monitor.TimeChecker;
import com.syvidor.kotzulla.octopus.kot_Classes.monitor.Telemetry;
import com.syvidor.kotzulla.octopus.kot_Classes.server.NetworkState;
import com.syvidor.kotzulla.octopus.kot_Classes.server.OctopusRequest;
import com.syvidor.kotzulla.octopus.kot_Classes.server.ServerResponse;
import com.syvidor.kotzulla.octopus.kot_Classes.server.ServerUpdateParser;
import com.syvidor.kotzulla.octopus.kot_Classes.settings.AppSettings;
import com.syvidor.kotzulla.octopus.kot_Classes.ui.CustomToast;
import com.syvidor.kotzulla.octopus.kot_Classes.ui.TextScaler;

import app.auth.VolleyQueue;
import app.avr.adapter.AvrRecordAdapter;

import java.util.Map;

public class AvrRecordsFragment extends Fragment {

    /**
     * Cast from getActivity in onCreateView; every handler reads the AVR and the app context
     * through it, so the fragment works only inside Activity_AVR_Details, and any other host fails
     * the cast with ClassCastException.
     */
    Activity_AVR_Details activity;
    View rootView;
    ImageButton refreshButton;
    ImageButton historyButton;
    ProgressBar progressBar;
    TextView statusView;
    TextView hintView;
    ImageView statusIcon;

    /**
     * Built from the activity in onCreateView; after a valid update it is only told that the data
     * changed, so the redraw relies on loadEntries having run just before.
     */
    AvrRecordAdapter recordsAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.tab_avr_records, container, false);
        activity = (Activity_AVR_Details) getActivity();
        refreshButton = (ImageButton) rootView.findViewById(R.id.bt_tab_details_spareincome_add);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The telemetry event is recorded on every tap, before the settings check; the
                // status is cleared and a request sent only when canConnectToServer returns true.
                Telemetry telemetry = new Telemetry(activity.appContext, 33, activity.avr.avr.avrId, null, true);
                AppSettings settings = new AppSettings(activity.appContext);
                if(settings.canConnectToServer()) {
                    resetStatus();
                    updateRecords();
                }
            }
        });

        historyButton = (ImageButton) rootView.findViewById(R.id.bt_tab_details_history);
        historyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty serial number shows a danger toast instead of opening history, because
                // the history screen is started with the serial and the AVR id as its extras.
                if(!activity.avr.avr.devSerNo.equals("")) {
                    // Orientation is locked and finishOnLeave cleared before leaving for history;
                    // onResume sets both back when this fragment comes round again.
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
                    activity.finishOnLeave = false;
                    Intent intent = new Intent(activity, Activity_AVR_History.class);
                    intent.putExtra("serial", activity.avr.avr.devSerNo);
                    intent.putExtra("avr_id", activity.avr.avr.avrId);
                    AvrRecordsFragment.this.startActivity(intent);
                } else {
                    CustomToast toast = new CustomToast(activity, "Записи", "Не задан серийный номер");
                    toast.showDanger(true);
                }

            }
        });

        statusView = (TextView) rootView.findViewById(R.id.tv_tab_details_chat_recs_status);
        hintView = (TextView) rootView.findViewById(R.id.textView63);
        statusIcon = (ImageView) rootView.findViewById(R.id.imageview500);
        progressBar = (ProgressBar) rootView.findViewById(R.id.pb_tab_details_chat_recs_progress);
        // The indeterminate spinner is tinted with the accent colour by multiplying, which matches
        // the idle icon tint that resetStatus sets.
        progressBar.getIndeterminateDrawable().setColorFilter(TextScaler.getAccentColor(activity.appContext), PorterDuff.Mode.MULTIPLY);
        resetStatus();

        recordsAdapter = new AvrRecordAdapter(activity);
        RecyclerView rv = (RecyclerView) rootView.findViewById(R.id.recview_act_additional);

        ((SimpleItemAnimator) rv.getItemAnimator()).setSupportsChangeAnimations(false);
        rv.setLayoutManager(TextScaler.createLayoutManager(true));
        rv.setAdapter(recordsAdapter);
        // setHasFixedSize tells the RecyclerView that adapter changes never resize the view
        // itself, so updates skip a full relayout of the parent.
        rv.setHasFixedSize(true);
        // Up to 20 off-screen rows stay bound, and the view drawing cache is enabled at high
        // quality.
        rv.setItemViewCacheSize(20);
        rv.setDrawingCacheEnabled(true);
        rv.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // Must run after resetStatus, which makes refreshButton visible; in the other order a
        // completed AVR would show the button again.
        hideButtonsIfRestricted();

        applyTextScale();

        // Runs each time the view is built, so it happens again whenever the fragment's view is
        // recreated, not just once per activity.
        OctopusWriter writer = new OctopusWriter(activity.appContext);
        writer.clearAvrReceived(activity.avr.avr.avrNo);

        return rootView;
    }

    /**
     * Parses a response body that updateRecords has already accepted. doInBackground only fills
     * result; onPostExecute, which AsyncTask runs on the main thread after it, is the only reader
     * of result and the only place where views are touched.
     */
    private class UpdateRecordsTask extends AsyncTask<Void, Void, Void>{

        ServerUpdateParser result = null;
        /**
         * Despite its name, this holds the raw response body passed in from onResponse, not an
         * address.
         */
        private String url;

        public UpdateRecordsTask(String url) {
            this.url = url;
        }

        @Override
        protected Void doInBackground(Void... params) {
            result = new ServerUpdateParser(url, activity);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Repeats the idle look that onResponse already set, so the button is usable whatever
            // the outcome of the parse.
            progressBar.setVisibility(View.INVISIBLE);
            refreshButton.setVisibility(View.VISIBLE);
            if(result.isValid()) {
                statusIcon.setColorFilter(TextScaler.getGreenColor(activity.appContext));
                // The update time shown comes from TimeChecker, not from the response body.
                long updateTime = new TimeChecker(activity.appContext).validateAndGetTime(false, "", "");
                statusView.setText("Обновлено: " + AppState.formatTimestamp(updateTime, false));
                // The entries are reloaded before notifyDataSetChanged so that the adapter redraws
                // the new rows and not the old ones.
                activity.avr.state.loadEntries(activity.appContext);
                recordsAdapter.notifyDataSetChanged();
            } else {
                statusIcon.setColorFilter(TextScaler.getRedColor(activity.appContext));
                statusView.setText("Сервис недоступен");
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground, so this text shows while parsing is
            // under way; onPostExecute replaces it in both outcomes.
            statusView.setText("Обновление базы данных...");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.finishOnLeave = true;
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }


    /**
     * Missing credentials or no connection stop here with a message, leaving the progress bar
     * hidden and refreshButton shown.
     */
    private void updateRecords() {
        NetworkState networkState = new NetworkState(activity.appContext);
        if(networkState.isCredentialsMissing() || !networkState.isConnected()) {
            statusView.setText("Сервис недоступен. Проверьте наличие интернета.");
            return;
        }
        // While the request is in flight refreshButton is hidden, so a second refresh can't be started
        // from it; every path below shows it again.
        progressBar.setVisibility(View.VISIBLE);
        refreshButton.setVisibility(View.INVISIBLE);
        String url = AppState.withPrefix("L29jdG9wdXMvYW5kcm9pZC9yZXF1ZXN0L3JlY29yZHN1cGRhdGUucGhw");
        // Volley delivers both listeners on the main thread, so they can change the views
        // directly.
        Request<String> mStringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        ServerResponse serverResponse = new ServerResponse(activity);
                        // A body that ServerResponse rejects shows its message in red and is never
                        // parsed; an accepted body goes to UpdateRecordsTask, which sets the final
                        // status later.
                        if(serverResponse.parseResponse(response)) {
                            new UpdateRecordsTask(response).execute();
                        } else {
                            statusIcon.setColorFilter(TextScaler.getRedColor(activity.appContext));
                            statusView.setText(serverResponse.message);
                        }
                        // The idle look is restored here for both branches; in the accepted branch
                        // the task still sets the status text and tint afterwards.
                        progressBar.setVisibility(View.INVISIBLE);
                        refreshButton.setVisibility(View.VISIBLE);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressBar.setVisibility(View.INVISIBLE);
                        refreshButton.setVisibility(View.VISIBLE);
                        statusIcon.setColorFilter(TextScaler.getRedColor(activity.appContext));
                        statusView.setText("Сервис недоступен. Проверьте наличие интернета.");
                    }
                }){
            @Override
            protected Map<String, String> getParams() {
                OctopusRequest octopusRequest = new OctopusRequest(activity.appContext);
                Map<String, String> params = octopusRequest.buildActionParams("recordsupd");
                params.put("AVR_No", activity.avr.avr.avrNo);
                return params;
            }
        };
        // The first attempt waits 5 s and one retry is allowed; Volley adds timeout times the
        // multiplier of 1 before the retry, so the retry waits 10 s and the error listener fires
        // after about 15 s at most.
        mStringRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                1,
                1f));
        VolleyQueue.getInstance(activity.appContext).getRequestQueue().add(mStringRequest);
    }

    /**
     * Applies text scaling only to the status and hint views when
     * useTextScaler is non-zero; visibility is not changed.
     */
    private void applyTextScale() {
        if(TextScaler.useTextScaler == 0) return;
        TextScaler.applyTextViewScale(statusView, false);
        TextScaler.applyTextViewScale(hintView, false);
    }

    /**
     * Only completed == 1 removes the buttons; GONE also frees their layout space, unlike the
     * INVISIBLE used while a request runs.
     */
    private void hideButtonsIfRestricted() {
        if(activity.avr.state.completed == 1) {
            refreshButton.setVisibility(View.GONE);
            historyButton.setVisibility(View.GONE);
        }
    }

    /**
     * Idle look shared by onCreateView and the refresh tap: the spinner is hidden, refresh is
     * shown, the icon gets the neutral accent tint and the status line is emptied.
     */
    private void resetStatus() {
        progressBar.setVisibility(View.INVISIBLE);
        refreshButton.setVisibility(View.VISIBLE);
        statusIcon.setColorFilter(TextScaler.getAccentColor(activity.appContext));
        statusView.setText("");
    }
}
