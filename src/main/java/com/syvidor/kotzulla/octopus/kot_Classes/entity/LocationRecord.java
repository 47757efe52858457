/*
 * Represents one location point for user_locations_data. It is built from manual coordinates, from
 * an Android Location fix, or from a stored row. save inserts it and keeps the generated id, and
 * markSended then sets sended=1 on that same row. Records read from a cursor have no context, so
 * save and markSended do nothing for them.
 */
package com.syvidor.kotzulla.octopus.kot_Classes.entity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.os.Build;

import com.syvidor.kotzulla.octopus.kot_Classes.AppState;
import com.syvidor.kotzulla.octopus.kot_Classes.database.OctopusWriter;

import org.json.JSONObject;

public class LocationRecord {
    /**
     * Stays -1 until save or the cursor sets it. markSended needs a value above 0.
     */
    private long id = -1;
    public long time = 0;
    public double lat = 0;
    public double lon = 0;
    public double alt = 0;
    public float acc = 0;
    public String provider = "";
    public long locTime = 0;
    public float prevDif = 0;
    public int isMock = 0;
    private int sended = 0;
    private Context context;

    // Конструктор для ручного добавления точки
    public LocationRecord(Context context, double lat, double lon, long time) {
        this.context = context;
        this.time = time;
        // Manual points get prevDif -2 and provider "add_loc", and keep alt, acc, locTime and
        // isMock at 0.
        this.prevDif = -2;
        this.lat = lat;
        this.lon = lon;
        this.provider = "add_loc";
    }

    public LocationRecord(Context context, Location location, float prevDif) {
        this.context = context;
        // time comes from the app clock when the record is made, while locTime below is the fix's
        // own time from the device.
        this.time = AppState.getCurrentTimestamp(context);
        this.prevDif = prevDif;

        lat = location.getLatitude();
        lon = location.getLongitude();
        alt = location.getAltitude();
        acc = location.getAccuracy();
        locTime = location.getTime();
        provider = location.getProvider();

        // 2 — фиктивное местоположение, 1 — настоящее
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Below API 18 this line is skipped and isMock stays 0, meaning the origin was not
            // checked.
            isMock = location.isFromMockProvider() ? 2 : 1;
        }
    }

    public LocationRecord(Cursor c) {
        if (!c.isNull(c.getColumnIndex("id")))
            id = c.getLong(c.getColumnIndex("id"));
        if (!c.isNull(c.getColumnIndex("time")))
            time = c.getLong(c.getColumnIndex("time"));
        if (!c.isNull(c.getColumnIndex("lat")))
            lat = c.getDouble(c.getColumnIndex("lat"));
        if (!c.isNull(c.getColumnIndex("lon")))
            lon = c.getDouble(c.getColumnIndex("lon"));
        if (!c.isNull(c.getColumnIndex("alt")))
            alt = c.getDouble(c.getColumnIndex("alt"));
        if (!c.isNull(c.getColumnIndex("acc")))
            acc = c.getFloat(c.getColumnIndex("acc"));
        if (!c.isNull(c.getColumnIndex("provider")))
            provider = c.getString(c.getColumnIndex("provider"));
        if (!c.isNull(c.getColumnIndex("loctime")))
            locTime = c.getLong(c.getColumnIndex("loctime"));
        if (!c.isNull(c.getColumnIndex("prev_dif")))
            prevDif = c.getFloat(c.getColumnIndex("prev_dif"));
        if (!c.isNull(c.getColumnIndex("ismock")))
            isMock = c.getInt(c.getColumnIndex("ismock"));
        if (!c.isNull(c.getColumnIndex("sended")))
            sended = c.getInt(c.getColumnIndex("sended"));
    }

    public void save() {
        if (context == null) return;
        // The row id returned by insertRow is kept for markSended. A result of 0 or less makes
        // markSended skip the update.
        id = new OctopusWriter(context).insertRow("user_locations_data", toValues());
    }

    /**
     * Leaves out id and sended, which only matter for local storage.
     */
    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("time", time);
            obj.put("lat", lat);
            obj.put("lon", lon);
            obj.put("alt", alt);
            obj.put("acc", acc);
            obj.put("provider", provider);
            obj.put("loctime", locTime);
            obj.put("prev_dif", prevDif);
            obj.put("ismock", isMock);
        } catch (Exception e) {}
        return obj;
    }

    public ContentValues toValues() {
        ContentValues v = new ContentValues();
        v.put("time", time);
        v.put("lat", lat);
        v.put("lon", lon);
        v.put("alt", alt);
        v.put("acc", acc);
        v.put("provider", provider);
        v.put("loctime", locTime);
        v.put("prev_dif", prevDif);
        v.put("ismock", isMock);
        v.put("sended", sended);
        return v;
    }

    /**
     * Needs both a context and a saved id, so it has no effect before save or on cursor-built
     * records.
     */
    public void markSended() {
        if (context != null && id > 0) {
            sended = 1;
            ContentValues v = new ContentValues();
            v.put("sended", sended);
            new OctopusWriter(context).updateRows("user_locations_data",
                    "id", String.valueOf(id), v);
        }
    }
}
