/*
 * Stores app log messages in local SQLite tables and reads them back for reporting. The
 * text-and-type constructor adds a row to user_logs through OctopusWriter, but only when logging
 * is on and a username is found. The boolean-flag constructor always adds a time and text row to
 * wrong_message. The context-only constructor makes an instance whose read methods load every
 * wrong_message row, newest first, as LogEntry objects and return them as HTML, a JSON array or a
 * JSON string. The cursor constructor rebuilds one object from a row that has user, time, text,
 * type and sended columns.
 */
package com.syvidor.kotzulla.octopus.kot_Classes.monitor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syvidor.kotzulla.octopus.kot_Classes.AppState;
import com.syvidor.kotzulla.octopus.kot_Classes.database.OctopusDatabase;
import com.syvidor.kotzulla.octopus.kot_Classes.database.OctopusWriter;
import com.syvidor.kotzulla.octopus.kot_Classes.settings.AppSettings;
import com.syvidor.kotzulla.octopus.kot_Classes.settings.AccountSettings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageLog {
    //  #####	 ======================	#####
//            FIELDS
//  #####	 ======================	#####
    public String user = "";
    public long time = 0;
    public String text = "";
    public int type = 0;
    /**
     * Only the cursor constructor assigns this, so saveLog stores 0 unless the value came from a
     * loaded row.
     */
    public int sended = 0;

    /**
     * Null unless a constructor stored it; loadEntries, saveLog and the reporting methods all
     * depend on it.
     */
    private Context context;

    /**
     * Writes only when the logs setting is "1". The user falls back from AppState.username to the saved
     * username, and nothing is written if both are empty. When logging is off, context stays null
     * and later loads fail.
     */
    public MessageLog( Context context,  String text,  int type){
        Boolean doLog = false;
        AppSettings setting = new AppSettings(context);
        if(setting.logs.equals("1")) {
            this.context = context;
            // The timestamp comes from AppState.getCurrentTimestamp, not directly from the system
            // clock.
            this.time = AppState.getCurrentTimestamp(context);
            this.user = AppState.username;
            if(this.user.equals("")){
                AccountSettings appSettings = new AccountSettings(this.context);
                this.user = appSettings.username;
            }
            this.text = text;
            this.type = type;
            doLog = true;
        }

        if(doLog) {
            // Skips the insert when neither AppState nor the saved account settings supply a
            // username.
            if(!this.user.equals("")) {
                this.saveLog();
            }
        }
	}
	/**
	 * Writes a wrong_message row with the current timestamp and the text without checking the logs
	 * setting; the boolean argument is not read and the user and type fields keep their defaults.
	 */
	public MessageLog( Context context,  String text,boolean simply) {
        this.context = context;
        this.time = AppState.getCurrentTimestamp(context);
        this.text = text;

        ContentValues values = new ContentValues();
        values.put("time",this.time);
        values.put("text",this.text);
        new OctopusWriter(this.context).insertRow("wrong_message", values);
	}
    /**
     * Keeps only the context, which the read methods need to open the database; the boolean is not
     * read.
     */
    public MessageLog( Context context, boolean state) {
        this.context = context;
    }
    /**
     * Each column is copied only when it is not NULL, so a NULL cell leaves that field at its
     * default of "" or 0.
     */
    public MessageLog(Cursor cursor){
        if(!cursor.isNull(cursor.getColumnIndex("user"))){
            this.user = cursor.getString(cursor.getColumnIndex("user"));
        }
        if(!cursor.isNull(cursor.getColumnIndex("time"))){
            this.time = cursor.getLong(cursor.getColumnIndex("time"));
        }
        if(!cursor.isNull(cursor.getColumnIndex("text"))){
            this.text = cursor.getString(cursor.getColumnIndex("text"));
        }
        if(!cursor.isNull(cursor.getColumnIndex("type"))){
            this.type = cursor.getInt(cursor.getColumnIndex("type"));
        }
        if(!cursor.isNull(cursor.getColumnIndex("sended"))){
            this.sended = cursor.getInt(cursor.getColumnIndex("sended"));
        }
    }
//	###################################
//		 	PRIVATE METHOD
//	===================================

	private List<MessageLog.LogEntry> loadEntries(){
		// Builds a fresh list on every call, so each read method queries the table again.
		List<MessageLog.LogEntry> entries = new ArrayList();
		OctopusDatabase db = new OctopusDatabase(this.context);
		SQLiteDatabase sqlDB = db.getReadableDatabase();
		// DESC on time puts the newest entry first in the HTML and JSON output.
		String query = "SELECT * FROM wrong_message ORDER BY time DESC";
		Cursor c = sqlDB.rawQuery(query, null);
		// An empty table skips the loop and returns an empty list.
		if (c.getCount() > 0) {

			if (c.moveToFirst()) {
				// moveToNext returns false after the last row, which ends the loop.
				while (true) {
					LogEntry entry = new LogEntry(c);
                    entries.add(entry);

					if (!c.moveToNext()) {
						break;
					}
				}
			}
		}

		// Each LogEntry holds its own copies of the row values, so the list stays usable after the
		// cursor and database are closed.
		c.close();
		sqlDB.close();
		return entries;
	}


	/**
	 * Maps every field to the user_logs column of the same name for saveLog.
	 */
	private ContentValues buildValues(){
        ContentValues values = new ContentValues();
        values.put("user",this.user);
        values.put("time",this.time);
        values.put("text",this.text);
        values.put("type",this.type);
        values.put("sended",this.sended);

		return values;
	}
//	###################################
//				PUBLIC METHOD
//	===================================

	public JSONObject toJson(){
		// Leaves out sended; a failed put is swallowed, so the object may come back with fewer
		// keys.
		JSONObject jsonObj = new JSONObject();

		try {
            jsonObj.put("user",this.user);
            jsonObj.put("time",this.time);
            jsonObj.put("text",this.text);
            jsonObj.put("type", this.type);
		}catch (Exception e){

		}

		return jsonObj;
	}
	public String buildHtmlLog(){

		// For two rows, the result is the heading, then two entry blocks from LogEntry.toHtml in
		// newest-first order, then the closing tags.
		List<MessageLog.LogEntry> logEntries = this.loadEntries();
		StringBuilder sb = new StringBuilder();
		sb.append("<html><head><h2>Wrong message log</h2></head><body>");
		for(MessageLog.LogEntry entry: logEntries){
			sb.append(entry.toHtml());
		}
		sb.append("</body></html>");

	return sb.toString();
	}
	public JSONArray toJsonArray(){
		JSONArray jsonArr = new JSONArray();
		// An empty table yields an empty array, not null.
		List<MessageLog.LogEntry> logEntries = this.loadEntries();
		for(MessageLog.LogEntry entry: logEntries){
			jsonArr.put(entry.toJson());
		}

		return jsonArr;
	}
    public String toJsonString(){
        JSONObject jsonObj = new JSONObject();
		JSONArray jsonArr = this.toJsonArray();
		try {
			// Wraps the array under the key "wms"; if this put throws, the method returns an empty
			// string instead of JSON.
			jsonObj.put("wms",jsonArr);
        }catch (Exception e){
            return "";
        }
        return jsonObj.toString();
    }
	public boolean hasEntries(){
		boolean hasEntry = false;
		// Loads and builds every entry just to test whether the list is empty.
		List<MessageLog.LogEntry> logEntries = this.loadEntries();
		if(logEntries.size()>0){
			hasEntry = true;
		}
		return hasEntry;
	}
    public void saveLog(){
        // Each call inserts another row, so calling saveLog after the logging constructor has
        // already saved stores the message twice.
        OctopusWriter writer = new OctopusWriter(this.context);
        ContentValues values = buildValues();
        writer.insertRow("user_logs", values);
    }
    //############################################################
//            LogEntry
//############################################################
    public static class LogEntry{
        //    ###################################
//            FIELDS
//    ===================================

        String text="";
        /**
         * Holds a wrong_message row's time and text; the package-private fields are set only by
         * the cursor constructor.
         */
        long time=0;


        //
//    ###################################
//            CONSTRUCTOR
//    ===================================
        public LogEntry(Cursor cursor){
            // Reads only the text and time columns; a NULL cell keeps the default "" or 0.
            if(!cursor.isNull(cursor.getColumnIndex("text"))){
                this.text = cursor.getString(cursor.getColumnIndex("text"));
            }
            if(!cursor.isNull(cursor.getColumnIndex("time"))){
                this.time = cursor.getLong(cursor.getColumnIndex("time"));
            }
        }
        //
//    ###################################
//            PUBLIC METHOD
//    ===================================
        public String toHtml(){
            // The time is turned into display text by AppState.formatTimestamp with its flag set
            // to true, and the text is placed inside an h4 element.
            return "#####"+
                    "<h5 style=\"color:red;\">"+AppState.formatTimestamp(this.time,true)+"</h5>" +
                    "<h4>"+this.text+"</h4>"+
                    "#####<br>" +
                    "--------------------------------<br>";
        }
        /**
         * A failed put is swallowed, so the object may lack a key.
         */
        public JSONObject toJson(){
            JSONObject jsonObj = new JSONObject();

            try {
                jsonObj.put("time",this.time);
                jsonObj.put("text",this.text);
            }catch (Exception e){

            }
            return jsonObj;
        }
    }
}
