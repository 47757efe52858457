/*
 * Records telemetry events in the local telemetry table and turns stored events into JSON. The
 * five-argument constructor does all the work: it resolves the cached AppState.telemetry switch,
 * fills the fields and calls dispatch. Dispatch runs store either on AsyncTask's background
 * executor or on the calling thread. store opens the shared DatabaseManager connection, inserts
 * the row with conflicts ignored and releases the connection. The cursor constructor rebuilds an
 * event from a stored row, and toJson outputs it with short keys.
 */
package com.syvidor.kotzulla.octopus.kot_Classes.monitor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.syvidor.kotzulla.octopus.kot_Classes.AppState;
import com.syvidor.kotzulla.octopus.kot_Classes.database.DatabaseManager;
import com.syvidor.kotzulla.octopus.kot_Classes.database.OctopusDatabase;
import com.syvidor.kotzulla.octopus.kot_Classes.settings.AppSettings;

import org.json.JSONObject;

public class Telemetry {
    /*
    ###################################
				FIELDS
    ===================================
    */
    private Context context;
    /**
     * Chooses whether dispatch stores the row on a background thread (true) or on the calling
     * thread (false).
     */
    private boolean async = true;
    public long time = 0;
    public int type = 0;
    public String text = "";
    public String reserved = "";
    /*
    ###################################
				CONSTRUCTOR
    ===================================
    */
    public Telemetry( Context context, int type, String message, String reservedText, boolean async ){

        // Script to disable telemetry collect
        if (AppState.telemetry == 9) {
            // 9 means the setting has not been read yet. After one read the value is cached in
            // AppState, so later setting changes are not seen until AppState.telemetry is reset. Only 1
            // enables collection.
            AppSettings setting = new AppSettings(context);
            AppState.telemetry = setting.telemetry;
        }

        if (AppState.telemetry == 1) {
            // Every failure is swallowed, so building a Telemetry object never throws, and an
            // event may be lost without a trace.
            try {

                this.context = context;
                this.type = type;
                this.async = async;
                this.time = AppState.getCurrentTimestamp(context);
                // Null message or reserved text is stored as an empty string, so those columns are
                // never written as NULL from here.
                if (message != null) {
                    this.text = message;
                }
                if (reservedText != null) {
                    this.reserved = reservedText;
                }
                this.dispatch();
            } catch (Exception e) {

            }
        }
    }
    /**
     * Reads a stored row for upload; a NULL column keeps the default "" or 0, and context stays
     * null, so this instance cannot store itself.
     */
    public Telemetry( Cursor cursor ){
        if(!cursor.isNull(cursor.getColumnIndex("time"))){
            this.time = cursor.getLong(cursor.getColumnIndex("time"));
        }
        if(!cursor.isNull(cursor.getColumnIndex("type"))){
            this.type = cursor.getInt(cursor.getColumnIndex("type"));
        }
        if(!cursor.isNull(cursor.getColumnIndex("text"))){
            this.text = cursor.getString(cursor.getColumnIndex("text"));
        }
        if(!cursor.isNull(cursor.getColumnIndex("reserved"))){
            this.reserved = cursor.getString(cursor.getColumnIndex("reserved"));
        }
    }
	
/*
###################################
	 	PRIVATE METHOD
===================================
*/
    private void dispatch(){
        // With async set, the constructor returns before the row is written, so a read made right
        // afterwards may not see it yet.
        if(this.async) {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    store();
                }
            });
        }else{
            store();
        }
    }
    private void store(){

        try {
            // Instantiate SQLite Database.
            DatabaseManager.init(new OctopusDatabase(this.context));
            // Init is called with a new helper on each store; open and release work as a pair on
            // the shared manager.
            SQLiteDatabase sqlDB = DatabaseManager.getInstance().open();

            ContentValues cv = this.buildValues();

            // CONFLICT_IGNORE skips a row that breaks a table constraint, with no exception.
            sqlDB.insertWithOnConflict("telemetry", null, cv, SQLiteDatabase.CONFLICT_IGNORE);
            DatabaseManager.getInstance().release();
        }catch(Exception e){
        }
    }
    private ContentValues buildValues(){
        ContentValues values = new ContentValues();
        values.put("time",this.time);
        values.put("text",this.text);
        values.put("type",this.type);
        values.put("reserved",this.reserved);

        return values;
    }
/*
###################################
			PUBLIC METHOD
===================================
*/
    public JSONObject toJson(){
        JSONObject jsonObj = new JSONObject();

        try {
            // The short keys ti, te, ty and r stand for time, text, type and reserved; whatever
            // reads this JSON must use the same keys.
            jsonObj.put("ti",this.time);
            jsonObj.put("te",this.text);
            jsonObj.put("ty",this.type);
            jsonObj.put("r",this.reserved);
        }catch (Exception e){

        }

        return jsonObj;
    }

}
