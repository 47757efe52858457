/*
 * Keeps the state of three kinds of request (need-to-go, no-access and bad-behavior) for one
 * avrId, each with a status code, request and response times, and texts. The constructor fills
 * defaults and then overlays the stored row from the client_requests table. applyResponse merges
 * fields from a server JSON reply and writes the result back through save, which tries an insert
 * and then an update. The fill*Params methods add one request kind's fields to a caller's map.
 * toContentValues and readCursor use the same column names, so saved state reads back into the
 * same fields.
 */
package com.syvidor.kotzulla.octopus.kot_Classes.entity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syvidor.kotzulla.octopus.R;
import com.syvidor.kotzulla.octopus.kot_Classes.AppState;
import com.syvidor.kotzulla.octopus.kot_Classes.database.OctopusDatabase;
import com.syvidor.kotzulla.octopus.kot_Classes.database.OctopusWriter;
import com.syvidor.kotzulla.octopus.kot_Classes.helpers.ImageFileHelper;

import app.auth.Base64Util;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientRequest {
    private Context context;
    public String avrId;
    /**
     * Each status int is turned into a label and colour by getStatusInfo: 0 through 4 have their
     * own wording, and any other value falls to the default case.
     */
    public int needToGoStatus;
    public long needToGoRequestTime;
    public long needToGoResponseTime;
    public String needToGoResponseText;
    public int noAccessStatus;
    public long noAccessRequestTime;
    public long noAccessResponseTime;
    public String noAccessRequestText;
    public String noAccessResponseText;
    public String noAccessPhotoPath;
    public String badBehaviorPhotoPath;
    public int badBehaviorStatus;
    public long badBehaviorRequestTime;
    public String badBehaviorRequestText;


    /**
     * Defaults are set before loadFromDatabase runs, so a column that is absent or NULL in storage
     * keeps its zero or empty value. An avrId with no stored row leaves every field at its
     * default. Construction opens the database, so the context must already allow database access.
     */
    public ClientRequest(Context context,String avrId){
        needToGoStatus=0;
        needToGoRequestTime=0;
        needToGoResponseTime=0;
        needToGoResponseText="";
        noAccessStatus=0;
        noAccessRequestTime=0;
        noAccessResponseTime=0;
        noAccessRequestText="";
        noAccessResponseText="";
        noAccessPhotoPath="";
        badBehaviorStatus=0;
        badBehaviorRequestTime=0;
        badBehaviorRequestText="";
        badBehaviorPhotoPath="";
        this.context=context;
        this.avrId=avrId;
        loadFromDatabase();
    }
    /**
     * Each field changes only when its key is present in "data"; missing keys keep the current
     * value. A reply without "data" changes nothing but is still saved.
     */
    public void applyResponse(String response){
        try {

                JSONObject object=new JSONObject(response);
                if(object.has("data")){
                    // The "data" value is read as a string and parsed again as its own JSON
                    // object.
                    JSONObject obj= new JSONObject(object.getString("data"));

                        if(obj.has("Need_To_Go_Status"))
                            needToGoStatus = obj.getInt("Need_To_Go_Status");
                        if(obj.has("Need_To_Go_RequestTime"))
                            needToGoRequestTime = obj.getLong("Need_To_Go_RequestTime");
                        if(obj.has("Need_To_Go_ResponseTime"))
                            needToGoResponseTime = obj.getLong("Need_To_Go_ResponseTime");
                    if(obj.has("Need_To_Go_Response_Text"))
                        needToGoResponseText = obj.getString("Need_To_Go_Response_Text");
                    if(obj.has("No_Access_Status"))
                            noAccessStatus = obj.getInt("No_Access_Status");
                        if(obj.has("No_Access_RequestTime"))
                            noAccessRequestTime = obj.getLong("No_Access_RequestTime");
                        if(obj.has("No_Access_ResponseTime"))
                            noAccessResponseTime = obj.getLong("No_Access_ResponseTime");
                        if(obj.has("No_Access_Response_Text"))
                            noAccessResponseText = obj.getString("No_Access_Response_Text");
                        if(obj.has("No_Access_Request_Text"))
                            noAccessRequestText = obj.getString("No_Access_Request_Text");
                        if(obj.has("Bad_Behavior_Status"))
                            badBehaviorStatus = obj.getInt("Bad_Behavior_Status");
                        // No key here sets the photo paths, noAccessPhotoPath,
                        // badBehaviorPhotoPath or badBehaviorRequestTime, so a reply never changes
                        // them.
                        if(obj.has("Bad_Behavior_Request_Text"))
                            badBehaviorRequestText  = obj.getString("Bad_Behavior_Request_Text");




                }

            }
            catch(JSONException ex) {

            }
        // state is persisted even when the response could not be parsed
        save();

    }
    /**
     * Subtracts the time elapsed since startTime from the fixed wait. With a wait of 600000 and
     * 200000 elapsed, the result is 400000. It turns negative once the wait has run out.
     */
    public long remainingTime(long startTime,boolean badBehavior){
        long passed=AppState.getCurrentTimestamp(context)-startTime;
        return  AppState.clientRequestWaitMs-passed;
    }
    /**
     * Uses the same arithmetic as remainingTime, then passes the difference to
     * AppState.formatDuration for display.
     */
    public String formatRemainingTime(long startTime){
        long passed=AppState.getCurrentTimestamp(context)-startTime;
        return AppState.formatDuration(AppState.clientRequestWaitMs-passed);

    }
/**
 * text starts with a fixed prefix, and getStatusInfo appends to it. color stays 0 until a case
 * sets it.
 */
public static class  StatusInfo{
    public String text="Статус: ";
    public int color=0;
}
    /**
     * The same mapping serves all three status fields. isforce only changes the wording for codes
     * 2 and 3. Colours are looked up from the app's resources on each call.
     */
    public StatusInfo getStatusInfo(int status,boolean isforce){
        StatusInfo statusInfo=new StatusInfo();
        switch(status){
            case 0:
                statusInfo.text+="Еще не запрашивали";
                statusInfo.color=context.getResources().getColor(R.color.colorAccent_light);
                break;
            case 1:
                statusInfo.text+="Запросили, ждем...";
                statusInfo.color=context.getResources().getColor(R.color.colorOrange);
                break;
            // Codes 2 and 3 are the two opposite answers. Each one picks its phrase by isforce and
            // shares its colour with code 4 or with the default case.
            case 2:
                statusInfo.text+=(isforce?"НАДО ЕХАТЬ":"НАДО ПОДОЖДАТЬ");
                statusInfo.color=context.getResources().getColor(R.color.colorGreeen);
                break;
            case 3:
                statusInfo.text+=(isforce?"НЕ НАДО ЕХАТЬ":"НЕ НАДО ЖДАТЬ");
                statusInfo.color=context.getResources().getColor(R.color.colorRed);
                break;
            case 4:
                statusInfo.text+="Ответ получен";
                statusInfo.color=context.getResources().getColor(R.color.colorGreeen);
                break;
            default:
                statusInfo.text+="Что то непонятное";
                statusInfo.color=context.getResources().getColor(R.color.colorRed);
        }
return statusInfo;
    }

    /**
     * Opens a new readable database through OctopusDatabase on each call and closes it when done.
     */
    public void loadFromDatabase(){
        OctopusDatabase mDatabaseHelper = new OctopusDatabase(context);
        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        String query = "SELECT * FROM client_requests WHERE avr_id = ?";
        Cursor c =  db.rawQuery(query,new String[]{avrId});
        try{
            // Each matching row is passed to readCursor in turn, so if avr_id matches several
            // rows, the values of the last row win for every non-null column.
            if(c.getCount()>0) {
                if (c.moveToFirst()) {
                    do {
                        readCursor(c);
                    } while (c.moveToNext());
                }

            }
        }finally{
            c.close();
        }
        // The database is closed only after the finally block has closed the cursor.
        db.close();
    }
    /**
     * Puts the entries into the map it is given and returns that same map, so calls can be
     * chained. Only the request time is sent with the request type and avrId.
     */
    public Map<String,String> fillNeedToGoParams(Map<String,String> params){
        params.put("request","needtogo");
        params.put("avr_id",avrId);
        params.put("Need_To_Go_RequestTime",String.valueOf(needToGoRequestTime));
        return params;
    }
    public Map<String,String> fillNoAccessParams(Map<String,String> params){
        params.put("request","noaccess");
        params.put("avr_id",avrId);
        params.put("No_Access_RequestTime",String.valueOf(noAccessRequestTime));
        params.put("No_Access_Request_Text",noAccessRequestText);
        return params;
    }
    /**
     * Reads the file at badBehaviorPhotoPath and sends it Base64-encoded as "filedata", together
     * with a file name built from that path. The path must point to a readable file when this
     * runs.
     */
    public Map<String,String> fillBadBehaviorParams(Map<String,String> params){
        params.put("request","badbehavior");
        params.put("avr_id",avrId);
        ImageFileHelper imageFileHelper=new ImageFileHelper(context);
        String filename=imageFileHelper.buildFileName(badBehaviorPhotoPath,true,"");
        params.put("filename",filename);
        Base64Util base64Util=new Base64Util();
        params.put("filedata",base64Util.encodeFileBase64(badBehaviorPhotoPath));
        params.put("Bad_Behavior_RequestTime",String.valueOf(badBehaviorRequestTime));
        params.put("Bad_Behavior_Request_Text",badBehaviorRequestText);
        return params;
    }
    /**
     * Writes every field under the column names that readCursor reads. avr_id is included, so the
     * update fallback in save rewrites the key with the same value.
     */
    public ContentValues toContentValues(){
        ContentValues contentValues=new ContentValues();

        contentValues.put("avr_id",avrId);
        contentValues.put("Need_To_Go_Status",needToGoStatus);
        contentValues.put("Need_To_Go_RequestTime",needToGoRequestTime);
        contentValues.put("Need_To_Go_ResponseTime",needToGoResponseTime);
        contentValues.put("Need_To_Go_Response_Text",needToGoResponseText);
        contentValues.put("No_Access_Status",noAccessStatus);
        contentValues.put("No_Access_RequestTime",noAccessRequestTime);
        contentValues.put("No_Access_ResponseTime",noAccessResponseTime);
        contentValues.put("No_Access_Request_Text", noAccessRequestText);
        contentValues.put("No_Access_Response_Text",noAccessResponseText);
        contentValues.put("No_Access_Photo_Path",noAccessPhotoPath);
        contentValues.put("Bad_Behavior_Status",badBehaviorStatus);
        contentValues.put("Bad_Behavior_RequestTime",badBehaviorRequestTime);
        contentValues.put("Bad_Behavior_Request_Text", badBehaviorRequestText);
        contentValues.put("Bad_Behavior_Photo_Path",badBehaviorPhotoPath);

        return contentValues;
    }
    /**
     * A column is copied only when it is not NULL, so NULL cells leave the current value in place.
     * The cursor must already be positioned on a row.
     */
    public void readCursor(Cursor c){
        if(!c.isNull(c.getColumnIndex("Need_To_Go_Status")))
            needToGoStatus = c.getInt(c.getColumnIndex("Need_To_Go_Status"));
        if(!c.isNull(c.getColumnIndex("Need_To_Go_RequestTime")))
            needToGoRequestTime = c.getLong(c.getColumnIndex("Need_To_Go_RequestTime"));
        if(!c.isNull(c.getColumnIndex("Need_To_Go_ResponseTime")))
            needToGoResponseTime = c.getLong(c.getColumnIndex("Need_To_Go_ResponseTime"));
        if(!c.isNull(c.getColumnIndex("Need_To_Go_Response_Text")))
            needToGoResponseText = c.getString(c.getColumnIndex("Need_To_Go_Response_Text"));
        if(!c.isNull(c.getColumnIndex("No_Access_Status")))
            noAccessStatus = c.getInt(c.getColumnIndex("No_Access_Status"));
        if(!c.isNull(c.getColumnIndex("No_Access_RequestTime")))
            noAccessRequestTime = c.getLong(c.getColumnIndex("No_Access_RequestTime"));
        if(!c.isNull(c.getColumnIndex("No_Access_ResponseTime")))
            noAccessResponseTime = c.getLong(c.getColumnIndex("No_Access_ResponseTime"));
        if(!c.isNull(c.getColumnIndex("No_Access_Request_Text")))
            noAccessRequestText = c.getString(c.getColumnIndex("No_Access_Request_Text"));
        if(!c.isNull(c.getColumnIndex("No_Access_Response_Text")))
            noAccessResponseText = c.getString(c.getColumnIndex("No_Access_Response_Text"));
        if(!c.isNull(c.getColumnIndex("No_Access_Photo_Path")))
            noAccessPhotoPath = c.getString(c.getColumnIndex("No_Access_Photo_Path"));
        if(!c.isNull(c.getColumnIndex("Bad_Behavior_Status")))
            badBehaviorStatus = c.getInt(c.getColumnIndex("Bad_Behavior_Status"));
        if(!c.isNull(c.getColumnIndex("Bad_Behavior_RequestTime")))
            badBehaviorRequestTime = c.getLong(c.getColumnIndex("Bad_Behavior_RequestTime"));
        if(!c.isNull(c.getColumnIndex("Bad_Behavior_Request_Text")))
            badBehaviorRequestText = c.getString(c.getColumnIndex("Bad_Behavior_Request_Text"));
        if(!c.isNull(c.getColumnIndex("Bad_Behavior_Photo_Path")))
            badBehaviorPhotoPath = c.getString(c.getColumnIndex("Bad_Behavior_Photo_Path"));
    }
    /**
     * A new OctopusWriter is created on each call. applyResponse calls this after every reply,
     * including a reply that failed to parse.
     */
    public void save(){
        OctopusWriter octopusWriter=new OctopusWriter(context);
        // insert first, fall back to update when the row already exists
        long id=octopusWriter.insertRow("client_requests",toContentValues());
        if(id==-1)
            octopusWriter.updateRows("client_requests","avr_id",avrId,toContentValues());

    }
}
