/*
 * Holds one notification: type, title, text, time and viewed flag. It is built from a row or from
 * new values, and stored in the notify_hostory table. The value constructor stamps the current
 * system time and sets viewed to 0. save writes toContentValues through OctopusWriter.insertRow. A
 * null context turns save into a no-op.
 */
package com.syvidor.kotzulla.octopus.kot_Classes.entity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.syvidor.kotzulla.octopus.kot_Classes.database.OctopusWriter;

/**
 * Уведомления
 */
public class NotifyRecord {
    public String text = "";
    public String title = "";
    public long time = 0;
    public int type = 0;
    public int viewed = 0;

    /**
     * The cursor must sit on a row. Null columns keep the defaults "" and 0.
     */
    public NotifyRecord(Cursor cursor) {
        if (!cursor.isNull(cursor.getColumnIndex("type")))
            type = cursor.getInt(cursor.getColumnIndex("type"));
        if (!cursor.isNull(cursor.getColumnIndex("title")))
            title = cursor.getString(cursor.getColumnIndex("title"));
        if (!cursor.isNull(cursor.getColumnIndex("text")))
            text = cursor.getString(cursor.getColumnIndex("text"));
        if (!cursor.isNull(cursor.getColumnIndex("viewed")))
            viewed = cursor.getInt(cursor.getColumnIndex("viewed"));
        if (!cursor.isNull(cursor.getColumnIndex("time")))
            time = cursor.getLong(cursor.getColumnIndex("time"));
    }

    public NotifyRecord(String text, String title, int type) {
        this.text = text;
        this.title = title;
        this.type = type;
        time = System.currentTimeMillis();
        viewed = 0;
    }

    public void save(Context context) {
        if (context == null) return;
        OctopusWriter writer = new OctopusWriter(context);
        writer.insertRow("notify_hostory", toContentValues());
    }

    /**
     * Holds the five fields under the same column names the cursor constructor reads. No id is
     * included.
     */
    public ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("type", type);
        contentValues.put("text", text);
        contentValues.put("title", title);
        contentValues.put("time", time);
        contentValues.put("viewed", viewed);
        return contentValues;
    }
}
