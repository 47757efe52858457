/*
 * Queues a task id for an avr in the pi_data table. The record carries a time and a sended flag.
 * The three-argument constructor takes its time from AppState.getCurrentTimestamp and keeps the
 * Context. The cursor constructor has no Context. save therefore returns without writing for an
 * object read from the database, and writes a new row only for one made with a Context.
 */
package com.syvidor.kotzulla.octopus.kot_Classes.entity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import org.json.JSONObject;

import com.syvidor.kotzulla.octopus.kot_Classes.AppState;
import com.syvidor.kotzulla.octopus.kot_Classes.database.OctopusWriter;

public class ScheduledTask {
    Context context = null;
    public long time = 0;
    public String avrId = "";
    public String taskId = "";
    public int sended = 0;

    /**
     * sended starts at 0.
     */
    public ScheduledTask(Context context, String avrId, String taskId) {
        this.context = context;
        this.avrId = avrId;
        this.taskId = taskId;
        time = AppState.getCurrentTimestamp(context);
    }

    /**
     * The cursor must sit on a row. Null columns keep the defaults "" and 0.
     */
    public ScheduledTask(Cursor cursor) {
        if (!cursor.isNull(cursor.getColumnIndex("avr_id")))
            avrId = cursor.getString(cursor.getColumnIndex("avr_id"));
        if (!cursor.isNull(cursor.getColumnIndex("taskid")))
            taskId = cursor.getString(cursor.getColumnIndex("taskid"));
        if (!cursor.isNull(cursor.getColumnIndex("time")))
            time = cursor.getLong(cursor.getColumnIndex("time"));
        if (!cursor.isNull(cursor.getColumnIndex("sended")))
            sended = cursor.getInt(cursor.getColumnIndex("sended"));
    }

    private ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("time", time);
        contentValues.put("avr_id", avrId);
        contentValues.put("taskid", taskId);
        contentValues.put("sended", sended);
        return contentValues;
    }

    public void save() {
        if (context == null) return;
        OctopusWriter writer = new OctopusWriter(context);
        writer.insertRow("pi_data", toContentValues());
    }

    /**
     * sended is not included, only time, avr_id and taskid. An exception from put is swallowed and
     * the keys written so far are returned.
     */
    public JSONObject toJson() {
        JSONObject result = new JSONObject();
        try {
            result.put("time", time);
            result.put("avr_id", avrId);
            result.put("taskid", taskId);
        } catch (Exception ignored) {
        }
        return result;
    }
}
