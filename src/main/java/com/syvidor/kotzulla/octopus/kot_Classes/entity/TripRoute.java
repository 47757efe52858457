/*
 * Stores route details for one request: departure and arrival addresses, total, elapsed and
 * estimated distance, and the time of the last update. It is built from a table row or created
 * fresh for an avrId, merged with values from a JSON reply through updateFromJson, and saved
 * through toContentValues. timeText is a cached, formatted copy of time, and toString uses it to
 * build a multi-line text summary.
 */
package com.syvidor.kotzulla.octopus.kot_Classes.entity;

import android.content.ContentValues;
import android.database.Cursor;

import com.syvidor.kotzulla.octopus.kot_Classes.AppState;

import org.json.JSONObject;

public class TripRoute{

    public String avrId="";
    public String tripToAddress="";
    public String arriveAddress="";
    public String totalDistance="";
    public String elapsedDistance="";
    public String estimatedDistance="";
    public long time=0;
    /**
     * Filled only when time is set from a non-zero column or by updateFromJson. The String
     * constructor sets time but leaves this empty, so toString omits the update line until the
     * first merge.
     */
    public String timeText="";

    public TripRoute(Cursor cursor){
        if(!cursor.isNull(cursor.getColumnIndex("avr_id"))){avrId=cursor.getString(cursor.getColumnIndex("avr_id"));}
        if(!cursor.isNull(cursor.getColumnIndex("tripto_address"))){tripToAddress=cursor.getString(cursor.getColumnIndex("tripto_address"));}
        if(!cursor.isNull(cursor.getColumnIndex("arrive_address"))){arriveAddress=cursor.getString(cursor.getColumnIndex("arrive_address"));}
        if(!cursor.isNull(cursor.getColumnIndex("total_distance"))){totalDistance=cursor.getString(cursor.getColumnIndex("total_distance"));}
        if(!cursor.isNull(cursor.getColumnIndex("elapsed_distance"))){elapsedDistance=cursor.getString(cursor.getColumnIndex("elapsed_distance"));}
        if(!cursor.isNull(cursor.getColumnIndex("estimated_distance"))){estimatedDistance=cursor.getString(cursor.getColumnIndex("estimated_distance"));}
        // A zero time from the row leaves timeText empty rather than formatting zero.
        if(!cursor.isNull(cursor.getColumnIndex("time"))){
            time=cursor.getLong(cursor.getColumnIndex("time"));
            if(time!=0){
                timeText=AppState.formatTimestamp(time, false);
            }
        }
    }
    public TripRoute(String avrId){
        super();
        this.avrId=avrId;
        time=System.currentTimeMillis();

    }
    /**
     * Merges a reply. A key that is absent or whose text is empty keeps the old value, so a
     * partial reply cannot erase known fields. time is set to now even when no field changed. The
     * method returns false only if an exception is thrown, and any fields already assigned stay
     * changed.
     */
    public boolean updateFromJson(JSONObject jo){
        try{
            if(jo.has("tripto_address") && !jo.get("tripto_address").toString().equals("")){tripToAddress= jo.get("tripto_address").toString();}
            if(jo.has("arrive_address") && !jo.get("arrive_address").toString().equals("")){arriveAddress= jo.get("arrive_address").toString();}
            if(jo.has("total_distance") && !jo.get("total_distance").toString().equals("")){totalDistance= jo.get("total_distance").toString();}
            if(jo.has("elapsed_distance") && !jo.get("elapsed_distance").toString().equals("")){elapsedDistance = jo.get("elapsed_distance").toString();}
            if(jo.has("estimated_distance") && !jo.get("estimated_distance").toString().equals("")){estimatedDistance=jo.get("estimated_distance").toString();}
            time=System.currentTimeMillis();
            timeText=AppState.formatTimestamp(time, false);
            return true;
        }catch (Exception e){
            return false;
        }
    }
    public ContentValues toContentValues(){
        ContentValues values = new ContentValues();
        values.put("avr_id",avrId);
        values.put("tripto_address",tripToAddress);
        values.put("arrive_address",arriveAddress);
        values.put("total_distance",totalDistance);
        values.put("elapsed_distance",elapsedDistance);
        values.put("estimated_distance", estimatedDistance);
        // A zero time is replaced by the current time, and the field itself is updated. timeText
        // is not refreshed here.
        if(time==0){time=System.currentTimeMillis();}
        values.put("time",time);
        return values;
    }

    /**
     * Adds one line for each non-empty field: departed, arrived, distance, travelled, remaining
     * and updated. The three distances get a " км" suffix. For example, if only totalDistance "12"
     * is set, the result is "Расстояние: 12 км\n". The last line has no trailing newline, and an
     * empty route gives "".
     */
    @Override
    public String toString(){
        StringBuilder sb=new StringBuilder();
        if(!tripToAddress.equals("")){
            sb.append("Выехали: ").append(tripToAddress).append("\n");
        }
        if(!arriveAddress.equals("")){
            sb.append("Приехали: ").append(arriveAddress).append("\n");
        }
        if(!totalDistance.equals("")){
            sb.append("Расстояние: ").append(totalDistance).append(" км").append("\n");
        }
        if(!elapsedDistance.equals("")){
            sb.append("Проехали: ").append(elapsedDistance).append(" км").append("\n");
        }
        if(!estimatedDistance.equals("")){
            sb.append("Осталось: ").append(estimatedDistance).append(" км").append("\n");
        }
        if(!timeText.equals("")){
            sb.append("Обновлено: ").append(timeText);
        }
        return sb.toString();
    }}
