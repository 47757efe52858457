/*
 * Records a piece of scanned text with a time from TimeChecker and writes it to the scanned_data
 * table through OctopusWriter as soon as it is built. It can also be read back from a cursor or
 * rendered as JSON with "time" and "text" keys.
 */
package com.syvidor.kotzulla.octopus.kot_Classes.entity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.syvidor.kotzulla.octopus.kot_Classes.database.OctopusWriter;
import com.syvidor.kotzulla.octopus.kot_Classes.monitor.TimeChecker;

import org.json.JSONObject;

public class ScannedData {
    Context context = null;
    public long time = 0;
    public String text = "";

    /**
     * Construction persists immediately: the time is fetched first, then save() inserts the row.
     */
    public ScannedData(Context context, String text) {
        this.context = context;
        this.text = text;
        this.time = (new TimeChecker(context)).validateAndGetTime(false, "", "");
        save();
    }

    /**
     * Loads only text and time; context stays null, so this object has no database access.
     */
    public ScannedData(Cursor cursor) {
        if(!cursor.isNull(cursor.getColumnIndex("text"))) {
            this.text = cursor.getString(cursor.getColumnIndex("text"));
        }
        if(!cursor.isNull(cursor.getColumnIndex("time"))) {
            this.time = cursor.getLong(cursor.getColumnIndex("time"));
        }
    }

    private void save() {
        // With no context there is no writer to build, so nothing is inserted.
        if(context==null)
            return;
        OctopusWriter writer = new OctopusWriter(context);
        writer.insertRow("scanned_data", toContentValues());
    }

    private ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("time", this.time);
        values.put("text", this.text);
        return values;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("time", this.time);
            json.put("text", this.text);
        } catch (Exception e) {}
        return json;
    }

}
