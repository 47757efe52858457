/*
 * Logs trip start and stop in go_back. The context constructor saves at once: a start inserts a
 * row with the departure time and location and stopTime 0, while a stop passes itself to
 * OctopusWriter.updateGoBack instead of inserting. The cursor constructor only reads the four
 * stored fields and writes nothing.
 */
package com.syvidor.kotzulla.octopus.kot_Classes.entity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.syvidor.kotzulla.octopus.kot_Classes.AppState;
import com.syvidor.kotzulla.octopus.kot_Classes.database.OctopusWriter;

import org.json.JSONObject;

public class TripLog {
    Context context = null;
    public long goTime = 0;
    public long stopTime = 0;
    public String goLoc = "";
    public String stopLoc = "";
    private boolean isStop = false;

    /**
     * stop picks which half gets the location and the current timestamp; the other half keeps its
     * defaults of 0 and "".
     */
    public TripLog(Context context, String location, boolean stop) {
        this.context = context;
        isStop = stop;
        if (!stop) {
            goLoc = location;
            goTime = AppState.getCurrentTimestamp(context);
        } else {
            stopLoc = location;
            stopTime = AppState.getCurrentTimestamp(context);
        }

        // Saving in the constructor means every trip made with a context is written at once.
        save();
    }

    public TripLog(Cursor c) {
        if (!c.isNull(c.getColumnIndex("goTime")))
            goTime = c.getLong(c.getColumnIndex("goTime"));
        if (!c.isNull(c.getColumnIndex("stopTime")))
            stopTime = c.getLong(c.getColumnIndex("stopTime"));
        if (!c.isNull(c.getColumnIndex("goLoc")))
            goLoc = c.getString(c.getColumnIndex("goLoc"));
        if (!c.isNull(c.getColumnIndex("stopLoc")))
            stopLoc = c.getString(c.getColumnIndex("stopLoc"));
    }

    private void save() {
        if (context == null) return;

        if (!isStop) {
            new OctopusWriter(context).insertRow("go_back", buildGoValues());
        } else {
            new OctopusWriter(context).updateGoBack(this);
        }
    }

    private ContentValues buildGoValues() {
        ContentValues v = new ContentValues();
        v.put("goTime", goTime);
        v.put("goLoc", goLoc);
        // A started trip is stored with stopTime 0 until a stop record is saved.
        v.put("stopTime", 0);
        return v;
    }

    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("goTime", goTime);
            obj.put("goLoc", goLoc);
            obj.put("stopTime", stopTime);
            obj.put("stopLoc", stopLoc);
        } catch (Exception e) {}
        return obj;
    }

    /**
     * Holds only the arrival columns, matching what a stop adds to a row that already exists.
     */
    public ContentValues buildStopValues() {
        ContentValues v = new ContentValues();
        v.put("stopTime", stopTime);
        v.put("stopLoc", stopLoc);
        return v;
    }
}
