package com.syvidor.kotzulla.octopus.kot_Classes.server;

import android.content.Context;
import android.widget.Toast;

import com.syvidor.kotzulla.octopus.kot_Classes.database.DataSyncWriter;
import com.syvidor.kotzulla.octopus.kot_Classes.monitor.MessageLog;
import com.syvidor.kotzulla.octopus.kot_Classes.settings.AccountSettings;

import org.json.JSONObject;

/**
 * Parses the server's JSON reply. The outcome is split between the return value and the public
 * fields message, code, msg and data, which callers read after the call.
 */
public class ServerResponse {
    Context context;

    public String message = "";
    public String code = "";
    public String msg = "";
    public String data = "";

    public ServerResponse(Context context) {
        this.context = context;
    }

    /**
     * Returns true for result codes "0", "1", "2", "4" and "5". Returns false for "3", a missing
     * or unknown "result", or input that is not valid JSON. Every false path except "3" sets
     * message to the fixed connection error text.
     */
    public boolean parseResponse(String result){

        try {
            JSONObject responseObject = new JSONObject(result);
            // A reply without "result" is logged raw before failing.
            if(!responseObject.has("result")) {
                this.message = "Ошибка связи (Wrong Message)";
                new MessageLog(context,  result, true);
                return false;
            }else{
                String status = responseObject.getString("result");
                if (status.equals("1")) {
                    this.message = "1";
                    return true;
                }else if (status.equals("0")){
                    this.message = "0";
                    return true;
                }else if (status.equals("2")){
                    // Codes "2", "3" and "4" require "data"; without it the reply counts as a
                    // connection error.
                    if (responseObject.has("data")) {
                        this.message = responseObject.getString("data");
                    }else{
                        this.message = "Ошибка связи (Wrong Message)";
                        return false;
                    }
                    return true;
                }else if (status.equals("3")){
                    String errorMessage = "";
                    if (responseObject.has("data")) {
                        errorMessage = responseObject.getString("data");
                    }else{
                        this.message = "Ошибка связи (Wrong Message)";
                        return false;
                    }
                    // Code "201" wipes stored preferences and synced tables instead of logging.
                    // Any other code is logged through buildError. When "code" is absent nothing
                    // is logged, but message still carries the server text.
                    if (responseObject.has("code")) {
                        code = responseObject.getString("code");
                        if (code.equals("201")){
                            new AccountSettings(context).clearPreferences();
                            new DataSyncWriter(context).clearTables();
                        }else {
                            ErrorInfo errorInfo = buildError(code, errorMessage);
                            if (!errorInfo.message.equals("")) {
                                new MessageLog(context, errorInfo.message, errorInfo.type);
                            }else{
                                new MessageLog(context, "COPYERROR: Bad server response: " + result, 1);
                            }
                        }
                    }
                    this.message = errorMessage;
                    return false;
                }else if (status.equals("4")){
                    if (responseObject.has("data")) {
                        String newZullaPrice = responseObject.getString("data");
                        // Code "4" only shows "data" as a toast and clears message.
                        Toast.makeText(context, newZullaPrice, Toast.LENGTH_LONG).show();
                    }else{
                        this.message = "Ошибка связи (Wrong Message)";
                        return false;
                    }
                    this.message = "";
                    return true;
                }else if (status.equals("5")){
                    // For "5" every field is optional; absent ones keep their previous values,
                    // which may come from an earlier parse on the same instance.
                    if (responseObject.has("data")) {
                        this.data = responseObject.getString("data");
                    }
                    if (responseObject.has("msg")) {
                        this.msg = responseObject.getString("msg");
                    }
                    if (responseObject.has("code")) {
                        this.code = responseObject.getString("code");
                    }
                    if (responseObject.has("hash")) {
                        responseObject.getString("hash");
                    }
                    this.message = "5";
                    return true;
                }
            }
        } catch ( Exception e) {
            // Any exception during parsing logs the raw reply and falls through to the generic
            // failure below.
            new MessageLog(this.context, result, true);
        }
        this.message = "Ошибка связи (Wrong Message)";
        return false;
    }

    protected class ErrorInfo{
        /**
         * type is passed to MessageLog as the log category.
         */
        int type = 0;
        String message;
    }

    /**
     * Maps a server error code to a log line and category. Codes with their own text return early
     * with a specific type, e.g. "755" gives type 2 and "500" gives type 6. "202", "404", "205"
     * and unknown codes fall through to type 1, and unknown codes get an empty message.
     * serverMessage is only used for "900".
     */
    public ErrorInfo buildError(String code, String serverMessage){
        ErrorInfo errorInfo = new ErrorInfo();
        String errorText = "";
        switch (code){
            case "202": errorText = "COPYERROR: Common message error(202)";break;
            case "404": errorText = "COPYERROR: 404";break;
            case "205": errorText = "COPYERROR: Message HASH error";break;
            case "755":
                errorInfo.message = "SUSPECT: ROOTed Device";
                errorInfo.type = 2;
                return errorInfo;
            case "900":
                errorInfo.message = "OPTIONAL: " + serverMessage;
                errorInfo.type = 4;
                return errorInfo;
            case "910":
                errorInfo.message = "SUSPECT: Non Google Play distributor";
                errorInfo.type = 2;
                return errorInfo;
            case "700":
                errorInfo.message = "INFO: Need App Update";
                errorInfo.type = 0;
                return errorInfo;
            case "911":
                errorInfo.message = "SUSPECT: Forbidden Device Change";
                errorInfo.type = 2;
                return errorInfo;
            case "912":
                errorInfo.message = "SUSPECT: Forbidden App Reinstall";
                errorInfo.type = 2;
                return errorInfo;
            case "913":
                errorInfo.message = "SUSPECT: ALERT! Corrupeted APP";
                errorInfo.type = 2;
                return errorInfo;
            case "500":{
                errorInfo.message = "SERVER: Maintenance Mode";
                errorInfo.type = 6;
                return errorInfo;
            }
        }
        errorInfo.message = errorText;
        errorInfo.type = 1;
        return errorInfo;
    }
}
