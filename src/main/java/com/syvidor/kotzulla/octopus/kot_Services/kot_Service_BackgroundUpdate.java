package com.syvidor.kotzulla.octopus.kot_Services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.syvidor.kotzulla.octopus.R;
import com.syvidor.kotzulla.octopus.kot_Broadcast.BroadcastSender;
import com.syvidor.kotzulla.octopus.kot_Classes.AppState;
import com.syvidor.kotzulla.octopus.kot_Classes.server.FullUpdateBuilder;
import com.syvidor.kotzulla.octopus.kot_Classes.server.NetworkState;
import com.syvidor.kotzulla.octopus.kot_Classes.server.ServerResponse;

import app.auth.VolleyQueue;
import e.a.a.o;
import e.a.a.t;
import e.a.a.v.l;

import app.auth.Base64Util;

import java.util.Map;

/**
 * A started service that sends at most one full-update request per instance.
 */
public class kot_Service_BackgroundUpdate extends Service {
    Context context;
    /**
     * A new instance starts with this false, so repeated starts of a running instance do not queue
     * a second request.
     */
    boolean started = false;
    public void requestUpdate(final Context context, final String serverUrl) {
        NetworkState state = new NetworkState(context);

        // With missing credentials or no connection nothing is queued. The two callbacks below are
        // the only callers of finishUpdate.
        if (!state.isCredentialsMissing() && state.isConnected()) {


            // Params are built once, before queuing, so the request carries the state at this
            // moment.
            final Map<String, String> params = new FullUpdateBuilder(context).buildFullUpdate();


            l stringRequest = new l(1,
                    serverUrl, new o.b<String>() {
                @Override
                public void a(String response) {




                    ServerResponse serverResponse = new ServerResponse(context);
                    serverResponse.parseResponse(response);
                    // Only the messages "0" and "1" start the update cycle. The raw response is
                    // passed under the extra name decoded from R.string.r.
                    if (serverResponse.message.equals("0") || serverResponse.message.equals("1")) {
                        Intent i = new Intent(context, kot_Intent_FullUpdateCycle.class);
                        i.putExtra(Base64Util.decodeBase64(context.getString(R.string.r)), response);
                        context.startService(i);
                    }

                    // Both callbacks end in finishUpdate, so the service stops after either
                    // outcome.
                    finishUpdate();
                }
            }, new o.a() {
                @Override
                public void a(t error) {
                    new BroadcastSender(context).sendWidgetAction("error");
                    finishUpdate();
                }


            }) {


                @Override
                protected Map<String, String> T(){
                    return params;
                };

            };

            VolleyQueue.getInstance(context).getQueue().a(stringRequest);


        }

    }

    public void finishUpdate() {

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
        if (started) {return START_NOT_STICKY;}

        else {
            started = true;
        }
        requestUpdate(context, AppState.withPrefix("L29jdG9wdXMvYW5kcm9pZC9yZXF1ZXN0L2Z1bGx1cGRhdGUucGhw"));


            return START_NOT_STICKY;
    }
}
