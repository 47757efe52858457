/*
 * Holds one service history entry, which arrives either as a database row or as a JSON object and
 * is written back as ContentValues. Both constructors copy a field only when its source value is
 * present, so absent values keep the defaults of "" or 0. finishTime is kept as text rather than a
 * number. The cursor constructor does not read "ufield", while toContentValues writes it, so a
 * record loaded from the table and saved again writes "" there.
 */
package com.syvidor.kotzulla.octopus.kot_Classes.entity;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceRecord{

    public String serialNo="";
    public String avrNo="";
    public String finishTime = "";
    public String servCode="";
    public String problemDesc="";
    public String workDesc="";
    public String ceName="";
    public String workTypeCode="";
    public String userField="";
    public long time =0;

    public ServiceRecord (Cursor cursor){
        if(!cursor.isNull(cursor.getColumnIndex("Serial_No"))){serialNo =cursor.getString(cursor.getColumnIndex("Serial_No"));}
        if(!cursor.isNull(cursor.getColumnIndex("AVR_No"))){avrNo=cursor.getString(cursor.getColumnIndex("AVR_No"));}
        if(!cursor.isNull(cursor.getColumnIndex("Date_Time_Finish"))){finishTime = cursor.getString(cursor.getColumnIndex("Date_Time_Finish"));}
        if(!cursor.isNull(cursor.getColumnIndex("Serv_Code"))){servCode = cursor.getString(cursor.getColumnIndex("Serv_Code")); }
        if(!cursor.isNull(cursor.getColumnIndex("Problem_Desc"))){problemDesc = cursor.getString(cursor.getColumnIndex("Problem_Desc"));}
        if(!cursor.isNull(cursor.getColumnIndex("Work_Desc"))){workDesc=cursor.getString(cursor.getColumnIndex("Work_Desc"));}
        if(!cursor.isNull(cursor.getColumnIndex("CE_Name"))){ ceName=cursor.getString(cursor.getColumnIndex("CE_Name"));}
        if(!cursor.isNull(cursor.getColumnIndex("Work_Type_Code"))){workTypeCode=cursor.getString(cursor.getColumnIndex("Work_Type_Code"));}
        if(!cursor.isNull(cursor.getColumnIndex("time"))){time=cursor.getLong(cursor.getColumnIndex("time"));}
    }
    /**
     * All keys share one try, so a JSONException on any key stops the copy: fields read before it
     * keep their new values and later ones keep their defaults. "time" has its own inner try, so a
     * non-numeric value such as "abc" leaves time at 0 and "ufield" is still read.
     */
    public ServiceRecord(JSONObject jo){
        try{
            if(jo.has("Serial_No")){ serialNo = jo.getString("Serial_No");   }
            if(jo.has("AVR_No")){ avrNo=jo.getString("AVR_No");}
            if(jo.has("Date_Time_Finish")){ finishTime=jo.getString("Date_Time_Finish");}
            if(jo.has("Serv_Code")){servCode=jo.getString("Serv_Code");}
            if(jo.has("Problem_Desc")){problemDesc = jo.getString("Problem_Desc");}
            if(jo.has("Work_Desc")){ workDesc=jo.getString("Work_Desc");}
            if(jo.has("CE_Name")){ceName=jo.getString("CE_Name");}
            if(jo.has("Work_Type_Code")){ workTypeCode=jo.getString("Work_Type_Code");}
            if(jo.has("time")){try{ time = jo.getLong("time");}catch(Exception ex){}}
            if(jo.has("ufield")){userField = jo.getString("ufield");}
        }catch(JSONException ex){
        }
    }
    /**
     * Writes all ten columns, including empty strings and a zero time. Saving therefore overwrites
     * every stored value with what the object holds.
     */
    public ContentValues toContentValues(){
        ContentValues values = new ContentValues();
        values.put("Serial_No",serialNo);
        values.put("AVR_No",avrNo);
        values.put("Date_Time_Finish",finishTime);
        values.put("Serv_Code",servCode);
        values.put("Problem_Desc",problemDesc);
        values.put("Work_Desc",workDesc);
        values.put("CE_Name",ceName);
        values.put("Work_Type_Code",workTypeCode);
        values.put("time",time);
        values.put("ufield",userField);
        return values;
    }

}
