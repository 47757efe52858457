/*
 * Lets the user send three kinds of client requests about the current AVR record to a server and
 * shows the status of each. The three kinds are need-to-go, no-access with a comment, and an issue
 * report with a comment and an optional photo. All state lives in one ClientRequest object created
 * in onCreateView. Click handlers stamp the request time and text into it, the send methods POST
 * its fields through a Volley queue, and an ok response is applied back to it before refreshView
 * redraws every section from it. Photos come from the camera app into a file whose path is kept in
 * the saved instance state.
 */
package com.syvidor.kotzulla.octopus.kot_UI.Fragments.avr;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.syvidor.kotzulla.octopus.R;
import com.syvidor.kotzulla.octopus.kot_Activities.Activity_AVR_Details;
import com.syvidor.kotzulla.octopus.kot_Activities.Activity_Support_Photoview;
import com.syvidor.kotzulla.octopus.kot_Classes.AppState;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.ClientRequest;
import com.syvidor.kotzulla.octopus.kot_Classes.helpers.ImageFileHelper;
import com.syvidor.kotzulla.octopus.kot_Classes.server.OctopusRequest;
import com.syvidor.kotzulla.octopus.kot_Classes.server.ServerResponse;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import app.auth.VolleyQueue;

import java.util.List;
import java.util.Map;

public class ClientRequestFragment extends Fragment {
    Activity_AVR_Details activity;
    View rootView;
    RequestQueue requestQueue;
    /**
     * Shared state for all three requests. Status 0 is treated as not yet sent, and a status of 2
     * or more hides the need-to-go and no-access buttons. refreshView moves a status 1 whose time
     * has run out to 2.
     */
    ClientRequest clientRequestState = null;
    private ProgressBar progressBar;
    private ImageButton needToGoButton;
    private ImageButton noAccessButton;
    private EditText noAccessComment;
    private EditText issueComment;
    private ImageButton issueButton;
    private ImageButton addPhotoButton;
    private ImageView needToGoIcon;
    private ImageView noAccessIcon;
    private ImageView issueIcon;
    private ImageView issuePhotoView;
    private TextView needToGoStatus;
    private TextView needToGoResponse;
    private TextView noAccessStatus;
    private TextView noAccessResponse;
    private TextView networkStatus;
    /**
     * Request codes that onActivityResult uses to tell a camera capture apart from a return from
     * the photo viewer.
     */
    private int capturePhotoRequestCode = 1889, viewPhotoRequestCode = 556;
    /**
     * Target file of the latest camera capture. It is saved and restored through the instance
     * state, so the capture result can still be matched to its file if the fragment is recreated.
     */
    private String photoFilePath;

    /**
     * Posts the issue fields to the client request endpoint. The body is built in getParams, which
     * Volley calls when it sends the request, so it reads clientRequestState at that moment rather
     * than at enqueue time. A response that parses as not ok shows the server's message; an ok one
     * is applied to the state. Both cases then redraw.
     */
    private void sendBadBehaviorRequest() {
        showLoading();
        final String url = AppState.withPrefix("L29jdG9wdXMvYW5kcm9pZC9yZXF1ZXN0L2NsaWVudHJlcXVlc3QucGhw");
        Request<String> request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ServerResponse container = new ServerResponse(activity.appContext);
                boolean isOk = container.parseResponse(response);
                if(!isOk) {
                    showNetworkStatus(container.message, false);
                    // While the report is still unaccepted (status 0), the time stamped by the
                    // click handler is cleared.
                    if(clientRequestState.badBehaviorStatus == 0) clientRequestState.badBehaviorRequestTime = 0;
                } else {
                    clientRequestState.applyResponse(response);
                }
                refreshView();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a transport error, the empty message makes showNetworkStatus show its fixed
                // no-internet text. refreshView is not called here, but showNetworkStatus still
                // calls hideLoading.
                showNetworkStatus("", false);
                if(clientRequestState.badBehaviorStatus == 0) clientRequestState.badBehaviorRequestTime = 0;
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                OctopusRequest serverRequest = new OctopusRequest(activity.appContext);
                Map<String,String> postParams = serverRequest.buildActionParams("clientrequest");
                // The common action parameters for "clientrequest" go into the map first, and the
                // issue fields are added to the same map.
                clientRequestState.fillBadBehaviorParams(postParams);
                return postParams;
            }
        };
        // Volley's DefaultRetryPolicy with a 5000 ms timeout, one retry and a backoff multiplier
        // of 1.0. The retry therefore waits 5000 + 5000 × 1.0 = 10000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(5000,1,1.0f));
        requestQueue.add(request);
    }

    /**
     * Same flow as sendBadBehaviorRequest, but for the need-to-go fields and needToGoRequestTime.
     */
    private void sendNeedToGoRequest() {
        showLoading();
        final String url = AppState.withPrefix("L29jdG9wdXMvYW5kcm9pZC9yZXF1ZXN0L2NsaWVudHJlcXVlc3QucGhw");
        Request<String> request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ServerResponse container = new ServerResponse(activity.appContext);
                Log.i("KOT", response);
                boolean isOk = container.parseResponse(response);
                if(!isOk) {
                    showNetworkStatus(container.message, false);
                    // As with the issue report, a failed first send (status 0) clears the stamped
                    // need-to-go time.
                    if(clientRequestState.needToGoStatus == 0) clientRequestState.needToGoRequestTime = 0;
                } else {
                    clientRequestState.applyResponse(response);
                }
                refreshView();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showNetworkStatus("", false);
                if(clientRequestState.needToGoStatus == 0) clientRequestState.needToGoRequestTime = 0;
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                OctopusRequest serverRequest = new OctopusRequest(activity.appContext);
                Map<String,String> postParams = serverRequest.buildActionParams("clientrequest");
                clientRequestState.fillNeedToGoParams(postParams);
                return postParams;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(5000,1,1.0f));
        requestQueue.add(request);
    }

    /**
     * Sends the no-access fields, using the same response handling as the other two send methods.
     */
    private void sendNoAccessRequest() {
        showLoading();
        final String url = AppState.withPrefix("L29jdG9wdXMvYW5kcm9pZC9yZXF1ZXN0L2NsaWVudHJlcXVlc3QucGhw");
        Request<String> request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ServerResponse container = new ServerResponse(activity.appContext);
                boolean isOk = container.parseResponse(response);
                if(!isOk) {
                    showNetworkStatus(container.message, false);
                    if(clientRequestState.noAccessStatus == 0) clientRequestState.noAccessRequestTime = 0;
                } else {
                    clientRequestState.applyResponse(response);
                }
                refreshView();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showNetworkStatus("", false);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                OctopusRequest serverRequest = new OctopusRequest(activity.appContext);
                Map<String,String> postParams = serverRequest.buildActionParams("clientrequest");
                clientRequestState.fillNoAccessParams(postParams);
                return postParams;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(5000,1,1.0f));
        requestQueue.add(request);
    }

    /**
     * Looks up every view once. It must run before refreshView, applyLockedState or any click
     * handler touches these fields. The progress bar starts hidden.
     */
    private void bindViews() {
        needToGoIcon = (ImageView)rootView.findViewById(R.id.icon_tab_avr_client_req_needtogo);
        noAccessIcon = (ImageView)rootView.findViewById(R.id.icon_tab_avr_client_req_noaccess_comment);
        issueIcon = (ImageView)rootView.findViewById(R.id.icon_tab_avr_client_req_issue);
        issuePhotoView = (ImageView)rootView.findViewById(R.id.iv_tab_avr_client_req_issue);
        needToGoButton = (ImageButton)rootView.findViewById(R.id.ib_tab_avr_client_req_needtogo);
        noAccessButton = (ImageButton)rootView.findViewById(R.id.ib_tab_avr_client_req_noaccess);
        issueButton = (ImageButton)rootView.findViewById(R.id.ib_tab_avr_client_req_issue);
        addPhotoButton = (ImageButton)rootView.findViewById(R.id.ib_tab_avr_client_req_addphoto);
        noAccessComment = (EditText)rootView.findViewById(R.id.et_tab_avr_client_req_noaccess_comment);
        issueComment = (EditText)rootView.findViewById(R.id.et_tab_avr_client_req_issue_comment);
        needToGoStatus = (TextView)rootView.findViewById(R.id.tv_tab_avr_client_req_needtogo_status);
        needToGoResponse = (TextView)rootView.findViewById(R.id.tv_tab_avr_client_req_needtogo_response);
        noAccessStatus = (TextView)rootView.findViewById(R.id.tv_tab_avr_client_req_noaccess_status);
        noAccessResponse = (TextView)rootView.findViewById(R.id.tv_tab_avr_client_req_noaccess_response);
        networkStatus = (TextView)rootView.findViewById(R.id.tv_tab_avr_client_req_network_status);
        progressBar = (ProgressBar)rootView.findViewById(R.id.pb_tab_avr_client_req);
        progressBar.setVisibility(View.GONE);
    }

    @SuppressLint("SetTextI18n")
    private void refreshView() {
        hideLoading();
        // The need-to-go button stays visible at status 0 or 1, so a pending request can be sent
        // again; at 2 or more it is hidden.
        if(clientRequestState.needToGoStatus < 2) {
            needToGoButton.setVisibility(View.VISIBLE);
        } else {
            needToGoButton.setVisibility(View.INVISIBLE);
        }
        if(clientRequestState.noAccessStatus < 2) {
            noAccessButton.setVisibility(View.VISIBLE);
            // Status 0 shows a send icon and an editable comment. Status 1 shows a refresh icon
            // and locks the comment to the text already sent.
            noAccessButton.setImageResource((clientRequestState.noAccessStatus == 0) ? R.drawable.ic_send_black_24dp : R.drawable.ic_cached_black_24dp);
            if (clientRequestState.noAccessStatus == 0) {
                noAccessComment.setEnabled(true);
            } else {
                noAccessComment.setEnabled(false);
            }

        } else {
            noAccessButton.setVisibility(View.INVISIBLE);
            noAccessComment.setEnabled(false);
        }
        // The issue report can be sent only once. Any status other than 0 hides its buttons, locks
        // the comment and tints the icon green instead of the accent colour.
        if(clientRequestState.badBehaviorStatus == 0) {
            issueButton.setVisibility(View.VISIBLE);
            addPhotoButton.setVisibility(View.VISIBLE);
            issueIcon.setColorFilter(activity.getResources().getColor(R.color.colorAccent_light));
            issueComment.setEnabled(true);
        } else {
            issueButton.setVisibility(View.INVISIBLE);
            addPhotoButton.setVisibility(View.INVISIBLE);
            issueIcon.setColorFilter(activity.getResources().getColor(R.color.colorGreeen));
            issueComment.setEnabled(false);
        }

        // getStatusInfo supplies the label and the icon colour. It is called with true for
        // need-to-go and with false for no-access.
        ClientRequest.StatusInfo info = clientRequestState.getStatusInfo(clientRequestState.needToGoStatus, true);
        needToGoStatus.setText(info.text);
        // A pending request (status 1) with a stamped time gets a countdown. When remainingTime is
        // negative, the status is forced to 2 with a no-answer text and saved, and refreshView
        // runs again and returns. The second pass sees status 2 and skips this branch, so the
        // recursion goes only one level deep.
        if (clientRequestState.needToGoStatus == 1 && clientRequestState.needToGoRequestTime != 0) {
            if (clientRequestState.remainingTime(clientRequestState.needToGoRequestTime, false) < 0) {
                clientRequestState.needToGoStatus = 2;
                clientRequestState.needToGoResponseText = "Клиент не ответил.";
                clientRequestState.save();
                refreshView();
                return;
            }
            // Appends the formatted remaining time as a second line under the status label.
            needToGoStatus.setText(needToGoStatus.getText().toString()+"\nОсталось: "+clientRequestState.formatRemainingTime(clientRequestState.needToGoRequestTime));
        }
        needToGoIcon.setColorFilter(info.color);
        needToGoResponse.setText(clientRequestState.needToGoResponseText);

        ClientRequest.StatusInfo info2 = clientRequestState.getStatusInfo(clientRequestState.noAccessStatus, false);
        noAccessStatus.setText(info2.text);
        // The same timeout rule applies to no-access. Its fallback text also tells the user to
        // reach the client another way.
        if (clientRequestState.noAccessStatus == 1 && clientRequestState.noAccessRequestTime != 0) {
            if (clientRequestState.remainingTime(clientRequestState.noAccessRequestTime, false) < 0) {
                clientRequestState.noAccessStatus = 2;
                clientRequestState.noAccessResponseText = "Клиент не ответил. Свяжитесь другим способом";
                clientRequestState.save();
                refreshView();
                return;
            }
            noAccessStatus.setText(noAccessStatus.getText().toString()+"\nОсталось: "+clientRequestState.formatRemainingTime(clientRequestState.noAccessRequestTime));
        }
        noAccessIcon.setColorFilter(info2.color);
        noAccessResponse.setText(clientRequestState.noAccessResponseText);
        // While a comment is still editable (status 0), text the user has typed is kept.
        if (clientRequestState.noAccessStatus != 0 || noAccessComment.length() == 0) noAccessComment.setText(clientRequestState.noAccessRequestText);

        // Same rule as for the no-access comment: typed text survives while the report is unsent,
        // and the stored text is shown once it has been sent.
        if (clientRequestState.badBehaviorStatus != 0 || issueComment.length() == 0) issueComment.setText(clientRequestState.badBehaviorRequestText);
        // An empty path means there is no photo, and the image and its click are cleared.
        // Otherwise a scaled bitmap is shown, and tapping it opens the photo viewer.
        // onActivityResult treats an OK result from the viewer as a delete.
        if (!clientRequestState.badBehaviorPhotoPath.equals("")) {
            issuePhotoView.setImageBitmap(new ImageFileHelper().decodeScaledBitmap(clientRequestState.badBehaviorPhotoPath));
            issuePhotoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // finishOnLeave is cleared before leaving for another activity;
                    // onActivityResult sets it back to true.
                    activity.finishOnLeave = false;
                    Intent intent = new Intent(activity, Activity_Support_Photoview.class);
                    intent.putExtra("filepath", clientRequestState.badBehaviorPhotoPath);
                    intent.putExtra("id", 5);
                    startActivityForResult(intent, viewPhotoRequestCode);
                }
            });
        } else {
            issuePhotoView.setOnClickListener(null);
            issuePhotoView.setImageBitmap(null);
        }


    }

    /**
     * Runs after refreshView and overrides what it showed. A completed record, or an activity
     * reporting hasActiveAvr, gets grey icons, no visible action buttons and no photo click.
     */
    private void applyLockedState() {
        if (activity.avr.state.completed == 1 || activity.hasActiveAvr) {
            needToGoIcon.setColorFilter(Color.GRAY);
            noAccessIcon.setColorFilter(Color.GRAY);
            issueIcon.setColorFilter(Color.GRAY);
            needToGoButton.setVisibility(View.INVISIBLE);
            noAccessButton.setVisibility(View.INVISIBLE);
            issueButton.setVisibility(View.INVISIBLE);
            addPhotoButton.setVisibility(View.INVISIBLE);
            issuePhotoView.setOnClickListener(null);
        }
    }

    /**
     * Called only when the record is not completed, so on a completed record these buttons have no
     * handlers at all.
     */
    private void setClickListeners() {
        needToGoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The time is stamped only on the first send (status 0). A repeat send at status 1
                // keeps the original time, so the countdown shown by refreshView does not restart.
                if(clientRequestState.needToGoStatus == 0) clientRequestState.needToGoRequestTime = AppState.getCurrentTimestamp(activity.appContext);
                if(clientRequestState.needToGoStatus < 2) {
                    sendNeedToGoRequest();
                }
            }
        });
        noAccessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The comment is read only at status 0. A repeat send at status 1 sends the text
                // already stored in the state.
                if(clientRequestState.noAccessStatus == 0) {
                    clientRequestState.noAccessRequestTime = AppState.getCurrentTimestamp(activity.appContext);
                    clientRequestState.noAccessRequestText = noAccessComment.getText().toString();
                }
                if(clientRequestState.noAccessStatus < 2) {
                    sendNoAccessRequest();
                }
            }
        });
        issueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At any status other than 0 this tap does nothing, matching the one-shot rule
                // used in refreshView.
                if(clientRequestState.badBehaviorStatus == 0) {
                    clientRequestState.badBehaviorRequestTime = AppState.getCurrentTimestamp(activity.appContext);
                    clientRequestState.badBehaviorRequestText = issueComment.getText().toString();
                    sendBadBehaviorRequest();
                }
            }
        });
        addPhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A photo can be added only while the report is unsent.
                if(clientRequestState.badBehaviorStatus != 0) return;
                // Orientation is locked and finishOnLeave is cleared while the camera app runs;
                // onActivityResult restores both for every result.
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
                activity.finishOnLeave = false;
                ImageFileHelper imageFileHelper = new ImageFileHelper(activity);
                // The file name is built from the record id followed by _req.jpg, and the path is
                // kept in photoFilePath for the capture result.
                photoFilePath = imageFileHelper.getOutputFile(activity.avr.avr.avrId+"_req.jpg", true);
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // On API 21 and below, each app that can handle the capture intent is explicitly
                // granted read and write access to the output URI.
                if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                    List<ResolveInfo> resInfoList = activity.getPackageManager()
                            .queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        activity.grantUriPermission(packageName, imageFileHelper.getFileUri(photoFilePath), Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                }
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageFileHelper.getFileUri(photoFilePath));
                startActivityForResult(takePictureIntent, capturePhotoRequestCode);
            }
        });
    }

    /**
     * Calls hideLoading and then shows the message in the status line, or a fixed no-internet text
     * when the message is empty. With noShow set to true, the text is still written but the line
     * ends up hidden.
     */
    private void showNetworkStatus(String message, boolean noShow) {
        hideLoading();
        networkStatus.setVisibility(View.VISIBLE);
        if(message.equals("")) networkStatus.setText("Сервис недоступен. Проверьте наличие интернета.");
        else networkStatus.setText(message);
        if(noShow) networkStatus.setVisibility(View.GONE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored under the same "filepath" key that onCreateView reads back.
        outState.putString("filepath", photoFilePath);
        super.onSaveInstanceState(outState);
    }

    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        needToGoButton.setEnabled(false);
        noAccessButton.setEnabled(false);
        issueButton.setEnabled(false);
        addPhotoButton.setEnabled(false);
        showNetworkStatus(" ", true);
    }

    public void hideLoading() {
        progressBar.setVisibility(View.GONE);
        needToGoButton.setEnabled(true);
        noAccessButton.setEnabled(true);
        issueButton.setEnabled(true);
        addPhotoButton.setEnabled(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For a camera OK, the picture at photoFilePath has its orientation fixed and is saved,
        // and the path is stored in the state. A cancelled capture leaves the state unchanged.
        if (requestCode == capturePhotoRequestCode && resultCode == Activity.RESULT_OK) {
            ImageFileHelper imageFileHelper = new ImageFileHelper(activity);
            imageFileHelper.fixOrientationAndSave(photoFilePath, true);
            clientRequestState.badBehaviorPhotoPath = photoFilePath;
            clientRequestState.save();
        } else if(requestCode == viewPhotoRequestCode && resultCode == Activity.RESULT_OK && clientRequestState.badBehaviorStatus == 0) {
            String photoFilePathDelete = data.getStringExtra("filepath");
            // An empty returned path means there is nothing to delete.
            if(!photoFilePathDelete.equals("")) {
                ImageFileHelper imageFileHelper = new ImageFileHelper(activity);
                imageFileHelper.deleteFile(photoFilePathDelete);
                clientRequestState.badBehaviorPhotoPath = "";
                clientRequestState.save();
            }
        }
        // These steps run for every result, including cancelled ones, so leaving for the camera or
        // the viewer always ends with orientation unlocked and a redraw.
        activity.finishOnLeave = true;
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED); // off lock orientation
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        refreshView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // photoFilePath is restored before anything else, so a capture result that arrives after
        // recreation still finds its file.
        if(savedInstanceState != null) {
            photoFilePath = savedInstanceState.getString("filepath");
        }
        rootView = inflater.inflate(R.layout.tab_avr_client_request, container, false);
        activity = (Activity_AVR_Details) getActivity();
        // The state is loaded for the current record id before any view reads it.
        clientRequestState = new ClientRequest(activity.appContext, activity.avr.avr.avrId);
        bindViews();
        // A completed record gets neither click handlers nor a request queue, so nothing can be
        // sent from it.
        if(activity.avr.state.completed != 1) {
            setClickListeners();
            requestQueue = VolleyQueue.getInstance(getContext()).getRequestQueue();
        }

        refreshView();
        // applyLockedState must follow refreshView, because refreshView would otherwise make the
        // buttons visible again.
        applyLockedState();
        return rootView;
    }
}
