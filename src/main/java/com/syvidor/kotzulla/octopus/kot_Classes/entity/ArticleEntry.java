/*
 * Holds one spare-part request tied to an avr id, built either from a database row or from
 * explicit values. It can be turned into ContentValues for storage or into JSON for sending. save,
 * update and delete each create a new OctopusWriter from the given Context. save and update pass
 * this object to the writer; delete passes only the id, as a string.
 */
package com.syvidor.kotzulla.octopus.kot_Classes.entity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.syvidor.kotzulla.octopus.kot_Classes.database.OctopusWriter;

import org.json.JSONObject;

/**
 * Запросы на запчасти
 */
public class ArticleEntry {

    /**
     * Row id; only the cursor constructor sets it, so an entry made from explicit values keeps 0
     * and delete passes "0".
     */
    public long id = 0;
    public String avrId;
    public long date;
    public String art;
    public String code;
    public int qty;

    /**
     * The cursor must already sit on a row. A null column is skipped, so the field keeps its
     * default: 0 for numbers, null for strings.
     */
    public ArticleEntry(Cursor cursor) {
        if (! cursor.isNull(cursor.getColumnIndex("id"))){
            id = cursor.getLong(cursor.getColumnIndex("id"));
        }
        if (! cursor.isNull(cursor.getColumnIndex("avr_id"))){
            avrId = cursor.getString(cursor.getColumnIndex("avr_id"));
        }
        if (! cursor.isNull(cursor.getColumnIndex("date"))){
            date = cursor.getLong(cursor.getColumnIndex("date"));
        }
        if (! cursor.isNull(cursor.getColumnIndex("code"))){
            this.code = cursor.getString(cursor.getColumnIndex("code"));
        }
        if (! cursor.isNull(cursor.getColumnIndex("art"))){
            this.art = cursor.getString(cursor.getColumnIndex("art"));
        }
        if (! cursor.isNull(cursor.getColumnIndex("qty"))){
            this.qty = cursor.getInt(cursor.getColumnIndex("qty"));
        }
    }

    /**
     * id is not taken here and stays 0.
     */
    public ArticleEntry(String avrId, long date, String code, String art, int qty) {
        this.date = date;
        this.avrId = avrId;
        this.code = code;
        this.art = art;
        this.qty = qty;
    }

    public void save(Context context) {
        new OctopusWriter(context).insertUsedSpareRequest(this);
    }

    public void delete(Context context) {
        new OctopusWriter(context).deleteUsedSpareRequest(String.valueOf(this.id));
    }

    public void update(Context context) {
        new OctopusWriter(context).updateSpareRequest(this);
    }

    public String getArt() {
        return art;
    }

    public String getCode() {
        return code;
    }

    /**
     * id is not included. If a put throws, the exception is swallowed and the keys written so far
     * are returned.
     */
    public JSONObject toJson() {
        JSONObject result = new JSONObject();
        try {
            result.put("avr_id", avrId);
            result.put("date", date);
            result.put("code", code);
            result.put("art", art);
            result.put("qty", qty);
        } catch (Exception ignored) {
        }
        return result;
    }

    public int getQty() {
        return qty;
    }

    /**
     * Uses the same column names the cursor constructor reads. id is left out.
     */
    public ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("avr_id", avrId);
        contentValues.put("date", date);
        contentValues.put("code", code);
        contentValues.put("art", art);
        contentValues.put("qty", qty);
        return contentValues;
    }

    public void setQty(int qty) {
        this.qty = qty;
    }
}
