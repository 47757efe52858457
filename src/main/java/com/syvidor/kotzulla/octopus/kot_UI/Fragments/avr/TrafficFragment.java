/*
 * Drives the trip-and-work tab of one AVR record inside Activity_AVR_Details. Four steps
 * (departure, arrival, start and finish) move activity.workState from 0 to 4, and each step asks
 * for confirmation, then writes its time and location into activity.avr.state. refreshTrafficViews
 * recomputes the step from which time fields already hold text and shows only the rows reached so
 * far; applyReadOnly then removes the step tap handlers for completed, locked or view-only
 * records. After each step, and whenever the list of additional points changes, loadNavigation
 * posts the compressed record state to the server, and parseNavigationData stores the returned
 * route, distances and point addresses for updateRoutesInfo and the embedded WebView map. When GPS
 * data is stale, a dialog can start a location update service, whose success arrives as a local
 * FCM broadcast handled by fcmReceiver, while validateFinish gates the finish buttons.
 */
package com.syvidor.kotzulla.octopus.kot_UI.Fragments.avr;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.syvidor.kotzulla.octopus.R;
import com.syvidor.kotzulla.octopus.kot_Activities.Activity_AVR_Details;
import com.syvidor.kotzulla.octopus.kot_Broadcast.BroadcastSender;
import com.syvidor.kotzulla.octopus.kot_Classes.AppState;
import com.syvidor.kotzulla.octopus.kot_Classes.database.OctopusRepository;
import com.syvidor.kotzulla.octopus.kot_Classes.database.OctopusWriter;
import com.syvidor.kotzulla.octopus.kot_Classes.helpers.BatteryReader;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.AvrLocation;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.CodeEntry;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.PiScreenshot;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.SparePart;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.SparePartSerial;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.TagRecord;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.TripRoute;
import com.syvidor.kotzulla.octopus.kot_Classes.helpers.SessionGuard;
import com.syvidor.kotzulla.octopus.kot_Classes.location.LocationThrottle;
import com.syvidor.kotzulla.octopus.kot_Classes.monitor.MessageLog;
import com.syvidor.kotzulla.octopus.kot_Classes.monitor.Telemetry;
import com.syvidor.kotzulla.octopus.kot_Classes.monitor.TimeChecker;
import com.syvidor.kotzulla.octopus.kot_Classes.server.NetworkState;
import com.syvidor.kotzulla.octopus.kot_Classes.server.OctopusRequest;
import com.syvidor.kotzulla.octopus.kot_Classes.server.ServerResponse;
import com.syvidor.kotzulla.octopus.kot_Classes.ui.CustomToast;
import com.syvidor.kotzulla.octopus.kot_Classes.ui.TextScaler;
import com.syvidor.kotzulla.octopus.kot_Services.kot_Service_ContinousLocationUpdater;
import com.syvidor.kotzulla.octopus.kot_Services.kot_Service_LocationUpdate;

import app.avr.adapter.AddPointAdapter;
import app.auth.Base64Util;
import app.auth.ClipboardCopier;
import app.auth.MessageDialog;
import app.auth.TextCodec;
import app.auth.VolleyQueue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrafficFragment extends Fragment implements AddPointAdapter.PointChangeListener {

    /**
     * Host activity, cast from getActivity in onCreateView. Nearly every method reads the record,
     * settings and application context through it, so the methods below assume onCreateView has
     * already run.
     */
    public Activity_AVR_Details activity;
    private View rootView;
    /**
     * Tint for steps already passed. It stays 0 until onCreateView picks the light or dark accent
     * from the theme mode.
     */
    private int accentColor = 0;
    private TextView outTimeView, outLocationView, arrivalTimeView, arrivalLocationView, finishTimeView, startTimeView, startLocationView, finishLocationView, workTimeView, travelTimeView, addressView, travelLabel, workLabel, finishLabel, navFullName, addressLabel, addPointsLabel, label6, messageText;
    private EditText descrEdit;
    private AddPointAdapter addPointAdapter;
    private WebView mapWebView;
    private TextView tripToAddressView, arriveAddressView, currentAddressView, elapsedDistanceView, totalDistanceView, navUpdateView, estimatedDistanceView;
    private View tripToAddressGroup, arriveAddressGroup, elapsedDistanceGroup, totalDistanceGroup, navUpdateGroup, estimatedDistanceGroup, currentAddressGroup, yaButtonGroup;
    private ImageButton showMapButton, finishAcceptButton, finishRejectButton, arrivalRejectButton, startAcceptButton, startRejectButton, arrivalAcceptButton, tripToRejectButton, tripToAcceptButton, addPointButton;
    private Button yandexButton, googleButton, trafficMapButton;
    private ImageView outTimeIcon, arrivalTimeIcon, startTimeIcon, finishTimeIcon, completeStatusIcon, travelTotalIcon, workTotalIcon, tripIcon, travelTotalIcon2, gpsIcon;
    private View inputInclude, tripToGroup, arriveGroup, startGroup, finishGroup, tripToControls, arriveControls, startControls, finishControls, totalTravelTimeGroup, totalWorkTimeGroup, completeStatusGroup;
    private ProgressBar progressBar;

    private RadioButton goodRadio, badRadio;
    private TextView completeStatusLabel;
    /**
     * receiverRegistered guards both registration and onReceive, so a broadcast that arrives after
     * unregistering is ignored. locationRequested blocks a second address-tap update while one is
     * pending and is cleared only when the receiver sees the success value. dataLoaded makes
     * checkSpareParts load spares from storage once per fragment instance. finishConfirmed
     * remembers a positive answer to the finish-code dialog so that dialog is not asked again.
     */
    private boolean receiverRegistered = false, locationRequested = false, dataLoaded = false, finishConfirmed = false;
    MessageDialog messageDialog;
    /**
     * Set by onPageFinished, and cleared on a load error or when a navigation refresh finds the
     * map hidden with automap off. The map button shows the WebView directly only while this is
     * true; otherwise it loads the page first.
     */
    public boolean pageLoaded = false;
    /**
     * Becomes true once a navigation request carried queued traffic-clear entries. A later
     * response containing CQ then deletes those entries through clearTrafficQueue.
     */
    private boolean hasTrafficQueue = false;
    /**
     * Created in onCreateView. Each step tap asks it whether updLocWarnThreshold has elapsed, and
     * that answer decides whether the stale-GPS dialog appears.
     */
    private LocationThrottle locationThrottle;
    /**
     * Street address taken from the last navigation response. It stays empty when the server sent
     * an empty value or -1, which hides the current-address row in updateRoutesInfo.
     */
    private String locationAddress = "";

    /**
     * HTML body of the stale-GPS dialog, shared by all four step handlers. In Russian it asks
     * whether to refresh the location and notes that GPS updates may lag.
     */
    private String outdatedGpsMessage = "<h3>Последнее местоположение обновлено слишком давно. Обновить?</h3>" +
            "<br><p><small><font color='#708090'>Обновление GPS данных происходит с задержкой, в зависимости от устройства и условий связи</font></small></p>";


    /**
     * Listens on LocalBroadcastManager for action FCM. It reacts only when the int extra, whose
     * key is decoded from a resource string, equals 3; a missing extra reads as 0 and is ignored.
     * On success it tints the GPS icon green, shows a confirmation, may reload navigation and
     * unregisters itself, so each registration handles one success.
     */
    private BroadcastReceiver fcmReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // LocalBroadcastManager may still deliver a broadcast that was queued before
            // unregistering, so the flag is checked again here.
            if (receiverRegistered) {
                if (intent.getIntExtra(Base64Util.decodeBase64(activity.appContext.getString(R.string.a)), 0) == 3) {
                    locationRequested = false;
                    gpsIcon.setColorFilter(TextScaler.getGreenColor(activity.appContext));
                    showMessage("Местоположение обновлено!", TextScaler.getGreenColor(activity.appContext), View.VISIBLE, View.GONE);
                    // Setting navigationRequested here keeps onCreateView from sending its own
                    // first request if the views are rebuilt later.
                    if (!activity.navigationRequested)
                        activity.navigationRequested = true;
                    // A refresh follows only when the activity is resumed, the record is not
                    // finished, and AppState.shouldRefresh() allows it.
                    if (activity.resumed)
                        if (activity.workState < 4 && AppState.shouldRefresh())
                            loadNavigation(false);
                    // Unregistering also hides the progress bar and clears receiverRegistered, so
                    // a later address tap or dialog must register again.
                    unregisterFcmReceiver();
                }
            }
        }
    };


    /**
     * Serialises every added point with toJsonForServer. locationCheck is true for the map headers
     * and false for the navigation request. It returns an empty string, not "[]", when there are
     * no points, so callers can test for "" and skip the parameter.
     */
    private String additionalPointsJson(boolean locationCheck) {
        JSONArray array = new JSONArray();
        for (AvrLocation point : activity.avr.state.addedLocations)
            array.put(point.toJsonForServer(locationCheck));
        if (array.length() > 0)
            return array.toString();
        return "";
    }

    /**
     * With arrived false it scans the in-memory spare incomes and fails on the first empty serial
     * number, so an empty list counts as filled. With arrived true it asks the database about the
     * record's avrId instead.
     */
    private boolean hasSerialsFilled(boolean arrived) {
        if (!arrived) {
            for (SparePartSerial s : activity.avr.state.spareIncomes)
                if (s.serialNumber.equals(""))
                    return false;
            return true;
        } else {
            return activity.database.areSpareIncomeSerialsFilled(activity.avr.state.avrId);
        }
    }

    /**
     * Red marks a failed or impossible navigation request, and white marks a successful one. Theme
     * mode 0 picks the light drawables and any other mode picks the dark ones.
     */
    private void setInputBackground(boolean red) {
        if (red)
            if (TextScaler.resolveThemeMode(activity.appContext, AppState.theme) == 0)
                inputInclude.setBackgroundResource(R.drawable.background_item_rounded_red_light);
            else
                inputInclude.setBackgroundResource(R.drawable.background_item_rounded_red_dark);
        else if (TextScaler.resolveThemeMode(activity.appContext, AppState.theme) == 0)
            inputInclude.setBackgroundResource(R.drawable.background_item_rounded_white_light);
        else
            inputInclude.setBackgroundResource(R.drawable.background_item_rounded_white_dark);
    }

    /**
     * Returns 0 when the spares agree, 1 when any used spare has incomed 1, 2 when an incomed-2
     * spare has fewer matching incomes than its qtySpare, and 3 when such an income still holds
     * the placeholder serial. The checks run in that order and the first hit wins. Example: a
     * spare with qtySpare 2 and one income with its guidNo returns 2, even if that income's serial
     * is the placeholder.
     */
    private int checkSpareParts() {
        // Used spares and incomes are loaded from storage only on the first call per fragment.
        // Later calls reuse the lists already held in activity.avr.state.
        if (!dataLoaded) {
            activity.avr.loadUsedSpares();
            activity.avr.loadSpareIncomes();
            dataLoaded = true;
        }
        int result = 0;
        List<SparePart> allParts = new ArrayList<>();
        // A single spare with incomed 1 ends the check at once, before any quantities are counted.
        for (SparePart sp : activity.avr.state.usedSpares)
            if (sp.incomed == 1)
                return 1;
        for (SparePart sp : activity.avr.state.usedSpares)
            if (sp.incomed == 2)
                allParts.add(sp);
        if (allParts.size() > 0) {
            for (SparePart sp : allParts) {
                int sparesAmount = 0;
                for (SparePartSerial serial : activity.avr.state.spareIncomes)
                    if (serial.guidNo.equals(sp.guidNo))
                        sparesAmount++;
                // Only a shortfall fails. Three incomes against a qtySpare of 2 pass this test.
                if (sparesAmount < sp.qtySpare)
                    return 2;
            }
            for (SparePart sp : allParts)
                for (SparePartSerial serial : activity.avr.state.spareIncomes)
                    if (serial.guidNo.equals(sp.guidNo))
                        if (serial.serialNumber.equals("Укажите SN")) {
                            // The break leaves only the inner loop, but nothing resets result
                            // afterwards, so one placeholder serial among the incomes is enough to
                            // return 3.
                            result = 3;
                            break;
                        }
        }
        return result;
    }

    /**
     * Runs when a response contains CQ. Storage is touched only if this fragment sent queued
     * entries, and the flag is cleared so that a second CQ does nothing.
     */
    private void clearTrafficQueue() {
        if (hasTrafficQueue) {
            new OctopusWriter(activity.appContext).removeTrafficClears(null);
            hasTrafficQueue = false;
        }
    }

    /**
     * Binds the route and map views and wires their handlers. It reads addressView, which
     * bindTrafficViews binds, so it must run after that method.
     */
    private void bindNavigationViews() {
        tripToAddressView = rootView.findViewById(R.id.t_address);
        arriveAddressView = rootView.findViewById(R.id.a_address);
        elapsedDistanceView = rootView.findViewById(R.id.elapsed_dst);
        estimatedDistanceView = rootView.findViewById(R.id.estimated_dst);
        totalDistanceView = rootView.findViewById(R.id.total_dst);
        navUpdateView = rootView.findViewById(R.id.nav_update);
        showMapButton = rootView.findViewById(R.id.navshowmap);
        currentAddressView = rootView.findViewById(R.id.current_address);

        inputInclude = rootView.findViewById(R.id.input_include);
        tripToAddressGroup = rootView.findViewById(R.id.t_address_group);
        arriveAddressGroup = rootView.findViewById(R.id.a_address_group);
        elapsedDistanceGroup = rootView.findViewById(R.id.elapsed_dst_group);
        estimatedDistanceGroup = rootView.findViewById(R.id.estimated_dst_group);
        totalDistanceGroup = rootView.findViewById(R.id.total_dst_group);
        navUpdateGroup = rootView.findViewById(R.id.navupdate_group);
        currentAddressGroup = rootView.findViewById(R.id.current_addr_group);
        yaButtonGroup = rootView.findViewById(R.id.ya_g_button_group);
        yandexButton = rootView.findViewById(R.id.button3);
        googleButton = rootView.findViewById(R.id.button4);
        trafficMapButton = rootView.findViewById(R.id.button5);

        setInputBackground(false);
        // Toggles the map. A visible map is hidden together with its provider buttons. A hidden
        // map is loaded first if no page has finished yet, because onPageFinished is what makes it
        // visible; otherwise it is shown at once.
        showMapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mapWebView.getVisibility() == View.VISIBLE) {
                    mapWebView.setVisibility(View.GONE);
                    yaButtonGroup.setVisibility(View.GONE);
                } else {
                    if (!pageLoaded) {
                        loadMap(AppState.withPrefix("L29jdG9wdXMvYW5kcm9pZC9yZXF1ZXN0L3RyYWZmaWNtYXAucGhw"), true);
                    } else {
                        mapWebView.setVisibility(View.VISIBLE);
                    }
                    yaButtonGroup.setVisibility(View.VISIBLE);
                }
            }
        });

        // Tapping the address requests a one-off location fix. The receiver is registered before
        // the service starts so the success broadcast cannot be missed, and locationRequested
        // blocks repeat taps until that broadcast arrives.
        addressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!locationRequested) {
                    locationRequested = true;
                    registerFcmReceiver();
                    progressBar.setVisibility(View.VISIBLE);
                    Intent i = new Intent(activity.appContext, kot_Service_LocationUpdate.class);
                    activity.appContext.startService(i);
                    messageText.setVisibility(View.INVISIBLE);
                    gpsIcon.setColorFilter(accentColor);
                }
            }
        });
        // Copies the shown address to the clipboard. Returning true consumes the long press, so
        // the normal click, which would start a location update, does not also fire.
        addressView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                new ClipboardCopier(activity.appContext, addressView.getText().toString(), false);
                new CustomToast(activity, "Адрес скопирован в буфер обмена", "").showSuccess(true);
                return true;
            }
        });
        // Both provider buttons open an address search for devAddr in the same WebView. loadMap
        // attaches the state headers only if the URL's host, scheme and port match the server map
        // address.
        yandexButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadMap("http://maps.yandex.ru/?text=" + activity.avr.avr.devAddr, false);
            }
        });
        googleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadMap("https://www.google.com/maps/place/" + activity.avr.avr.devAddr, false);
            }
        });
        // Reloads the server map with fresh headers, so the map reflects the current step and
        // points.
        trafficMapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadMap(AppState.withPrefix("L29jdG9wdXMvYW5kcm9pZC9yZXF1ZXN0L3RyYWZmaWNtYXAucGhw"), true);
            }
        });

        // Both views used by hideInputs are bound above. updateRoutesInfo(false) then shows the
        // input block again only if the stored route already has some detail.
        hideInputs();
        updateRoutesInfo(false);
    }

    /**
     * Builds the HTTP headers sent with each server map load: the step number, departure and
     * arrival locations, record id, the stored current location and, when points exist, the points
     * with locationCheck true. It runs at every load, so the headers carry the state of that
     * moment.
     */
    private Map<String, String> buildMapHeaders() {
        OctopusRequest request = new OctopusRequest(activity.appContext);
        request.putParam("avr_state", String.valueOf(activity.workState));
        request.putParam("lt", activity.avr.state.tripToLocation);
        request.putParam("la", activity.avr.state.arriveLocation);
        request.putParam("avr_id", activity.avr.avr.avrId);
        request.putParam("loc", activity.settingsStore.currentLocation);
        if (activity.avr.state.addedLocations.size() > 0)
            request.putParam("ap", additionalPointsJson(true));
        return request.toEncodedMap();
    }

    /**
     * Decides whether a URL gets the state headers by comparing its host and scheme, ignoring
     * case, and its port with the server map address. Uri.getPort returns -1 when no port is
     * written, so a URL with an explicit default port counts as different. A null URL, or a URL
     * without a host, returns false.
     */
    private boolean isOwnServerUrl(String url) {
        if (url == null)
            return false;
        Uri base = Uri.parse(AppState.withPrefix("L29jdG9wdXMvYW5kcm9pZC9yZXF1ZXN0L3RyYWZmaWNtYXAucGhw"));
        Uri target = Uri.parse(url);
        return base.getHost() != null && base.getHost().equalsIgnoreCase(target.getHost())
                && base.getScheme() != null && base.getScheme().equalsIgnoreCase(target.getScheme())
                && base.getPort() == target.getPort();
    }

    /**
     * The adapter reports edits through onDataChanged, which forces a navigation request. The
     * adapter must exist before the first refreshTrafficViews, because applyReadOnly sets its
     * readOnly flag.
     */
    private void setupAdditionalPoints() {
        addPointAdapter = new AddPointAdapter(activity);
        addPointAdapter.setListener(this);
        RecyclerView recyclerView = rootView.findViewById(R.id.recview_additional_coords);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setLayoutManager(TextScaler.createLayoutManager(false));
        recyclerView.setAdapter(addPointAdapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(3);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
    }

    /**
     * If no view has focus, getCurrentFocus returns null; the exception that follows is swallowed,
     * so the call then does nothing.
     */
    private void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        } catch (Exception ignored) {
        }
    }

    /**
     * When lite is 0.0f the radio buttons are never bound. Later code touches them only when
     * lite is 1.0f.
     */
    private void setupCompleteStatus() {
        if (AppState.lite == 0.0f)
            return;
        // The radios are bound here, and only when lite is not 0.0f. bindTrafficViews binds
        // completeStatusGroup again from the same id.
        goodRadio = rootView.findViewById(R.id.rb_traf_complete_good);
        badRadio = rootView.findViewById(R.id.rb_traf_complete_bad);
        completeStatusIcon = rootView.findViewById(R.id.imDetails_Traffic_Finish_Time2);
        completeStatusLabel = rootView.findViewById(R.id.textView77);
        completeStatusGroup = rootView.findViewById(R.id.complete_status_group);
        // If either configured result code is empty, the choice is hidden. Otherwise the radio
        // whose code matches the stored completeCode is pre-checked, and neither is checked for
        // any other code.
        if (activity.appSettings.btecGood.equals("") || activity.appSettings.btecBad.equals("")) {
            completeStatusGroup.setVisibility(View.GONE);
        } else {
            if (activity.avr.state.completeCode.equals(activity.appSettings.btecGood)) {
                goodRadio.setChecked(true);
            } else {
                if (activity.avr.state.completeCode.equals(activity.appSettings.btecBad)) {
                    badRadio.setChecked(true);
                }
            }
        }
        // Each radio unchecks the other by hand, then stores its code with the fixed text BTE_NA
        // and saves at once, so the choice persists before the finish step.
        goodRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                badRadio.setChecked(false);
                activity.avr.state.completeText = "BTE_NA";
                activity.avr.state.completeCode = activity.appSettings.btecGood;
                activity.avr.saveCompletion();
            }
        });
        badRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goodRadio.setChecked(false);
                activity.avr.state.completeText = "BTE_NA";
                activity.avr.state.completeCode = activity.appSettings.btecBad;
                activity.avr.saveCompletion();
            }
        });
    }

    /**
     * validateFinish reports a missing transfer date when the result code is 00005 and delayTime
     * is below 1000. For example, a delayTime of 0 blocks finishing and 1000 passes.
     */
    private boolean isTransferDateRequired() {
        return activity.avr.state.completeCode.equals("00005")
                && activity.avr.state.delayTime < 1000L;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        activity.isReady = true;
        mapWebView = rootView.findViewById(R.id.webview);
        // The map starts hidden. onPageFinished shows it after the first successful load.
        mapWebView.setVisibility(View.GONE);
        // clearCache(true) also drops the WebView's disk cache, so each time the view is created
        // the map is fetched anew.
        mapWebView.clearCache(true);
        WebSettings settings = mapWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setSupportZoom(true);
        mapWebView.getSettings().setBuiltInZoomControls(false);
        // Hardware layers are used from KitKat on; older releases get software layers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            mapWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        else
            mapWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        mapWebView.setWebChromeClient(new WebChromeClient());
        mapWebView.setWebViewClient(new WebViewClient() {
            // Marks the page as loaded, which the map button relies on, and shows the map with its
            // provider buttons.
            @Override
            public void onPageFinished(WebView view, String url) {
                pageLoaded = true;
                mapWebView.setVisibility(View.VISIBLE);
                if (yaButtonGroup.getVisibility() != View.VISIBLE)
                    yaButtonGroup.setVisibility(View.VISIBLE);
            }

            // On a load error the map and its buttons are hidden and pageLoaded is reset, so the
            // next map tap starts a fresh load instead of showing the failed page.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                view.setVisibility(View.GONE);
                yaButtonGroup.setVisibility(View.GONE);
                new CustomToast(activity, "Маршруты", "Невозможно загрузить карту").showWarning(true);
                pageLoaded = false;
            }

            // Links followed inside the map are reloaded through loadUrl, so links to the server
            // keep the state headers, which a plain navigation would not send.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (isOwnServerUrl(url))
                    view.loadUrl(url, buildMapHeaders());
                else
                    view.loadUrl(url);
                // The link is already loading above, so the WebView must not load it again.
                return true;
            }
        });
    }

    /**
     * Hashtags are required only when htagged is 2 or more, the client has at least one stored tag
     * and no tag appears in workDesc. Each tag is matched by its first four characters, or by the
     * whole tag if it is shorter. For example, tag "repair" is matched by "repa" and tag "ab" by
     * "ab". A tag that throws, such as a null one, is skipped.
     */
    private boolean isHashtagRequired() {
        if (activity.avr.state.htagged < 2)
            return false;
        List<TagRecord> tags = activity.database.searchBooksHashtags(activity.avr.avr.clientName, "");
        if (tags.size() > 0) {
            for (TagRecord tag : tags) {
                try {
                    int tagLength = tag.tag.length();
                    if (tagLength > 3)
                        tagLength = 4;
                    if (activity.avr.state.workDesc.contains(tag.tag.substring(0, tagLength)))
                        return false;
                } catch (Exception ignored) {
                }
            }
            return true;
        }
        return false;
    }

    // Locks the screen orientation, or releases it again
    private void lockOrientation(boolean lock) {
        // SCREEN_ORIENTATION_LOCKED needs API 18 (JELLY_BEAN_MR2), so older devices skip both
        // locking and unlocking. Any exception from setRequestedOrientation is ignored.
        if (lock) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                try {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
                } catch (Exception ignored) {
                }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                try {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                } catch (Exception ignored) {
                }
        }
    }

    /**
     * True when any chosen work type has one of the listed codes while no used spare is recorded.
     * At least one recorded spare, or none of those codes, passes, and an empty workTypes list
     * returns false.
     */
    private boolean isSparePartRequired() {
        for (CodeEntry ce : activity.avr.state.workTypes)
            if ((ce.code.equals("00004") || ce.code.equals("00021") || ce.code.equals("00024")
                    || ce.code.equals("00025") || ce.code.equals("00013") || ce.code.equals("00017"))
                    && activity.avr.state.usedSpares.size() <= 0)
                return true;
        return false;
    }

    /**
     * Does nothing at scale level 0. The result radio buttons are scaled only when lite is
     * 1.0f.
     */
    private void applyTextScale() {
        if (TextScaler.useTextScaler == 0)
            return;
        // The two step labels are looked up here because no other method uses them.
        TextView tripToLabel, arrivalLabel;
        tripToLabel = rootView.findViewById(R.id.textView2);
        TextScaler.applyTextViewScale((TextView) rootView.findViewById(R.id.tvMainMenuStorage), false);
        TextScaler.applyTextViewScale((TextView) rootView.findViewById(R.id.textView4), false);
        arrivalLabel = rootView.findViewById(R.id.textView3);
        TextScaler.applyTextViewScale((TextView) rootView.findViewById(R.id.tvDetails_Traffic_Finish_Header), false);
        TextScaler.applyEditTextScale(descrEdit, false);
        TextScaler.applyTextViewScale(label6, false);
        TextScaler.applyTextViewScale(addressLabel, false);
        TextScaler.applyTextViewScale(navFullName, false);
        TextScaler.applyTextViewScale(addPointsLabel, false);
        TextScaler.applyTextViewScale(finishLabel, false);
        TextScaler.applyTextViewScale(tripToLabel, false);
        TextScaler.applyTextViewScale(arrivalLabel, false);
        TextScaler.applyTextViewScale(workLabel, false);
        TextScaler.applyTextViewScale(travelLabel, false);
        TextScaler.applyTextViewScale(workTimeView, false);
        TextScaler.applyTextViewScale(addressView, false);
        TextScaler.applyTextViewScale(travelTimeView, false);
        TextScaler.applyTextViewScale(finishLocationView, false);
        TextScaler.applyTextViewScale(finishTimeView, false);
        TextScaler.applyTextViewScale(outTimeView, false);
        TextScaler.applyTextViewScale(outLocationView, false);
        TextScaler.applyTextViewScale(arrivalTimeView, false);
        TextScaler.applyTextViewScale(arrivalLocationView, false);
        TextScaler.applyTextViewScale(startTimeView, false);
        TextScaler.applyTextViewScale(startLocationView, false);

        // setupCompleteStatus binds these radios, so it must run before bindTrafficViews, which
        // calls this method.
        if (AppState.lite == 1.0f) {
            TextScaler.applyRadioButtonScale(goodRadio, false);
            TextScaler.applyRadioButtonScale(badRadio, false);
            TextScaler.applyTextViewScale(completeStatusLabel, false);
        }
    }

    /**
     * Decompresses the payload with TextCodec and applies each known key. It does not touch views
     * itself, which matters because with parseMode 5 it runs on NavigationTask's background
     * thread. It returns true only when ap_add was present and every entry was processed. Any
     * exception, such as malformed JSON, ends parsing quietly and returns false.
     */
    private boolean parseNavigationData(String encodedTextData) {
        TextCodec codec = new TextCodec();
        boolean result = false;
        try {
            JSONObject obj = new JSONObject(codec.decompress(encodedTextData));
            if (activity.avr.avr.navigation != null) {
                // A stored route is updated in place and saved with true only when updateFromJson
                // reports a change.
                if (activity.avr.avr.navigation.updateFromJson(obj)) {
                    OctopusWriter writer = new OctopusWriter(activity.appContext);
                    writer.saveNavigation(activity.avr.avr.navigation, true);
                }
            } else {
                // A route is created for the first response and kept only if the payload filled
                // it; otherwise navigation returns to null, so updateRoutesInfo still sees no
                // route.
                activity.avr.avr.navigation = new TripRoute(activity.avr.avr.avrId);
                if (activity.avr.avr.navigation.updateFromJson(obj)) {
                    OctopusWriter writer = new OctopusWriter(activity.appContext);
                    writer.saveNavigation(activity.avr.avr.navigation, false);
                } else
                    activity.avr.avr.navigation = null;
            }
            // The server clock is compared with the device clock; see syncServerTime.
            if (obj.has("time"))
                syncServerTime(obj.getString("time"));
            // CQ acknowledges the queued traffic-clear entries sent with the request.
            if (obj.has("CQ"))
                clearTrafficQueue();
            if (obj.has("loc_address")) {
                String addr = obj.getString("loc_address");
                // An empty value or -1 clears the address. A missing key keeps the previous
                // address.
                if (addr.equals("") || addr.equals("-1"))
                    locationAddress = "";
                else
                    locationAddress = obj.getString("loc_address");
            }
            // ap_add holds an array whose items are parsed from their string form. Each item with
            // both id and a updates the stored address of that added point; items missing either
            // key are skipped.
            if (obj.has("ap_add")) {
                JSONArray json = new JSONArray(obj.getString("ap_add"));
                for (int i = 0; i < json.length(); i++) {
                    JSONObject objAdd = new JSONObject(json.getString(i));
                    if (objAdd.has("id") && objAdd.has("a")) {
                        AvrLocation.updateAddress(activity.appContext, objAdd.getString("id"), objAdd.getString("a"));
                    }
                }
                result = true;
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Wires the four step rows. A tap does something only when workState equals that row's step.
     * It may show the stale-GPS dialog and otherwise opens the row's accept and reject buttons.
     * Accept writes the step's time and location, advances workState by one, sends a navigation
     * request and redraws. Reject only hides the buttons and the message.
     */
    private void setupStatusButtons() {
        outTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activity.workState == 0) {
                    new Telemetry(activity.appContext, 71, activity.avr.avr.avrId, null, true);
                    // When the interval has passed, a dialog offers a refresh. Refreshing does not
                    // open the buttons: the receiver reports the new fix, and the user taps the
                    // row again, which repeats this check. Ignoring shows a warning, logs the
                    // choice and opens the buttons, and adds a suspect entry when updLocWarnPunish
                    // is 1.
                    if (locationThrottle.isIntervalElapsed(activity.appSettings.updLocWarnThreshold)) {
                        new MessageLog(activity.appContext, "ROUTES: GPS data is outdated ACTION is TripTo on AVR " + activity.avr.avr.avrId, 7);
                        messageDialog = new MessageDialog(activity, outdatedGpsMessage, true, 1) {
                            @Override
                            public void onPositive() {
                                new Telemetry(activity.appContext, 761, activity.avr.avr.avrId, null, true);
                                // The receiver is registered before the service starts so the
                                // success broadcast has a listener.
                                registerFcmReceiver();
                                showMessage("Подождите, обновляем GPS данные...", TextScaler.getDefaultTextColor(activity.appContext), View.VISIBLE, View.VISIBLE);
                                Intent i = new Intent(activity.appContext, kot_Service_LocationUpdate.class);
                                activity.appContext.startService(i);
                                new MessageLog(activity.appContext, "ROUTES: Manual GPS update REQUESTED! ACTION is TripTo on AVR " + activity.avr.avr.avrId, 7);
                            }

                            @Override
                            public void onNegative() {
                                super.onNegative();
                                new Telemetry(activity.appContext, 760, activity.avr.avr.avrId, null, true);
                                showMessage("Возможно, используются устаревшие данные GPS!", TextScaler.getDefaultTextColor(activity.appContext), View.VISIBLE, View.GONE);
                                if (activity.appSettings.updLocWarnPunish == 1)
                                    new MessageLog(activity.appContext, "SUSPECT: Using outdated GPS Location date", 2);
                                new MessageLog(activity.appContext, "ROUTES: User REJECTED Manual GPS update! ACTION is TripTo on AVR " + activity.avr.avr.avrId, 7);
                                tripToControls.setVisibility(View.VISIBLE);
                            }
                        };
                        messageDialog.positiveText = "Обновить";
                        messageDialog.negativeText = "Игнорировать";
                        messageDialog.iconRes = R.drawable.ic_location_on_black_24dp;
                        messageDialog.iconTint = activity.appContext.getResources().getColor(R.color.colorRedLight);
                        messageDialog.show();
                    } else
                        tripToControls.setVisibility(View.VISIBLE);
                }
            }
        });
        // Reject hides the buttons and clears any stale-GPS message left from the dialog.
        tripToRejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activity.workState == 0) {
                    new Telemetry(activity.appContext, 710, activity.avr.avr.avrId, null, true);
                    tripToControls.setVisibility(View.GONE);
                    showMessage("", TextScaler.getDefaultTextColor(activity.appContext), View.GONE, View.GONE);
                }
            }
        });
        tripToAcceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activity.workState == 0) {
                    new Telemetry(activity.appContext, 711, activity.avr.avr.avrId, null, true);
                    lockOrientation(true);
                    tripToControls.setVisibility(View.GONE);
                    // The time is shown and stored before the state change, so refreshTrafficViews
                    // below finds a non-empty departure field and settles on step 1.
                    long deptime = AppState.getTimestampFor(activity.appContext, activity.avr.avr.avrId, "AVR_TRIPTO");
                    outTimeView.setText(AppState.formatTimestamp(deptime, false));
                    activity.avr.state.tripToTime = deptime;
                    // The home location replaces the departure location only when one is stored
                    // and checkDayChanged() returns true. Otherwise currentLocation is used.
                    if (!activity.settingsStore.homeLocation.equals("")) {
                        if (activity.settingsStore.checkDayChanged()) {
                            activity.avr.state.tripToLocation = activity.settingsStore.homeLocation;
                            activity.avr.state.dayFirst = 1;
                            new CustomToast(activity, "Установлена Ваша домашняя локация", "").showInfo(true);
                            new Telemetry(activity.appContext, 78, activity.avr.avr.avrId, null, true);
                        } else activity.avr.state.tripToLocation = AppState.currentLocation;
                    } else activity.avr.state.tripToLocation = AppState.currentLocation;
                    // workState becomes 1 before loadNavigation, so the request reports step 1 and
                    // includes the points and the n_ta marker.
                    activity.avr.transferTripControl();
                    activity.workState = 1;
                    loadNavigation(false);
                    arrivalTimeView.setHint("Приехали");
                    refreshTrafficViews();
                    lockOrientation(false);
                    // The continuous location service runs for this record from departure until
                    // arrival, where it is stopped.
                    new com.syvidor.kotzulla.octopus.kot_Services.LocationServiceController(activity.appContext).startServiceNormal(activity.avr.avr.avrId);
                }
            }
        });
        arrivalTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activity.workState == 1) {
                    new Telemetry(activity.appContext, 72, activity.avr.avr.avrId, null, true);
                    if (locationThrottle.isIntervalElapsed(activity.appSettings.updLocWarnThreshold)) {
                        new MessageLog(activity.appContext, "ROUTES: GPS data is outdated ACTION is Arrival on AVR " + activity.avr.avr.avrId, 7);
                        messageDialog = new MessageDialog(activity, outdatedGpsMessage, true, 1) {
                            @Override
                            public void onPositive() {
                                new Telemetry(activity.appContext, 761, activity.avr.avr.avrId, null, true);
                                registerFcmReceiver();
                                showMessage("Подождите, обновляем GPS данные...", TextScaler.getDefaultTextColor(activity.appContext), View.VISIBLE, View.VISIBLE);
                                Intent i = new Intent(activity.appContext, kot_Service_LocationUpdate.class);
                                activity.appContext.startService(i);
                                new MessageLog(activity.appContext, "ROUTES: Manual GPS update REQUESTED! ACTION is Arrival on AVR " + activity.avr.avr.avrId, 7);
                            }

                            @Override
                            public void onNegative() {
                                super.onNegative();
                                new Telemetry(activity.appContext, 760, activity.avr.avr.avrId, null, true);
                                showMessage("Возможно, используются устаревшие данные GPS!", TextScaler.getDefaultTextColor(activity.appContext), View.VISIBLE, View.GONE);
                                if (activity.appSettings.updLocWarnPunish == 1)
                                    new MessageLog(activity.appContext, "SUSPECT: Using outdated GPS Location date", 2);
                                new MessageLog(activity.appContext, "ROUTES: User REJECTED Manual GPS update! ACTION is Arrival on AVR " + activity.avr.avr.avrId, 7);
                                arriveControls.setVisibility(View.VISIBLE);
                            }
                        };
                        messageDialog.positiveText = "Обновить";
                        messageDialog.negativeText = "Игнорировать";
                        messageDialog.iconRes = R.drawable.ic_location_on_black_24dp;
                        messageDialog.iconTint = activity.appContext.getResources().getColor(R.color.colorRedLight);
                        messageDialog.show();
                    } else
                        arriveControls.setVisibility(View.VISIBLE);
                }
            }
        });
        arrivalAcceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activity.workState == 1) {
                    new Telemetry(activity.appContext, 721, activity.avr.avr.avrId, null, true);
                    lockOrientation(true);
                    SessionGuard.touch(activity.appContext);
                    arriveControls.setVisibility(View.GONE);
                    long arrTime = AppState.getTimestampFor(activity.appContext, activity.avr.avr.avrId, "AVR_ARRIVAL");
                    arrivalTimeView.setText(AppState.formatTimestamp(arrTime, false));
                    // logTripTime only flags an out-of-order time and the step is saved anyway.
                    // For example, departure 2000 and arrival 1500 log an entry and block elapsed
                    // time in TimeChecker.
                    logTripTime(arrTime, activity.avr.state.tripToTime, "Arrive");
                    activity.avr.state.arriveTime = arrTime;
                    activity.avr.state.arriveLocation = AppState.currentLocation;
                    // clearTripControl undoes the transferTripControl from departure before the
                    // state becomes 2.
                    activity.avr.clearTripControl();
                    activity.workState = 2;
                    loadNavigation(false);
                    startTimeView.setHint("Работаем");
                    refreshTrafficViews();
                    lockOrientation(false);
                    // Stops the continuous location service that departure started for this
                    // record.
                    new com.syvidor.kotzulla.octopus.kot_Services.LocationServiceController(activity.appContext).stopServiceNormal(activity.avr.avr.avrId);
                }
            }
        });
        arrivalRejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activity.workState == 1) {
                    new Telemetry(activity.appContext, 720, activity.avr.avr.avrId, null, true);
                    arriveControls.setVisibility(View.GONE);
                    showMessage("", TextScaler.getDefaultTextColor(activity.appContext), View.GONE, View.GONE);
                }
            }
        });
        startTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activity.workState == 2) {
                    new Telemetry(activity.appContext, 73, activity.avr.avr.avrId, null, true);
                    if (locationThrottle.isIntervalElapsed(activity.appSettings.updLocWarnThreshold)) {
                        new MessageLog(activity.appContext, "ROUTES: GPS data is outdated ACTION is Start on AVR " + activity.avr.avr.avrId, 7);
                        messageDialog = new MessageDialog(activity, outdatedGpsMessage, true, 1) {
                            @Override
                            public void onPositive() {
                                new Telemetry(activity.appContext, 761, activity.avr.avr.avrId, null, true);
                                registerFcmReceiver();
                                showMessage("Подождите, обновляем GPS данные...", TextScaler.getDefaultTextColor(activity.appContext), View.VISIBLE, View.VISIBLE);
                                Intent i = new Intent(activity.appContext, kot_Service_LocationUpdate.class);
                                activity.appContext.startService(i);
                                new MessageLog(activity.appContext, "ROUTES: Manual GPS update REQUESTED! ACTION is Start on AVR " + activity.avr.avr.avrId, 7);
                            }

                            @Override
                            public void onNegative() {
                                super.onNegative();
                                new Telemetry(activity.appContext, 760, activity.avr.avr.avrId, null, true);
                                showMessage("Возможно, используются устаревшие данные GPS!", TextScaler.getDefaultTextColor(activity.appContext), View.VISIBLE, View.GONE);
                                if (activity.appSettings.updLocWarnPunish == 1)
                                    new MessageLog(activity.appContext, "SUSPECT: Using outdated GPS Location date", 2);
                                new MessageLog(activity.appContext, "ROUTES: User REJECTED Manual GPS update! ACTION is Start on AVR " + activity.avr.avr.avrId, 7);
                                startControls.setVisibility(View.VISIBLE);
                            }
                        };
                        messageDialog.positiveText = "Обновить";
                        messageDialog.negativeText = "Игнорировать";
                        messageDialog.iconRes = R.drawable.ic_location_on_black_24dp;
                        messageDialog.iconTint = activity.appContext.getResources().getColor(R.color.colorRedLight);
                        messageDialog.show();
                    } else
                        startControls.setVisibility(View.VISIBLE);
                }
            }
        });
        startAcceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activity.workState == 2) {
                    new Telemetry(activity.appContext, 731, activity.avr.avr.avrId, null, true);
                    lockOrientation(true);
                    SessionGuard.touch(activity.appContext);
                    startControls.setVisibility(View.GONE);
                    long startTime = AppState.getTimestampFor(activity.appContext, activity.avr.avr.avrId, "AVR_START");
                    startTimeView.setText(AppState.formatTimestamp(startTime, false));
                    logTripTime(startTime, activity.avr.state.arriveTime, "Start");
                    activity.avr.state.startTime = startTime;
                    activity.avr.state.startLocation = AppState.currentLocation;
                    // onWorkStarted and updateAvrDone run after startTime and startLocation are
                    // stored, and before workState becomes 3.
                    activity.onWorkStarted();
                    activity.avr.updateAvrDone();
                    activity.workState = 3;
                    loadNavigation(false);
                    finishTimeView.setHint("Закончили");
                    refreshTrafficViews();
                    lockOrientation(false);
                }
            }
        });
        startRejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activity.workState == 2) {
                    new Telemetry(activity.appContext, 730, activity.avr.avr.avrId, null, true);
                    startControls.setVisibility(View.GONE);
                    showMessage("", TextScaler.getDefaultTextColor(activity.appContext), View.GONE, View.GONE);
                }
            }
        });
        finishTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activity.workState == 3) {
                    new Telemetry(activity.appContext, 74, activity.avr.avr.avrId, null, true);
                    // Unlike the other rows, finish does not open its buttons directly. Both the
                    // fresh-GPS path and ignoring the dialog go through finishAvr, which validates
                    // the record first.
                    if (locationThrottle.isIntervalElapsed(activity.appSettings.updLocWarnThreshold)) {
                        new MessageLog(activity.appContext, "ROUTES: GPS data is outdated ACTION is Finish on AVR " + activity.avr.avr.avrId, 7);
                        messageDialog = new MessageDialog(activity, outdatedGpsMessage, true, 1) {
                            @Override
                            public void onPositive() {
                                new Telemetry(activity.appContext, 761, activity.avr.avr.avrId, null, true);
                                registerFcmReceiver();
                                showMessage("Подождите, обновляем GPS данные...", TextScaler.getDefaultTextColor(activity.appContext), View.VISIBLE, View.VISIBLE);
                                Intent i = new Intent(activity.appContext, kot_Service_LocationUpdate.class);
                                activity.appContext.startService(i);
                                new MessageLog(activity.appContext, "ROUTES: Manual GPS update REQUESTED! ACTION is Finish on AVR " + activity.avr.avr.avrId, 7);
                            }

                            @Override
                            public void onNegative() {
                                super.onNegative();
                                new Telemetry(activity.appContext, 760, activity.avr.avr.avrId, null, true);
                                showMessage("Возможно, используются устаревшие данные GPS!", TextScaler.getDefaultTextColor(activity.appContext), View.VISIBLE, View.GONE);
                                if (activity.appSettings.updLocWarnPunish == 1)
                                    new MessageLog(activity.appContext, "SUSPECT: Using outdated GPS Location date", 2);
                                new MessageLog(activity.appContext, "ROUTES: User REJECTED Manual GPS update! ACTION is Finish on AVR " + activity.avr.avr.avrId, 7);
                                finishAvr();
                            }
                        };
                        messageDialog.positiveText = "Обновить";
                        messageDialog.negativeText = "Игнорировать";
                        messageDialog.iconRes = R.drawable.ic_location_on_black_24dp;
                        messageDialog.iconTint = activity.appContext.getResources().getColor(R.color.colorRedLight);
                        messageDialog.show();
                    } else
                        finishAvr();
                }
            }
        });
        finishRejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activity.workState == 3) {
                    new Telemetry(activity.appContext, 740, activity.avr.avr.avrId, null, true);
                    finishControls.setVisibility(View.GONE);
                    showMessage("", TextScaler.getDefaultTextColor(activity.appContext), View.GONE, View.GONE);
                }
            }
        });
        finishAcceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activity.workState == 3) {
                    new Telemetry(activity.appContext, 741, activity.avr.avr.avrId, null, true);
                    lockOrientation(true);
                    SessionGuard.touch(activity.appContext);
                    // Time and location are assigned before completeAvr is called. On failure they
                    // are reset, so refreshTrafficViews keeps state 3 and the step can be retried.
                    long finishTime = AppState.getTimestampFor(activity.appContext, activity.avr.avr.avrId, "AVR_FINISH");
                    activity.avr.state.finishTime = finishTime;
                    activity.avr.state.finishLocation = AppState.currentLocation;
                    // On success the finish time is shown, checked against startTime and the state
                    // becomes 4 before the request.
                    if (activity.avr.completeAvr()) {
                        finishControls.setVisibility(View.GONE);
                        finishTimeView.setText(AppState.formatTimestamp(finishTime, false));
                        logTripTime(finishTime, activity.avr.state.startTime, "Finish");
                        activity.workState = 4;
                        activity.avr.updateAvrDone();
                        loadNavigation(false);
                        lockOrientation(false);
                        // With piMode 1 and a record piCode of 1, the work-time description is
                        // copied and a report is opened in a browser before the activity closes.
                        if (activity.appSettings.piMode == 1) {
                            if (activity.avr.avr.piCode == 1) {
                                PiScreenshot report = new PiScreenshot(activity.appContext, activity.avr.avr.avrId);
                                report.getWorkTimes().copyDescription(activity.appContext);
                                report.openBrowserAuto(1);
                            }
                        }
                        // A successful finish closes the activity, so refreshTrafficViews is not
                        // run for step 4 here.
                        activity.finish();
                    } else {
                        activity.avr.state.finishTime = 0L;
                        activity.avr.state.finishLocation = "";
                        new CustomToast(activity, "Ошибка", "Не удалось определить локацию или время").showDanger(true);
                        new MessageLog(activity.appContext, "Error DB update on AVR finish", 1);
                        refreshTrafficViews();
                        lockOrientation(false);
                    }
                }
            }
        });
        addPointButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String descr = descrEdit.getText().toString();
                // A description must have at least 7 characters and contain a space. "my home" is
                // accepted, while "office" or "a b" get a hint. Accepted text creates an
                // AvrLocation, reloads the list, clears the field and forces a navigation request
                // through onDataChanged.
                if ("".equals(descr)) {
                    new CustomToast(activity, "Укажите описание", "").showInfo(true);
                    new Telemetry(activity.appContext, 750, activity.avr.avr.avrId, null, true);
                } else if (descr.length() >= 7 && descr.contains(" ")) {
                    new Telemetry(activity.appContext, 751, activity.avr.avr.avrId, descr, true);
                    hideKeyboard();
                    new AvrLocation(activity.appContext, activity.avr.avr.avrId, descr, 0);
                    addPointAdapter.refreshPoints();
                    descrEdit.setText("");
                    onDataChanged();
                } else {
                    new CustomToast(activity, "Не очень содержательное описание, поподробнее пожалуйста", "").showInfo(true);
                    new Telemetry(activity.appContext, 750, activity.avr.avr.avrId, descr, true);
                }
            }
        });
    }

    /**
     * Read-only applies when the record is completed, the session guard is locked or the activity
     * is view-only. The four time rows lose their tap handlers, the result group is hidden, every
     * icon turns gray and point entry disappears.
     */
    private void applyReadOnly() {
        if (activity.avr.state.completed == 1 || new SessionGuard(activity.appContext).locked || activity.viewOnly) {
            addPointAdapter.readOnly = true;
            outTimeView.setOnClickListener(null);
            arrivalTimeView.setOnClickListener(null);
            startTimeView.setOnClickListener(null);
            finishTimeView.setOnClickListener(null);
            // showAllGroups decides whether all four step rows stay visible for reading or all
            // disappear.
            if (activity.showAllGroups) {
                tripToGroup.setVisibility(View.VISIBLE);
                arriveGroup.setVisibility(View.VISIBLE);
                startGroup.setVisibility(View.VISIBLE);
                finishGroup.setVisibility(View.VISIBLE);
            } else {
                tripToGroup.setVisibility(View.GONE);
                arriveGroup.setVisibility(View.GONE);
                startGroup.setVisibility(View.GONE);
                finishGroup.setVisibility(View.GONE);
            }
            completeStatusGroup.setVisibility(View.GONE);
            tripIcon.setColorFilter(Color.GRAY);
            gpsIcon.setColorFilter(Color.GRAY);
            travelTotalIcon2.setColorFilter(Color.GRAY);
            outTimeIcon.setColorFilter(Color.GRAY);
            arrivalTimeIcon.setColorFilter(Color.GRAY);
            startTimeIcon.setColorFilter(Color.GRAY);
            finishTimeIcon.setColorFilter(Color.GRAY);
            travelTotalIcon.setColorFilter(Color.GRAY);
            workTotalIcon.setColorFilter(Color.GRAY);
            descrEdit.setVisibility(View.GONE);
            addPointButton.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the status line's text, colour and visibility together with the progress bar. Callers
     * pass GONE, GONE to clear it, and VISIBLE, VISIBLE while waiting for a GPS fix.
     */
    private void showMessage(String text, int color, int textVisibility, int progressVisibility) {
        messageText.setTextColor(color);
        messageText.setText(text);
        messageText.setVisibility(textVisibility);
        progressBar.setVisibility(progressVisibility);
    }

    /**
     * receiverRegistered makes repeated calls register at most once. If registering throws, the
     * flag stays false and the next call tries again.
     */
    private void registerFcmReceiver() {
        if (!receiverRegistered) {
            try {
                LocalBroadcastManager.getInstance(activity.appContext).registerReceiver(fcmReceiver, new IntentFilter("FCM"));
                receiverRegistered = true;
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Sends a widget update broadcast first. When credentials exist and the network is connected,
     * it posts the state to the navigation endpoint through the shared Volley queue; otherwise it
     * only turns the route block red. force is passed only by onDataChanged and makes the request
     * carry points and route gaps in any step.
     */
    private void loadNavigation(final boolean force) {
        new BroadcastSender(activity.appContext).sendWidgetAction("update");
        NetworkState connection = new NetworkState(activity.appContext);
        if (!connection.isCredentialsMissing() && connection.isConnected()) {
            AppState.shouldRefresh();
            // The orientation lock is released by the error listener, by a failed parse or an empty
            // payload, by the direct parse path, or by NavigationTask.onPostExecute when parseMode
            // is 5.
            lockOrientation(true);
            StringRequest request = new StringRequest(Request.Method.POST, AppState.withPrefix("L29jdG9wdXMvYW5kcm9pZC9yZXF1ZXN0L25hdmlnYXRpb240LnBocA=="),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            ServerResponse serverResponse = new ServerResponse(activity.appContext);
                            // A response that ServerResponse cannot parse, or a Volley error,
                            // turns the block red. A parsed response turns it white and shows any
                            // server message as a toast before the data is handled.
                            if (serverResponse.parseResponse(response)) {
                                setInputBackground(false);
                                if (!serverResponse.msg.equals(""))
                                    new CustomToast(activity, "A\u0412\u0420", serverResponse.msg).showInfo(true);
                                if (!serverResponse.data.equals("")) {
                                    // With parseMode 5 the payload is parsed by a background
                                    // AsyncTask; any other value parses it here on the main
                                    // thread.
                                    if (AppState.parseMode == 5) {
                                        new NavigationTask(serverResponse.data).execute();
                                    } else {
                                        boolean added = parseNavigationData(serverResponse.data);
                                        // Views are only updated while the activity is resumed.
                                        // The parsed data is stored either way.
                                        if (activity.resumed) {
                                            updateRoutesInfo(added);
                                            // The map is reloaded only when it is on screen or
                                            // automap is "1". Otherwise pageLoaded is reset, so
                                            // the next map tap fetches a page with the new state.
                                            if (mapWebView.getVisibility() != View.VISIBLE && !activity.appSettings.automap.equals("1"))
                                                pageLoaded = false;
                                            else
                                                loadMap(AppState.withPrefix("L29jdG9wdXMvYW5kcm9pZC9yZXF1ZXN0L3RyYWZmaWNtYXAucGhw"), true);
                                            if (added)
                                                addPointAdapter.notifyDataSetChanged();
                                        }
                                        lockOrientation(false);
                                    }
                                } else
                                    lockOrientation(false);
                            } else {
                                setInputBackground(true);
                                lockOrientation(false);
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            setInputBackground(true);
                            lockOrientation(false);
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    // Volley calls this when it sends the request, so workState and the record are
                    // read at send time. All values go into one JSON object, compressed with
                    // TextCodec under the data key. If building fails, only the base action
                    // parameters are sent.
                    Map<String, String> params = new OctopusRequest(activity.appContext).buildActionParams("trafficv4");
                    JSONObject object = new JSONObject();
                    try {
                        object.put("loc", AppState.currentLocation);
                        object.put("avr_state", String.valueOf(activity.workState));
                        object.put("avr_id", activity.avr.avr.avrId);
                        int state = activity.workState;
                        // Step 0 sends only location, step and id. From step 1 on, all times,
                        // locations and device state are added. Points and route-gap markers are
                        // added only in steps 1 and 2, or in any step when force is true; for
                        // example, a point added in step 3 still sends ap.
                        if (state > 0) {
                            if (state == 1 || state == 2 || force) {
                                if (activity.avr.state.addedLocations.size() > 0) {
                                    String points = additionalPointsJson(false);
                                    if (!"".equals(points))
                                        object.put("ap", points);
                                }
                                TripRoute route = activity.avr.avr.navigation;
                                // n_ta, and n_aa in step 2, are sent with empty values whenever
                                // the departure or arrival address is still unknown.
                                if (route == null || "".equals(route.tripToAddress))
                                    object.put("n_ta", "");
                                if (activity.workState == 2) {
                                    TripRoute arrivalRoute = activity.avr.avr.navigation;
                                    if (arrivalRoute == null || "".equals(arrivalRoute.arriveAddress))
                                        object.put("n_aa", "");
                                }
                                if (force)
                                    object.put("force", "");
                            }
                            object.put("avr_data", "1");
                            object.put("dt", String.valueOf(activity.avr.state.tripToTime));
                            object.put("da", String.valueOf(activity.avr.state.arriveTime));
                            object.put("ds", String.valueOf(activity.avr.state.startTime));
                            object.put("df", String.valueOf(activity.avr.state.finishTime));
                            object.put("lt", activity.avr.state.tripToLocation);
                            object.put("la", activity.avr.state.arriveLocation);
                            object.put("ls", activity.avr.state.startLocation);
                            object.put("lf", activity.avr.state.finishLocation);
                            OctopusRepository repository = new OctopusRepository(activity.appContext);
                            object.put("cur_stat", "1");
                            object.put("last_upd", String.valueOf(activity.settingsStore.lastUpdate));
                            object.put("device_hash", activity.settingsStore.deviceHash);
                            // The repository supplies device-wide data: the record under trip
                            // control, the ids of ready records as a JSON array and one incomplete
                            // record id.
                            object.put("avr_run", repository.getTripControl().avrId);
                            object.put("avr_started", repository.getReadyAvrIdsJson().toString());
                            object.put("avr_started2", repository.getSingleIncompleteAvrId());
                            object.put("batt", new BatteryReader(activity.appContext).getBatteryPercent());
                            object.put("gohome", !activity.settingsStore.loadGoHome() ? "0" : "1");
                            // Queued traffic-clear texts ride along with the request.
                            // hasTrafficQueue is set only when some were sent, so a CQ reply
                            // deletes only what went out.
                            JSONArray queue = repository.getOpQueueTexts("avrtrafficClear");
                            if (queue.length() > 0) {
                                try {
                                    object.put("avrtrafficqueueclear", queue.toString());
                                    hasTrafficQueue = true;
                                } catch (Exception ignored) {
                                }
                            }
                        }
                        params.put("data", new TextCodec().compress(object.toString()));
                    } catch (Exception ignored) {
                    }
                    return params;
                }
            };
            VolleyQueue.getInstance(activity.appContext).getRequestQueue().add(request);
            return;
        }
        // Reached only when credentials are missing or there is no connection.
        setInputBackground(true);
    }

    /**
     * Opens the finish buttons only after validateFinish passes. When cccFlag is 1, the user must
     * first confirm the completion text in a dialog. A positive answer is kept in finishConfirmed
     * for the rest of the fragment's life, so later finish taps skip the dialog.
     */
    private void finishAvr() {
        if (validateFinish())
            if (activity.appSettings.cccFlag == 1 && !finishConfirmed) {
                MessageDialog messageDialog = new MessageDialog(activity, "<h4><font color='#708090'>Код завершения АВР:</font></h4>" +
                        "<h3><font color='#34c6eb'>" + activity.avr.state.completeText + "</font></h3>" +
                        "<br><p>Вы уверены, что верно указали код?</p>", true, 1) {
                    @Override
                    public void onPositive() {
                        finishConfirmed = true;
                        new Telemetry(activity.appContext, 765, activity.avr.avr.avrId, null, true);
                        finishControls.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onNegative() {
                        super.onNegative();
                        new Telemetry(activity.appContext, 766, activity.avr.avr.avrId, null, true);
                    }
                };
                messageDialog.positiveText = "Да, я уверен";
                messageDialog.negativeText = "Не очень";
                messageDialog.iconRes = R.drawable.ic_warning_black_24dp;
                messageDialog.iconTint = activity.appContext.getResources().getColor(R.color.colorOrange);
                messageDialog.show();
            } else
                finishControls.setVisibility(View.VISIBLE);
        else {
            // Only telemetry here: each false return from validateFinish has already shown a
            // toast.
            new Telemetry(activity.appContext, 79, activity.avr.avr.avrId, null, true);
        }
    }

    /**
     * The flag is cleared first so onReceive ignores anything still queued. This method also hides
     * the progress bar and is called from onStop whether or not the receiver is registered.
     */
    private void unregisterFcmReceiver() {
        try {
            receiverRegistered = false;
            progressBar.setVisibility(View.GONE);
            LocalBroadcastManager.getInstance(activity.appContext).unregisterReceiver(fcmReceiver);
        } catch (Exception ignored) {
        }
    }

    /**
     * Compares a step time with the previous step's time, and only an earlier step time is acted
     * on: it writes a level-2 log entry with the step name and record id and calls
     * setElapsedBlocked(true). Equal times pass. Example: start 5000 after arrival 6000 triggers
     * it.
     */
    private void logTripTime(long stepTime, long previousTime, String action) {
        if (stepTime < previousTime) {
            new MessageLog(activity.appContext, Base64Util.decodeBase64(getString(R.string.wttt)) + "(" + action + ";AVR: " + activity.avr.avr.avrId + ")", 2);
            TimeChecker checker = new TimeChecker(activity.appContext);
            checker.setElapsedBlocked(true);
        }
    }

    /**
     * Resyncs the boot-time reference when device and server timestamps differ by more than 3000
     * in either direction. With now at 10000, a server value of 14500 differs by 4500 and triggers
     * a sync, while 12000 does not. A non-numeric value throws and is ignored.
     */
    private void syncServerTime(String serverTime) {
        try {
            long now = AppState.getCurrentTimestamp(activity.appContext);
            long server = Long.parseLong(serverTime);
            if (Math.abs(now - server) > 3000L) {
                TimeChecker checker = new TimeChecker(activity.appContext);
                checker.syncBootTime(server);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * A rejected ticket skips every check. When lite is 1.0f, only the completion result is
     * required.
     */
    private boolean validateFinish() {
        List<String> messages = new ArrayList<>();
        // A non-zero rejected value finishes with no checks at all, before the lite rule applies.
        if (activity.avr.avr.rejected != 0L)
            return true;
        if (AppState.lite == 1.0f) {
            if (!activity.avr.state.completeCode.equals("")) {
                return true;
            } else {
                new CustomToast(activity, "Ошибка завершения АВР:", "Укажите Результат работы").showDanger(true);
                return false;
            }
        }
        // Field problems set hasErrors, while missing serials and a pending checklist are only
        // added to messages. With any field problem, every message appears in one toast. With only
        // serial or checklist problems, the user is sent to the matching place instead.
        boolean hasErrors = false;
        if (activity.avr.state.workDesc.equals("")) {
            messages.add("Заполните Описание работ");
            hasErrors = true;
        }
        if (isHashtagRequired()) {
            messages.add("Добавьте #Хэштеги");
            hasErrors = true;
        }
        if (activity.avr.state.completeCode.equals("")) {
            messages.add("Укажите Результат работы");
            hasErrors = true;
        }
        if (activity.avr.state.causeCodes.size() <= 0) {
            messages.add("Укажите Неисправности");
            hasErrors = true;
        }
        if (activity.avr.state.workTypes.size() <= 0) {
            messages.add("Укажите Типы работ");
            hasErrors = true;
        }
        if (isSparePartRequired()) {
            messages.add("Укажите замененную запчасть");
            hasErrors = true;
        }
        if (isTransferDateRequired()) {
            messages.add("Укажите дату переноса");
            hasErrors = true;
        }
        // Serials are read from the database, and the checklist is checked through a new
        // repository.
        boolean serialsFilled = hasSerialsFilled(true);
        boolean checklist = new OctopusRepository(activity).hasChecklistPending(activity.avr.state.avrId);
        if (!serialsFilled)
            messages.add("Не заполнены серийные номера оприходованных запчастей");
        if (checklist)
            messages.add("Не заполнен ЧЕКЛИСТ");
        if (messages.size() > 0) {
            if (hasErrors) {
                // The messages are joined with newlines, with no leading or trailing separator.
                StringBuilder errors = new StringBuilder();
                boolean first = true;
                for (String message : messages)
                    if (first) {
                        errors.append(message);
                        first = false;
                    } else {
                        errors.append("\n");
                        errors.append(message);
                    }
                new CustomToast(activity, "Ошибка завершения АВР:", errors.toString()).showDanger(true);
                return false;
            } else {
                // Missing serials take precedence over the checklist, which is reported only after
                // the serials are filled.
                if (!serialsFilled) {
                    new CustomToast(activity, "Ошибка завершения АВР:", "Не заполнены серийные номера оприходованных запчастей").showDanger(true);
                    activity.reloadSpareIncome(2, true);
                    return false;
                }
                if (checklist) {
                    new CustomToast(activity, "Ошибка завершения АВР:", "Не заполнен ЧЕКЛИСТ").showDanger(true);
                    activity.selectPage(3);
                    return false;
                }
            }
        }
        // Reached only when messages is empty, because every non-empty case above returns false.
        // The spare check's codes 1 to 3 each map to their own toast.
        int spareState = checkSpareParts();
        if (spareState == 1) {
            new CustomToast(activity, "Ошибка завершения АВР:", "Имеются неоприходованные списанные запчасти").showDanger(true);
            return false;
        }
        if (spareState == 2) {
            new CustomToast(activity, "Ошибка завершения АВР:", "Кол-во оприходованных запчастей не совпадает с кол-вом списанных запчастей").showDanger(true);
            return false;
        }
        if (spareState == 3) {
            new CustomToast(activity, "Ошибка завершения АВР:", "Не заполнены серийные номера оприходованных запчастей").showDanger(true);
            activity.reloadSpareIncome(2, true);
            return false;
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets finishOnLeave on the host activity on every resume.
        activity.finishOnLeave = true;
    }

    @Override
    public void onStop() {
        // Dismisses any open dialog, so its buttons cannot fire on a stopped screen, and
        // unregisters the receiver.
        super.onStop();
        if (messageDialog != null)
            messageDialog.dismissDialog();
        unregisterFcmReceiver();
    }

    /**
     * Binds the step rows and hides every group, control, summary label and accept or reject
     * button, so refreshTrafficViews decides what shows. It then fills the address and scales
     * text; applyTextScale at the end needs every label bound above.
     */
    public void bindTrafficViews() {
        outTimeView = rootView.findViewById(R.id.tvDetails_Traffic_OutTime);
        outLocationView = rootView.findViewById(R.id.tvDetails_Traffic_Out_Location);
        arrivalTimeView = rootView.findViewById(R.id.tvDetails_Traffic_Arrival_Time);
        arrivalLocationView = rootView.findViewById(R.id.tvDetails_Traffic_Arrival_Location);
        startTimeView = rootView.findViewById(R.id.tvDetails_Traffic_Start_Time);
        startLocationView = rootView.findViewById(R.id.tvDetails_Traffic_Start_Location);
        finishTimeView = rootView.findViewById(R.id.tvDetails_Traffic_Finish_Time);
        finishLocationView = rootView.findViewById(R.id.tvDetails_Traffic_Finish_Location);
        travelTimeView = rootView.findViewById(R.id.tvDetails_Traffic_TravelTime);
        workTimeView = rootView.findViewById(R.id.tvDetails_Traffic_WorkTime);
        addressView = rootView.findViewById(R.id.tvDetails_Traffic_Address);
        travelLabel = rootView.findViewById(R.id.textView6);
        workLabel = rootView.findViewById(R.id.textView7);
        finishLabel = rootView.findViewById(R.id.textView8);
        navFullName = rootView.findViewById(R.id.nav_fullname);
        addPointsLabel = rootView.findViewById(R.id.textView28);
        messageText = rootView.findViewById(R.id.textView66);
        addressLabel = rootView.findViewById(R.id.textView18);
        label6 = rootView.findViewById(R.id.textView20);
        descrEdit = rootView.findViewById(R.id.etDetails_Traffic_Add_descr);

        completeStatusGroup = rootView.findViewById(R.id.complete_status_group);
        tripToGroup = rootView.findViewById(R.id.tripTo_group);
        arriveGroup = rootView.findViewById(R.id.arrive_group);
        startGroup = rootView.findViewById(R.id.start_group);
        finishGroup = rootView.findViewById(R.id.finish_group);
        tripToControls = rootView.findViewById(R.id.tripTo_controls_group);
        arriveControls = rootView.findViewById(R.id.arrive_controls_group);
        startControls = rootView.findViewById(R.id.start_controls_group);
        finishControls = rootView.findViewById(R.id.finish_controls_group);
        totalTravelTimeGroup = rootView.findViewById(R.id.total_traveltime_group);
        totalWorkTimeGroup = rootView.findViewById(R.id.total_worktime_group);

        totalTravelTimeGroup.setVisibility(View.GONE);
        totalWorkTimeGroup.setVisibility(View.GONE);
        tripToGroup.setVisibility(View.GONE);
        arriveGroup.setVisibility(View.GONE);
        startGroup.setVisibility(View.GONE);
        finishGroup.setVisibility(View.GONE);
        tripToControls.setVisibility(View.GONE);
        arriveControls.setVisibility(View.GONE);
        startControls.setVisibility(View.GONE);
        finishControls.setVisibility(View.GONE);

        progressBar = rootView.findViewById(R.id.progressBar6);
        travelTotalIcon2 = rootView.findViewById(R.id.imDetails_Travel_TotalTime2);
        tripToRejectButton = rootView.findViewById(R.id.ibDetails_Traffic_TripTo_Reject);
        tripToAcceptButton = rootView.findViewById(R.id.ibDetails_Traffic_TripTo_Accept);
        arrivalRejectButton = rootView.findViewById(R.id.ibDetails_Traffic_Arrival_Reject);
        arrivalAcceptButton = rootView.findViewById(R.id.ibDetails_Traffic_Arrival_Accept);
        startRejectButton = rootView.findViewById(R.id.ibDetails_Traffic_Start_Reject);
        startAcceptButton = rootView.findViewById(R.id.ibDetails_Traffic_Start_Accept);
        finishRejectButton = rootView.findViewById(R.id.ibDetails_Traffic_Finish_Reject);
        finishAcceptButton = rootView.findViewById(R.id.ibDetails_Traffic_Finish_Accept);
        addPointButton = rootView.findViewById(R.id.ibDetails_Traffic_Add_Point);

        tripIcon = rootView.findViewById(R.id.imageView2);
        gpsIcon = rootView.findViewById(R.id.imageView24);

        tripToRejectButton.setVisibility(View.GONE);
        tripToAcceptButton.setVisibility(View.GONE);
        arrivalRejectButton.setVisibility(View.GONE);
        arrivalAcceptButton.setVisibility(View.GONE);
        startRejectButton.setVisibility(View.GONE);
        startAcceptButton.setVisibility(View.GONE);
        finishRejectButton.setVisibility(View.GONE);
        finishAcceptButton.setVisibility(View.GONE);

        // The accept and reject buttons sit inside their *_controls_group, which alone hides and
        // shows them (hiding the buttons themselves here left them hidden for good).
        travelLabel.setVisibility(View.GONE);
        workLabel.setVisibility(View.GONE);
        finishLabel.setVisibility(View.GONE);
        navFullName.setVisibility(View.GONE);

        // The long press copies this text, and the provider map buttons search for the same
        // devAddr.
        addressView.setText(activity.avr.avr.devAddr);

        outTimeIcon = rootView.findViewById(R.id.imDetails_Traffic_OutTime);
        arrivalTimeIcon = rootView.findViewById(R.id.imDetails_Traffic_Arrival_Time);
        startTimeIcon = rootView.findViewById(R.id.imDetails_Traffic_Start_Time);
        finishTimeIcon = rootView.findViewById(R.id.imDetails_Traffic_Finish_Time);
        travelTotalIcon = rootView.findViewById(R.id.imDetails_Travel_TotalTime);
        workTotalIcon = rootView.findViewById(R.id.imDetails_Work_TotalTime);

        applyTextScale();
    }

    public void hideInputs() {
        inputInclude.setVisibility(View.GONE);
        yaButtonGroup.setVisibility(View.GONE);
    }

    /**
     * Derives workState from the time fields rather than from a stored number. The first empty
     * field among departure, arrival, start and finish sets the state to 0, 1, 2 or 3 and shows
     * rows up to it, with its icon red. A field is written only when its time is non-zero, so a
     * time reset to 0 leaves the existing text.
     */
    public void refreshTrafficViews() {
        if (activity.avr.state.tripToTime != 0L)
            outTimeView.setText(AppState.formatTimestamp(activity.avr.state.tripToTime, false));
        if (activity.avr.state.arriveTime != 0L)
            arrivalTimeView.setText(AppState.formatTimestamp(activity.avr.state.arriveTime, false));
        outLocationView.setText(activity.avr.state.tripToLocation);
        arrivalLocationView.setText(activity.avr.state.arriveLocation);
        if (activity.avr.state.startTime != 0L)
            startTimeView.setText(AppState.formatTimestamp(activity.avr.state.startTime, false));
        if (activity.avr.state.finishTime != 0L)
            finishTimeView.setText(AppState.formatTimestamp(activity.avr.state.finishTime, false));
        startLocationView.setText(activity.avr.state.startLocation);
        finishLocationView.setText(activity.avr.state.finishLocation);

        // Point entry is hidden here and reopened only in the step-1 branch, so points can be
        // added only while travelling. applyReadOnly may hide it again.
        descrEdit.setVisibility(View.GONE);
        addPointButton.setVisibility(View.GONE);

        outTimeIcon.setColorFilter(Color.GRAY);
        arrivalTimeIcon.setColorFilter(Color.GRAY);
        startTimeIcon.setColorFilter(Color.GRAY);
        finishTimeIcon.setColorFilter(Color.GRAY);
        travelTotalIcon.setColorFilter(Color.GRAY);
        workTotalIcon.setColorFilter(Color.GRAY);
        if (outTimeView.getText().toString().equals("")) {
            activity.workState = 0;
            tripToGroup.setVisibility(View.VISIBLE);
            outTimeIcon.setColorFilter(Color.RED);
            arrivalTimeIcon.setColorFilter(Color.GRAY);
            startTimeIcon.setColorFilter(Color.GRAY);
            finishTimeIcon.setColorFilter(Color.GRAY);
        } else {
            if (arrivalTimeView.getText().toString().equals("")) {
                activity.workState = 1;
                tripToGroup.setVisibility(View.VISIBLE);
                arriveGroup.setVisibility(View.VISIBLE);
                arrivalTimeView.setHint("Приехали");
                outTimeIcon.setColorFilter(accentColor);
                arrivalTimeIcon.setColorFilter(Color.RED);
                startTimeIcon.setColorFilter(Color.GRAY);
                finishTimeIcon.setColorFilter(Color.GRAY);
                descrEdit.setVisibility(View.VISIBLE);
                addPointButton.setVisibility(View.VISIBLE);
            } else {
                if (startTimeView.getText().toString().equals("")) {
                    activity.workState = 2;
                    tripToGroup.setVisibility(View.VISIBLE);
                    arriveGroup.setVisibility(View.VISIBLE);
                    startGroup.setVisibility(View.VISIBLE);
                    startTimeView.setHint("Работаем");

                    outTimeIcon.setColorFilter(accentColor);
                    arrivalTimeIcon.setColorFilter(accentColor);
                    startTimeIcon.setColorFilter(Color.RED);
                    finishTimeIcon.setColorFilter(Color.GRAY);
                } else {
                    // When all four fields hold text, no branch assigns workState, so it keeps its
                    // earlier value, such as the 4 set by a successful finish.
                    if (finishTimeView.getText().toString().equals("")) {
                        activity.workState = 3;
                        tripToGroup.setVisibility(View.VISIBLE);
                        arriveGroup.setVisibility(View.VISIBLE);
                        startGroup.setVisibility(View.VISIBLE);
                        finishGroup.setVisibility(View.VISIBLE);
                        finishTimeView.setHint("Закончили");
                        outTimeIcon.setColorFilter(accentColor);
                        arrivalTimeIcon.setColorFilter(accentColor);
                        startTimeIcon.setColorFilter(accentColor);
                        finishTimeIcon.setColorFilter(Color.RED);
                        // The result choice is shown only in step 3 and only when lite is 1.0f,
                        // the only case where its icon is used.
                        if (AppState.lite == 1.0f) {
                            completeStatusGroup.setVisibility(View.VISIBLE);
                            completeStatusIcon.setColorFilter(Color.RED);
                        }
                    }
                }
            }
        }
        // Travel time is arrival minus departure and is shown from step 2 on. For example,
        // departure 1000 and arrival 4600 pass 3600 to formatDuration.
        if (activity.workState > 1) {
            outTimeIcon.setColorFilter(accentColor);
            arrivalTimeIcon.setColorFilter(accentColor);
            travelTotalIcon.setColorFilter(accentColor);
            long totalTravelTime = activity.avr.state.arriveTime - activity.avr.state.tripToTime;
            travelTimeView.setText(AppState.formatDuration(totalTravelTime));
            totalTravelTimeGroup.setVisibility(View.VISIBLE);
        }
        // Work time is finish minus start and is shown only in state 4, which this method never
        // sets itself.
        if (activity.workState > 3) {
            startTimeIcon.setColorFilter(accentColor);
            finishTimeIcon.setColorFilter(accentColor);
            workTotalIcon.setColorFilter(accentColor);
            long totalWorkTime = activity.avr.state.finishTime - activity.avr.state.startTime;
            workTimeView.setText(AppState.formatDuration(totalWorkTime));
            totalWorkTimeGroup.setVisibility(View.VISIBLE);
        }
        // applyReadOnly runs last so it can override the visibility and colours set above.
        applyReadOnly();
    }

    // Shows the route block only when at least one route detail is known
    public void updateRoutesInfo(boolean forced) {
        boolean hasData = false;
        if (activity.avr.avr.navigation != null) {
            // Each route detail is empty when unknown and -1 when the server could not compute it.
            // -1 shows a failure text but still counts as data.
            if (!activity.avr.avr.navigation.tripToAddress.equals("")) {
                if (activity.avr.avr.navigation.tripToAddress.equals("-1"))
                    tripToAddressView.setText("Не удалось определить");
                else
                    tripToAddressView.setText(activity.avr.avr.navigation.tripToAddress);
                tripToAddressGroup.setVisibility(View.VISIBLE);
                hasData = true;
            } else {
                if (tripToAddressGroup.getVisibility() == View.VISIBLE)
                    tripToAddressGroup.setVisibility(View.GONE);
            }
            if (!activity.avr.avr.navigation.arriveAddress.equals("")) {
                if (activity.avr.avr.navigation.arriveAddress.equals("-1"))
                    arriveAddressView.setText("Не удалось определить");
                else
                    arriveAddressView.setText(activity.avr.avr.navigation.arriveAddress);
                arriveAddressGroup.setVisibility(View.VISIBLE);
                hasData = true;
            } else {
                if (arriveAddressGroup.getVisibility() == View.VISIBLE)
                    arriveAddressGroup.setVisibility(View.GONE);
            }
            // A non-empty address is also copied into the shared AppState.currentAddress.
            if (!locationAddress.equals("")) {
                AppState.currentAddress = locationAddress;
                currentAddressView.setText(AppState.currentAddress);
                currentAddressGroup.setVisibility(View.VISIBLE);
                hasData = true;
            } else {
                if (currentAddressGroup.getVisibility() == View.VISIBLE)
                    currentAddressGroup.setVisibility(View.GONE);
            }
            if (!activity.avr.avr.navigation.elapsedDistance.equals("")) {
                if (activity.avr.avr.navigation.elapsedDistance.equals("-1"))
                    elapsedDistanceView.setText("Не удалось посчитать");
                else
                    elapsedDistanceView.setText(activity.avr.avr.navigation.elapsedDistance + " km");
                elapsedDistanceGroup.setVisibility(View.VISIBLE);
                hasData = true;
            } else {
                if (elapsedDistanceGroup.getVisibility() == View.VISIBLE)
                    elapsedDistanceGroup.setVisibility(View.GONE);
            }
            // Total and estimated distances are shown only before arrival, while workState is
            // below 2.
            if (!activity.avr.avr.navigation.totalDistance.equals("") && activity.workState < 2) {
                if (activity.avr.avr.navigation.totalDistance.equals("-1"))
                    totalDistanceView.setText("Не удалось посчитать");
                else
                    totalDistanceView.setText(activity.avr.avr.navigation.totalDistance + " km");
                totalDistanceGroup.setVisibility(View.VISIBLE);
                hasData = true;
            } else {
                if (totalDistanceGroup.getVisibility() == View.VISIBLE)
                    totalDistanceGroup.setVisibility(View.GONE);
            }
            if (!activity.avr.avr.navigation.estimatedDistance.equals("") && activity.workState < 2) {
                if (activity.avr.avr.navigation.estimatedDistance.equals("-1"))
                    estimatedDistanceView.setText("Не удалось посчитать");
                else
                    estimatedDistanceView.setText(activity.avr.avr.navigation.estimatedDistance + " km");
                estimatedDistanceGroup.setVisibility(View.VISIBLE);
                hasData = true;
            } else {
                if (estimatedDistanceGroup.getVisibility() == View.VISIBLE)
                    estimatedDistanceGroup.setVisibility(View.GONE);
            }
            // The update-time row is shown only alongside some other detail. When that condition
            // fails, this method leaves the row's visibility unchanged.
            if (!activity.avr.avr.navigation.timeText.equals("") && hasData) {
                navUpdateView.setText(activity.avr.avr.navigation.timeText);
                navUpdateGroup.setVisibility(View.VISIBLE);
            }
        }
        // With no route, or no detail at all, the whole block is hidden.
        if (hasData)
            inputInclude.setVisibility(View.VISIBLE);
        else
            inputInclude.setVisibility(View.GONE);
    }

    /**
     * Without credentials or a connection it warns and leaves the WebView as it is. Server URLs
     * get the state headers and other URLs load plainly. Visibility is not changed here;
     * onPageFinished shows the map.
     */
    public void loadMap(String url, boolean lowTraffic) {
        NetworkState connection = new NetworkState(activity.appContext);
        if (connection.isCredentialsMissing() || !connection.isConnected()) {
            new CustomToast(activity, "Маршруты", "Невозможно загрузить карту из-за отстутсвия соединения с интернетом").showWarning(true);
            return;
        }
        if (isOwnServerUrl(url))
            mapWebView.loadUrl(url, buildMapHeaders());
        else
            mapWebView.loadUrl(url);
    }

    @Override
    public void onDataChanged() {
        loadNavigation(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        // The calls below must keep this order. setupCompleteStatus binds the radios that
        // applyTextScale scales inside bindTrafficViews. bindNavigationViews reads addressView
        // from bindTrafficViews. The adapter from setupAdditionalPoints must exist before
        // refreshTrafficViews reaches applyReadOnly.
        rootView = inflater.inflate(R.layout.tab_avr_traffic3, group, false);
        activity = (Activity_AVR_Details) getActivity();
        // Theme mode 0 selects the light accent and any other mode selects the dark accent.
        if (TextScaler.resolveThemeMode(activity.appContext, AppState.theme) == 0)
            accentColor = activity.appContext.getResources().getColor(R.color.colorAccent_light);
        else
            accentColor = activity.appContext.getResources().getColor(R.color.colorAccent_dark);
        locationThrottle = new LocationThrottle(activity.appContext);
        setupCompleteStatus();
        bindTrafficViews();
        bindNavigationViews();
        setupWebView();
        setupStatusButtons();
        setupAdditionalPoints();
        refreshTrafficViews();
        // goHome only shows a warning toast; nothing here blocks editing.
        if (activity.settingsStore.goHome)
            Toast.makeText(activity, "Нельзя изменять АВР пока вы ВОЗВРАЩАЕТЕСЬ!", Toast.LENGTH_LONG).show();
        // For unfinished records the receiver is registered up front, so a location broadcast can
        // trigger a navigation refresh.
        if (activity.workState < 4)
            registerFcmReceiver();
        // navigationRequested lives on the activity, so the first navigation request is sent once per
        // activity, not once per view creation.
        if (!activity.navigationRequested && activity.workState < 4) {
            activity.navigationRequested = true;
            loadNavigation(false);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // Parses the navigation payload off the UI thread
    @SuppressLint("StaticFieldLeak")
    protected class NavigationTask extends AsyncTask<Void, Void, Void> {
        /**
         * loaded is written on the background thread and read in onPostExecute; payload is the
         * still-compressed server data.
         */
        boolean loaded;
        String payload;

        public NavigationTask(String data) {
            loaded = false;
            payload = data;
        }

        @Override
        protected Void doInBackground(Void... aVoid) {
            // When point addresses were updated, activity.avr.state.addedLocations is replaced
            // with a fresh copy from the repository before onPostExecute notifies the adapter.
            loaded = parseNavigationData(payload);
            if (loaded)
                activity.avr.state.addedLocations = new OctopusRepository(activity).getAddLocations(activity.avr.state.avrId);
            return null;
        }

        /**
         * Releases the orientation lock taken in loadNavigation, then updates the views only while
         * the activity is resumed.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            lockOrientation(false);
            if (activity.resumed) {
                updateRoutesInfo(loaded);
                // Same map rule as the direct parse path: reload when the map is visible or
                // automap is "1"; otherwise reset pageLoaded for the next tap.
                if (mapWebView.getVisibility() == View.VISIBLE || activity.appSettings.automap.equals("1")) {
                    loadMap(AppState.withPrefix("L29jdG9wdXMvYW5kcm9pZC9yZXF1ZXN0L3RyYWZmaWNtYXAucGhw"), true);
                } else {
                    pageLoaded = false;
                }
                if (loaded)
                    addPointAdapter.notifyDataSetChanged();
            }
        }
    }
}
