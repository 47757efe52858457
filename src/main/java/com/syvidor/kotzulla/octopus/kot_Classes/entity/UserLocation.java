/*
 * Records a user's position with a timestamp and a sent flag, and serialises it both as database
 * values and as JSON. It is built from a live Location with sended=0, or from a stored row.
 * toValues includes sended for storage, while toJson leaves it out.
 */
package com.syvidor.kotzulla.octopus.kot_Classes.entity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;

import com.syvidor.kotzulla.octopus.kot_Classes.AppState;

import org.json.JSONObject;

public class UserLocation {
    public String user = "";
    public long time = 0;
    public double latitude = 0;
    public double longitude = 0;
    public int sended = 0;

    public UserLocation(Context context, String user, Location location) {
        this.user = user;
        // The time is taken from the app clock at creation, not from the location fix.
        this.time = AppState.getCurrentTimestamp(context);
        this.latitude = location.getLatitude();
        this.longitude = location.getLongitude();
        this.sended = 0;
    }

    /**
     * Null columns keep the field defaults: "" for user, 0 for the rest.
     */
    public UserLocation(Cursor c) {
        if (!c.isNull(c.getColumnIndex("user")))
            user = c.getString(c.getColumnIndex("user"));
        if (!c.isNull(c.getColumnIndex("time")))
            time = c.getLong(c.getColumnIndex("time"));
        if (!c.isNull(c.getColumnIndex("latitude")))
            latitude = c.getDouble(c.getColumnIndex("latitude"));
        if (!c.isNull(c.getColumnIndex("longitude")))
            longitude = c.getDouble(c.getColumnIndex("longitude"));
        if (!c.isNull(c.getColumnIndex("sended")))
            sended = c.getInt(c.getColumnIndex("sended"));
    }

    /**
     * JSON errors are swallowed, which can leave the later keys out.
     */
    public JSONObject toJson() {
        JSONObject l = new JSONObject();
        try {
            l.put("user", user);
            l.put("time", time);
            l.put("latitude", latitude);
            l.put("longitude", longitude);
        } catch (Exception e) {}
        return l;
    }

    public ContentValues toValues() {
        ContentValues v = new ContentValues();
        v.put("user", user);
        v.put("time", time);
        v.put("latitude", latitude);
        v.put("longitude", longitude);
        v.put("sended", sended);
        return v;
    }
}
