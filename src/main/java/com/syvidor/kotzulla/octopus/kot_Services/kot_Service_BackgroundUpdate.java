/*
 * A started service that posts the full-update parameters to the server with Volley once per
 * instance. A reply whose message is "0" or "1" is passed as an extra to
 * kot_Intent_FullUpdateCycle, and file uploads, plus the database upload when the setting asks for
 * it, are queued. onStartCommand sets the started flag before calling requestUpdate. The service
 * then ends through finishUpdate on the success path, the error path and the path where no request
 * is sent.
 */
package com.syvidor.kotzulla.octopus.kot_Services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.syvidor.kotzulla.octopus.R;
import com.syvidor.kotzulla.octopus.kot_Broadcast.BroadcastSender;
import com.syvidor.kotzulla.octopus.kot_Classes.AppState;
import com.syvidor.kotzulla.octopus.kot_Classes.server.DatabaseUploader;
import com.syvidor.kotzulla.octopus.kot_Classes.server.FullUpdateBuilder;
import com.syvidor.kotzulla.octopus.kot_Classes.server.NetworkState;
import com.syvidor.kotzulla.octopus.kot_Classes.server.ServerResponse;
import com.syvidor.kotzulla.octopus.kot_Classes.server.UploadQueue;
import com.syvidor.kotzulla.octopus.kot_Classes.settings.AppSettings;

import app.auth.VolleyQueue;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import app.auth.Base64Util;

import java.util.Map;

public class kot_Service_BackgroundUpdate extends Service {
    Context context;
    /**
     * Set on the first start command and never reset, so later start commands to the same live
     * instance send no second request; a new instance after stopSelf begins with false.
     */
    boolean started = false;
    public void requestUpdate(final Context context, final String serverUrl) {
        NetworkState state = new NetworkState(context);

        // With missing credentials or no connection nothing is queued and the service stops at
        // once; otherwise the two callbacks below end it.
        if (!state.isCredentialsMissing() && state.isConnected()) {


            // The parameters are built once before the request and returned by the getParams
            // override below.
            final Map<String, String> params = new FullUpdateBuilder(context).buildFullUpdateParams();


            StringRequest stringRequest = new StringRequest(Request.Method.POST,
                    serverUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {




                    ServerResponse serverResponse = new ServerResponse(context);
                    serverResponse.parseResponse(response);
                    // Any other message skips the hand-off and uploads but still reaches
                    // finishUpdate.
                    if (serverResponse.message.equals("0") || serverResponse.message.equals("1")) {
                        Intent i = new Intent(context, kot_Intent_FullUpdateCycle.class);
                        // The extra's key is decoded from a string resource, and the whole raw
                        // response is sent as its value.
                        i.putExtra(Base64Util.decodeBase64(context.getString(R.string.r)), response);
                        context.startService(i);
                        // Files of sent AVRs go up after the update, and the database when the
                        // SendDBFile setting asks for it.
                        new UploadQueue(context, false) {
                            @Override
                            public void onFinished(int result) {
                            }

                            @Override
                            public void onStarted() {
                            }
                        };
                        // The upload objects override their callbacks with empty bodies, so their
                        // results are not acted on here.
                        if (new AppSettings(context).sendDbFile == 1) {
                            new DatabaseUploader(context) {
                                @Override
                                public void onUploadFinished(int status) {
                                }
                            };
                        }
                    }

                    finishUpdate();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed request tells the widget "error" before the service stops.
                    new BroadcastSender(context).sendWidgetAction("error");
                    finishUpdate();
                }


            }) {


                @Override
                protected Map<String, String> getParams(){
                    return params;
                };

            };

            VolleyQueue.getInstance(context).getRequestQueue().add(stringRequest);


        } else finishUpdate();

    }

    public void finishUpdate() {

        // stopSelf with no start id stops the service even if other start commands came in
        // meanwhile.
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Both paths return START_NOT_STICKY, so the system does not restart the service if it is
        // killed.
        if (started) {return START_NOT_STICKY;}

        else {
            started = true;
        }
        // The server address is built by AppState.withPrefix from an encoded path.
        requestUpdate(context, AppState.withPrefix("L29jdG9wdXMvYW5kcm9pZC9yZXF1ZXN0L2Z1bGx1cGRhdGUucGhw"));


            return START_NOT_STICKY;
    }
}
