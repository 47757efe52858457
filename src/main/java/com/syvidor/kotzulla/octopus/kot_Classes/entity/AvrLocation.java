/*
 * Stores a location point recorded for an AVR in the avr_add_locations table, and reads it back or
 * renders it as JSON. The context constructor takes its time from AppState for the "AVR_ADD_POINT"
 * key and picks the current location. It builds kid from avrId and time and saves at once, so
 * creating the object writes the row. The save also parses the location as "lat,lon" and, when
 * that works, stores a LocationRecord with the same time. The cursor constructor only loads
 * fields, and updateAddress and delete act on rows matched by id.
 */
package com.syvidor.kotzulla.octopus.kot_Classes.entity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syvidor.kotzulla.octopus.kot_Classes.AppState;
import com.syvidor.kotzulla.octopus.kot_Classes.database.DatabaseManager;
import com.syvidor.kotzulla.octopus.kot_Classes.database.OctopusDatabase;
import com.syvidor.kotzulla.octopus.kot_Classes.settings.AccountSettings;

import org.json.JSONObject;

public class AvrLocation {
    /**
     * Only the cursor constructor fills rowId, from the "id" column; otherwise it stays 0.
     */
    public long rowId = 0;
    public String avrId = "";
    public long time = 0;
    public String location = "";
    public String description = "";
    public int comeback = 0;
    public String kid = "";
    /**
     * toContentValues writes 0 for "sended" whatever this field holds.
     */
    public int sended = 0;
    /**
     * The address is not part of toContentValues; updateAddress sets it later, and a non-empty
     * value changes what toJsonForServer returns.
     */
    public String address="";

    private Context context;

    /**
     * Persists the row during construction, so each call adds one insert attempt and possibly one
     * LocationRecord.
     */
    public AvrLocation(Context context, String avrId, String description, int comeback) {
        this.context = context;
        this.description = description;
        this.avrId = avrId;
        this.comeback = comeback;
        this.time = AppState.getTimestampFor(context, avrId, "AVR_ADD_POINT");
        this.location = "";
        // A non-empty AppState.currentLocation takes precedence over the saved current location.
        if(!AppState.currentLocation.equals(""))
            this.location = AppState.currentLocation;
        else
            this.location = (new AccountSettings(context)).currentLocation;
        // For example, avrId "A7" and time 1700 give kid "A7_1700".
        this.kid = this.avrId + "_" + this.time;
        save();
    }

    /**
     * The cursor must be positioned on a row; a SQL NULL keeps the field's default. kid and
     * context are not loaded.
     */
    public AvrLocation(Cursor cursor) {
        if(!cursor.isNull(cursor.getColumnIndex("id"))) {
            this.rowId = cursor.getLong(cursor.getColumnIndex("id"));
        }
        if(!cursor.isNull(cursor.getColumnIndex("time"))) {
            this.time = cursor.getLong(cursor.getColumnIndex("time"));
        }
        if(!cursor.isNull(cursor.getColumnIndex("avr_id"))) {
            this.avrId = cursor.getString(cursor.getColumnIndex("avr_id"));
        }
        if(!cursor.isNull(cursor.getColumnIndex("location"))) {
            this.location = cursor.getString(cursor.getColumnIndex("location"));
        }
        if(!cursor.isNull(cursor.getColumnIndex("description"))) {
            this.description = cursor.getString(cursor.getColumnIndex("description"));
        }
        if(!cursor.isNull(cursor.getColumnIndex("comeback"))) {
            this.comeback = cursor.getInt(cursor.getColumnIndex("comeback"));
        }
        if(!cursor.isNull(cursor.getColumnIndex("sended"))) {
            this.sended = cursor.getInt(cursor.getColumnIndex("sended"));
        }
        if(!cursor.isNull(cursor.getColumnIndex("address"))) {
            this.address = cursor.getString(cursor.getColumnIndex("address"));
        }
    }

    private void save() {
        DatabaseManager.init(new OctopusDatabase(context));
        // With CONFLICT_IGNORE, an insert that breaks a table constraint is skipped without
        // raising. The LocationRecord step below still runs.
        DatabaseManager.getInstance().open().insertWithOnConflict("avr_add_locations", null, toContentValues(), SQLiteDatabase.CONFLICT_IGNORE);
        DatabaseManager.getInstance().release();
        // "55.75,37.62" gives lat 55.75 and lon 37.62. "55.75" has no index 1, so the exception is
        // caught and no LocationRecord is saved.
        try {
            double lat = Double.parseDouble(this.location.split(",")[0]);
            double lon = Double.parseDouble(this.location.split(",")[1]);
            new LocationRecord(context, lat, lon, this.time).save();
        } catch (Exception e) {

        }
    }

    /**
     * Sets only the address column of the row whose id equals the given string, opening and
     * releasing the shared manager around the update.
     */
    public static void updateAddress(Context context, String id, String address) {
        ContentValues values = new ContentValues();
        values.put("address", address);
        DatabaseManager.init(new OctopusDatabase(context));
        DatabaseManager.getInstance().open().updateWithOnConflict("avr_add_locations",
                values, "id = ?", new String[]{id}, SQLiteDatabase.CONFLICT_IGNORE);
        DatabaseManager.getInstance().release();
    }

    public void delete() {
        DatabaseManager.init(new OctopusDatabase(context));
        DatabaseManager.getInstance().open().delete("avr_add_locations", "id = ?",
                new String[] { String.valueOf(this.rowId) });
        DatabaseManager.getInstance().release();
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("avr_id", this.avrId);
            json.put("time", this.time);
            json.put("location", this.location);
            json.put("description", this.description);
            json.put("comeback", this.comeback);
        } catch (Exception e) {}
        return json;
    }

    /**
     * Always puts "l". A non-empty address returns just that key; otherwise "id" is added only
     * when sendExtraData is false, e.g. {"l":"55.75,37.62","id":12}.
     */
    public JSONObject toJsonForServer(boolean sendExtraData) {
        JSONObject json = new JSONObject();
        try {
            json.put("l", this.location);
            if(!address.equals(""))
                return json;
            if(!sendExtraData)
                json.put("id", this.rowId);
        } catch (Exception e) {}
        return json;
    }

    /**
     * rowId and address are left out, so an insert from these values does not set the id or
     * address columns.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("avr_id", this.avrId);
        values.put("time", this.time);
        values.put("location", this.location);
        values.put("description", this.description);
        values.put("comeback", this.comeback);
        values.put("kid", this.kid);
        values.put("sended", 0);
        return values;
    }
}
