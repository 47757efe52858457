/*
 * Carries one operation log row between a database cursor, a JSON object and ContentValues for
 * writing back. Both constructors leave absent or unreadable fields at their empty or zero
 * defaults. toValues writes every column the cursor constructor reads, so a row read and written
 * again keeps its values, except that NULLs come back as empty strings or 0. The recTextShort flag
 * is derived only on the cursor path and is never persisted.
 */
package com.syvidor.kotzulla.octopus.kot_Classes.entity;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

public class OperationLog {

    public String operName = "";
    public String recText = "";
    public String fetchedAt = "";
    public String received = "";
    public String avrCode = "";
    public long dateTime = 0;
    private boolean recTextShort = false;

    /**
     * Each column is copied only when it is not NULL, so a NULL leaves the field default.
     * recTextShort becomes true only for non-empty text shorter than 100 characters: a
     * 40-character text gives true, while an empty text or one of exactly 100 characters gives
     * false.
     */
    public OperationLog(Cursor w_cursor) {
        if (!w_cursor.isNull(w_cursor.getColumnIndex("avr"))) {
            this.avrCode = w_cursor.getString(w_cursor.getColumnIndex("avr"));
        }
        if (!w_cursor.isNull(w_cursor.getColumnIndex("date_time"))) {
            this.dateTime = w_cursor.getLong(w_cursor.getColumnIndex("date_time"));
        }
        if (!w_cursor.isNull(w_cursor.getColumnIndex("oper_name"))) {
            this.operName = w_cursor.getString(w_cursor.getColumnIndex("oper_name"));
        }
        if (!w_cursor.isNull(w_cursor.getColumnIndex("rec_text"))) {
            this.recText = w_cursor.getString(w_cursor.getColumnIndex("rec_text"));
        }
        if (!w_cursor.isNull(w_cursor.getColumnIndex("gettime"))) {
            this.fetchedAt = w_cursor.getString(w_cursor.getColumnIndex("gettime"));
        }
        if (!w_cursor.isNull(w_cursor.getColumnIndex("received"))) {
            this.received = w_cursor.getString(w_cursor.getColumnIndex("received"));
        }
        if ((recText.length() < 100) && (!recText.equals(""))) {
            this.recTextShort = true;
        }
    }

    /**
     * A date_time that getLong cannot convert falls back to 0 without stopping the parse. received
     * is set to "1" whatever the JSON holds, but a JSONException from any getString before it
     * skips that step and every later field, leaving them at their defaults. recTextShort is not
     * computed here and stays false.
     */
    public OperationLog(JSONObject jsonObject) {
        try {
            if (jsonObject.has("avr")) {
                this.avrCode = jsonObject.getString("avr");
            }
            if (jsonObject.has("date_time")) {
                try {
                    this.dateTime = jsonObject.getLong("date_time");
                } catch (Exception e) {
                    this.dateTime = 0;
                }
            }
            if (jsonObject.has("oper_name")) {
                this.operName = jsonObject.getString("oper_name");
            }
            if (jsonObject.has("rec_text")) {
                this.recText = jsonObject.getString("rec_text");
            }
            if (jsonObject.has("gettime")) {
                this.fetchedAt = jsonObject.getString("gettime");
            }
            this.received = "1";
        } catch (JSONException ex) {
        }
    }

    public String getOperName() {
        return this.operName;
    }

    public String getRecText() {
        return recText;
    }

    public boolean isRecTextShort() {
        return recTextShort;
    }

    public ContentValues toValues() {
        ContentValues w_values = new ContentValues();
        w_values.put("avr", avrCode);
        w_values.put("date_time", dateTime);
        w_values.put("oper_name", operName);
        w_values.put("rec_text", recText);
        w_values.put("gettime", fetchedAt);
        w_values.put("received", received);
        return w_values;
    }

    public void setRecTextShort(boolean recTextShort) {
        this.recTextShort = recTextShort;
    }
}
