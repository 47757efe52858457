/*
 * Carries the times and locations of the four trip stages of one avr: trip-to, arrival, start and
 * finish. It is read from a database row or from a JSON object, and written back as JSON. syncTrip
 * compares the record with the avr_done row that has the same avr_id. It copies stages into that
 * row in a fixed order, each only if the stage before it was copied, and returns how many stages
 * it wrote. Throughout, a time of 0 or a location of "" means the stage is not set.
 */
package com.syvidor.kotzulla.octopus.kot_Classes.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Информация о рейсах авр
 */
public class AvrTripRecord {

    public String avrId = "";
    public String tripToLocation = "";
    public long tripToTime = 0;
    public String arriveLocation = "";
    public long arriveTime = 0;
    public String startLocation = "";
    public long startTime = 0;
    public String finishLocation = "";
    public long finishTime = 0;

    /**
     * The cursor must sit on a row. A null column leaves the default, "" or 0.
     */
    public AvrTripRecord(Cursor cursor) {
        if (!cursor.isNull(cursor.getColumnIndex("Location_TripTo")))
            tripToLocation = cursor.getString(cursor.getColumnIndex("Location_TripTo"));
        if (!cursor.isNull(cursor.getColumnIndex("Location_Arrive")))
            arriveLocation = cursor.getString(cursor.getColumnIndex("Location_Arrive"));
        if (!cursor.isNull(cursor.getColumnIndex("Location_Start")))
            startLocation = cursor.getString(cursor.getColumnIndex("Location_Start"));
        if (!cursor.isNull(cursor.getColumnIndex("Location_Finish")))
            finishLocation = cursor.getString(cursor.getColumnIndex("Location_Finish"));
        if (!cursor.isNull(cursor.getColumnIndex("avr_id")))
            avrId = cursor.getString(cursor.getColumnIndex("avr_id"));
        if (!cursor.isNull(cursor.getColumnIndex("Date_Time_TripTo")))
            tripToTime = cursor.getLong(cursor.getColumnIndex("Date_Time_TripTo"));
        if (!cursor.isNull(cursor.getColumnIndex("Date_Time_Arrive")))
            arriveTime = cursor.getLong(cursor.getColumnIndex("Date_Time_Arrive"));
        if (!cursor.isNull(cursor.getColumnIndex("Date_Time_Start")))
            startTime = cursor.getLong(cursor.getColumnIndex("Date_Time_Start"));
        if (!cursor.isNull(cursor.getColumnIndex("Date_Time_Finish")))
            finishTime = cursor.getLong(cursor.getColumnIndex("Date_Time_Finish"));
    }

    /**
     * Reads seven keys; the finish location and time are not read and stay "" and 0. getLong
     * throws JSONException for a value it cannot convert to a number. That stops reading at that
     * key, so it and every key after it keep their defaults.
     */
    public AvrTripRecord(JSONObject object) {
        try {
            if (object.has("avr_id")) {
                avrId = object.getString("avr_id");
            }
            if (object.has("Location_TripTo")) {
                tripToLocation = object.getString("Location_TripTo");
            }
            if (object.has("Location_Arrive")) {
                arriveLocation = object.getString("Location_Arrive");
            }
            if (object.has("Location_Start")) {
                startLocation = object.getString("Location_Start");
            }
            if (object.has("Date_Time_TripTo")) {
                tripToTime = object.getLong("Date_Time_TripTo");
            }
            if (object.has("Date_Time_Arrive")) {
                arriveTime = object.getLong("Date_Time_Arrive");
            }
            if (object.has("Date_Time_Start")) {
                startTime = object.getLong("Date_Time_Start");
            }
        } catch (JSONException ignored) {
        }
    }

    /**
     * Reads through reader and writes through writer. It closes its own cursor but not either
     * database, so the caller still owns both handles.
     */
    public int syncTrip(SQLiteDatabase reader, SQLiteDatabase writer){
        //Для начала найти информацию из БД
        Cursor cursor = reader.rawQuery("SELECT * FROM avr_done WHERE avr_id = ?", new String[]{avrId});
        AvrRecord avrRecord = null;
        // The stored row is used only when exactly one avr_done row matches. With zero rows or
        // several, avrRecord stays null and the method returns 0 without writing. The loop runs
        // once.
        if (cursor.getCount() == 1 && cursor.moveToFirst()) {
            do {
                avrRecord = new AvrRecord(cursor);
            } while (cursor.moveToNext());
        }
        cursor.close();
        if (avrRecord == null) return 0; //На случай, если записи по какой либо причине нет в avr_done
        ContentValues contentValues = new ContentValues();
        int result = 0;
        // A stage is copied only if its time is non-zero and its location non-empty, and both
        // differ from the stored values. Arrival is checked only inside the trip-to branch, and
        // start only inside the arrival branch. Example: stored trip-to is 100/"A" and this record
        // has 200/"B", so result is 1. If arrival is also new, result is 2. If this record's
        // trip-to time is still 100, nothing is copied and 0 is returned, even when arrival and
        // start are new. Finish is never copied here.
        if (tripToTime != 0 && avrRecord.tripToTime != tripToTime && !"".equals(tripToLocation) && !avrRecord.tripToLocation.equals(tripToLocation)){
            result = 1;
            contentValues.put("Date_Time_TripTo", tripToTime);
            contentValues.put("Location_TripTo", tripToLocation);
            if (arriveTime != 0 && avrRecord.arriveTime != arriveTime && !"".equals(arriveLocation) && !avrRecord.arriveLocation.equals(arriveLocation)){
                result = 2;
                contentValues.put("Date_Time_Arrive", arriveTime);
                contentValues.put("Location_Arrive", arriveLocation);
                if (startTime != 0 && avrRecord.startTime != startTime && !"".equals(startLocation) && !avrRecord.startLocation.equals(startLocation)) {
                    result = 3;
                    contentValues.put("Date_Time_Start", startTime);
                    contentValues.put("Location_Start", startLocation);
                }
            }
        }
        // With no new stage the update is skipped. The return value reports the stages put into
        // contentValues, not whether the update changed a row.
        if (contentValues.size() > 0) {
            // With CONFLICT_IGNORE, a constraint conflict leaves the row unchanged and raises no
            // error.
            writer.updateWithOnConflict("avr_done", contentValues, "avr_id = ?", new String[]{avrId}, SQLiteDatabase.CONFLICT_IGNORE);
        }
        return result;
    }

    /**
     * Writes all nine keys, including the finish pair, which the JSON constructor does not read
     * back.
     */
    public JSONObject toJson() {
        JSONObject result = new JSONObject();
        try {
            result.put("avr_id", avrId);
            result.put("Location_TripTo", tripToLocation);
            result.put("Location_Arrive", arriveLocation);
            result.put("Location_Start", startLocation);
            result.put("Location_Finish", finishLocation);
            result.put("Date_Time_TripTo", tripToTime);
            result.put("Date_Time_Arrive", arriveTime);
            result.put("Date_Time_Start", startTime);
            result.put("Date_Time_Finish", finishTime);
        } catch (Exception ignored) {
        }
        return result;
    }

}
