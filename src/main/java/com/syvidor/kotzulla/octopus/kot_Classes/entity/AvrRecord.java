/*
 * Holds one work request: its scalar columns are read from a database row, and its related lists
 * are attached afterwards through setters or loadEntries. toContentValues builds a partial update
 * that carries only the fields that have been set. toJson exports all scalar fields with their
 * column names as keys. The nested AvrSummary is a five-field short form used for the request row
 * and its trip data. The lists start empty, and the setters replace them by reference instead of
 * copying them.
 */
package com.syvidor.kotzulla.octopus.kot_Classes.entity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.syvidor.kotzulla.octopus.kot_Classes.database.OctopusRepository;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

// =====================================================================================================
// === РАБОТА С ЗАЯВКАМИ
// =====================================================================================================
public class AvrRecord {

    // поля заявки
    public String avrId="";
    public String avrNo="";
    public int completed=0;
    public String tripToLocation="";
    public String arriveLocation="";
    public String startLocation="";
    public String finishLocation="";
    public long tripToTime=0;
    public long arriveTime=0;
    public long startTime=0;
    public long finishTime=0;
    public long tripFromTime =0;
    public String manualDistance="";
    public String workDesc="";
    public String completeText="";
    public String completeCode="";
    /**
     * These start as the string "0" rather than empty. A record whose row left them NULL therefore
     * still exports "0".
     */
    public String encashmentReq="0";
    public String marker1="0";
    public String marker2="0";
    public String marker3="0";
    public String rejectDescr="";
    public String avrStatus="0";
    public String tssName="";
    public String tssMark="";

    public int pi=0;
    public int dayFirst=0;
    public long delayTime=0;
    public int htagged=0;

    /**
     * The related lists start empty and not null. Only the setters and loadEntries replace them,
     * and no code here adds to them.
     */
    public List<OperationLog> entries =new ArrayList<OperationLog>();
    public List<AvrFile> files=new ArrayList<AvrFile>(); // файлы
    public List<AvrFile> photos=new ArrayList<AvrFile>();

    public List<CodeEntry> causeCodes=new ArrayList<CodeEntry>();
    public List<CodeEntry> workTypes=new ArrayList<CodeEntry>();

    public List<ArticleEntry> spareRequests=new ArrayList<ArticleEntry>();
    public List<SparePart> usedSpares = new ArrayList<SparePart>();
    public List<AvrLocation> addedLocations=new ArrayList<AvrLocation>();
    /**
     * Starts null. No method in this class sets it.
     */
    public DictionaryEntry davalec=null;
    public List<SparePartSerial> spareIncomes=new ArrayList<SparePartSerial>();


    /**
     * Reads the cursor's current row. A NULL column keeps the default above. Column names are used
     * exactly as the table spells them, including "Compelete_text" and "Compelete_code". The
     * related lists are not loaded here.
     */
    public AvrRecord(Cursor cursor){
        super();
        if(!cursor.isNull(cursor.getColumnIndex("avr_id"))){avrId = cursor.getString(cursor.getColumnIndex("avr_id"));}
        if(!cursor.isNull(cursor.getColumnIndex("AVR_No"))){avrNo=cursor.getString(cursor.getColumnIndex("AVR_No"));}
        if(!cursor.isNull(cursor.getColumnIndex("completed"))){completed=cursor.getInt(cursor.getColumnIndex("completed"));}
        if(!cursor.isNull(cursor.getColumnIndex("removed"))){cursor.getInt(cursor.getColumnIndex("removed"));}
        if(!cursor.isNull(cursor.getColumnIndex("Location_TripTo"))){tripToLocation = cursor.getString(cursor.getColumnIndex("Location_TripTo")); }
        if(!cursor.isNull(cursor.getColumnIndex("Location_Arrive"))){arriveLocation = cursor.getString(cursor.getColumnIndex("Location_Arrive"));}
        if(!cursor.isNull(cursor.getColumnIndex("Location_Start"))){startLocation = cursor.getString(cursor.getColumnIndex("Location_Start"));}
        if(!cursor.isNull(cursor.getColumnIndex("Location_Finish"))){finishLocation = cursor.getString(cursor.getColumnIndex("Location_Finish")); }
        if(!cursor.isNull(cursor.getColumnIndex("Date_Time_TripTo"))){tripToTime = cursor.getLong(cursor.getColumnIndex("Date_Time_TripTo")); }
        if(!cursor.isNull(cursor.getColumnIndex("Date_Time_Arrive"))){arriveTime = cursor.getLong(cursor.getColumnIndex("Date_Time_Arrive"));}
        if(!cursor.isNull(cursor.getColumnIndex("Date_Time_Start"))){startTime = cursor.getLong(cursor.getColumnIndex("Date_Time_Start"));}
        if(!cursor.isNull(cursor.getColumnIndex("Date_Time_Finish"))){finishTime = cursor.getLong(cursor.getColumnIndex("Date_Time_Finish")); }
        if(!cursor.isNull(cursor.getColumnIndex("Date_Time_TripFrom"))){ tripFromTime = cursor.getLong(cursor.getColumnIndex("Date_Time_TripFrom")); }
        if(!cursor.isNull(cursor.getColumnIndex("Manual_Distance"))){ manualDistance=cursor.getString(cursor.getColumnIndex("Manual_Distance"));}
        if(!cursor.isNull(cursor.getColumnIndex("Work_Desc"))){ workDesc=cursor.getString(cursor.getColumnIndex("Work_Desc"));}
        if(!cursor.isNull(cursor.getColumnIndex("Compelete_text"))){ completeText=cursor.getString(cursor.getColumnIndex("Compelete_text"));}
        if(!cursor.isNull(cursor.getColumnIndex("Compelete_code"))){ completeCode=cursor.getString(cursor.getColumnIndex("Compelete_code"));}
        if(!cursor.isNull(cursor.getColumnIndex("Encashment_Req"))){ encashmentReq=cursor.getString(cursor.getColumnIndex("Encashment_Req"));}
        if(!cursor.isNull(cursor.getColumnIndex("Marker1"))){ marker1=cursor.getString(cursor.getColumnIndex("Marker1"));}
        if(!cursor.isNull(cursor.getColumnIndex("Marker2"))){ marker2=cursor.getString(cursor.getColumnIndex("Marker2"));}
        if(!cursor.isNull(cursor.getColumnIndex("Marker3"))){ marker3=cursor.getString(cursor.getColumnIndex("Marker3"));}
        if(!cursor.isNull(cursor.getColumnIndex("Reject_Descr"))){ rejectDescr=cursor.getString(cursor.getColumnIndex("Reject_Descr"));}
        if(!cursor.isNull(cursor.getColumnIndex("AVR_Status"))){ avrStatus=cursor.getString(cursor.getColumnIndex("AVR_Status"));}
        if(!cursor.isNull(cursor.getColumnIndex("TSS_Name"))){ tssName=cursor.getString(cursor.getColumnIndex("TSS_Name"));}
        if(!cursor.isNull(cursor.getColumnIndex("TSS_Mark"))){ tssMark=cursor.getString(cursor.getColumnIndex("TSS_Mark"));}
        if(!cursor.isNull(cursor.getColumnIndex("pi"))){ pi=cursor.getInt(cursor.getColumnIndex("pi"));}
        if(!cursor.isNull(cursor.getColumnIndex("dayfirst"))){ dayFirst=cursor.getInt(cursor.getColumnIndex("dayfirst"));}
        if(!cursor.isNull(cursor.getColumnIndex("delayTime"))){ delayTime=cursor.getLong(cursor.getColumnIndex("delayTime"));}
        if(!cursor.isNull(cursor.getColumnIndex("htagged"))){ htagged=cursor.getInt(cursor.getColumnIndex("htagged"));}
    }
    /**
     * Each setter stores the caller's list itself, so later changes the caller makes to that list
     * are seen through this record.
     */
    public void setEntries(List<OperationLog> entrs){entries=entrs;}
    public void setSpareRequests(List<ArticleEntry> requests){spareRequests=requests;}
    public void setSpareIncomes(List<SparePartSerial> incomes){spareIncomes=incomes;}
    public void setCauseCodes(List<CodeEntry> codes){causeCodes=codes;}
    public void setWorkTypes(List<CodeEntry> types){workTypes=types;}
    public void setUsedSpares(List<SparePart> spares){usedSpares=spares;}


    /**
     * Record with all defaults: lists empty and davalec null.
     */
    public AvrRecord(){super();
    }
    /**
     * The query key is avrNo, not avrId. The result replaces entries entirely, and any list set
     * earlier is dropped.
     */
    public void loadEntries(Context context){
        entries= new OctopusRepository(context).getAvrRecords(avrNo); // получаем полный список записей
    }
    /**
     * Builds a partial update. The four location strings and manualDistance are guarded by a test
     * against "" and null, and the four times by a test against 0. tripFromTime, the descriptions,
     * the markers and the status are never included.
     */
    public ContentValues toContentValues(){
        ContentValues values = new ContentValues();
        if(tripToLocation!="" && tripToLocation!=null){values.put("Location_TripTo",tripToLocation);}
        if(arriveLocation!="" && arriveLocation!=null){values.put("Location_Arrive",arriveLocation);}
        if(startLocation!="" && startLocation!=null){values.put("Location_Start",startLocation);}
        if(finishLocation!="" && finishLocation!=null){values.put("Location_Finish",finishLocation);}
        // Skipping zero times means an unset time does not overwrite a stored one. For example, if
        // only tripToTime is set, the values hold Date_Time_TripTo and dayfirst.
        if(tripToTime!=0){values.put("Date_Time_TripTo",tripToTime);}
        if(arriveTime!=0){values.put("Date_Time_Arrive",arriveTime);}
        if(startTime!=0){values.put("Date_Time_Start",startTime);}
        if(finishTime!=0){values.put("Date_Time_Finish",finishTime);}
        if(manualDistance!="" && manualDistance!=null){values.put("Manual_Distance",manualDistance);}
        // dayfirst is written unconditionally, so every update sets the column, even to 0.
        values.put("dayfirst",dayFirst);
        return values;
    }
    /**
     * Keys match the table column names. Unlike toContentValues, zero times and empty strings are
     * sent as they are. Lists, davalec, completed, pi and htagged are not included. Any JSON
     * error is swallowed, so a partly filled object can be returned.
     */
    public JSONObject toJson(){
        JSONObject jObject=new JSONObject();
        try{
            jObject.put("avr_id", avrId);
            jObject.put("Location_TripTo", tripToLocation);
            jObject.put("Location_Arrive", arriveLocation);
            jObject.put("Location_Start", startLocation);
            jObject.put("Location_Finish", finishLocation);
            jObject.put("Date_Time_TripTo", tripToTime);
            jObject.put("Date_Time_Arrive", arriveTime);
            jObject.put("Date_Time_Start", startTime);
            jObject.put("Date_Time_Finish", finishTime);
            // tripFromTime is exported here but is never written by toContentValues.
            jObject.put("Date_Time_TripFrom", tripFromTime);
            jObject.put("Manual_Distance", manualDistance);
            jObject.put("Work_Desc", workDesc);
            jObject.put("Compelete_text", completeText);
            jObject.put("Compelete_code", completeCode);
            jObject.put("Encashment_Req", encashmentReq);
            jObject.put("Marker1", marker1);
            jObject.put("Marker2", marker2);
            jObject.put("Marker3", marker3);
            jObject.put("AVR_No", avrNo);
            jObject.put("Reject_Descr", rejectDescr);
            jObject.put("AVR_Status", avrStatus);
            jObject.put("TSS_Name", tssName);
            jObject.put("TSS_Mark", tssMark);
            jObject.put("dayfirst", dayFirst);
            jObject.put("delayTime", delayTime);
        }catch(Exception ex){}
        return jObject;
    }
    /**
     * Short form of a request with id, number, departure place and time, and the day flag. It can
     * be read from a cursor or built from values and then written as a full row or as trip-only
     * values.
     */
    public static class AvrSummary{
        public String avrId= "";
        public String avrNo="";
        public String tripToLocation="";
        public long tripToTime=0;
        public int dayFirst=0;
        public AvrSummary(){}
        /**
         * Copies only non-null columns. The read of dayfirst has its own try, so a failure there
         * leaves dayFirst at 0 without losing the fields already read.
         */
        public AvrSummary(Cursor cursor){
            if(!cursor.isNull(cursor.getColumnIndex("AVR_No"))){avrNo=(cursor.getString(cursor.getColumnIndex("AVR_No")));}
            if(!cursor.isNull(cursor.getColumnIndex("avr_id"))){avrId = cursor.getString(cursor.getColumnIndex("avr_id"));}
            if(!cursor.isNull(cursor.getColumnIndex("Location_TripTo"))){tripToLocation = cursor.getString(cursor.getColumnIndex("Location_TripTo")); }
            if(!cursor.isNull(cursor.getColumnIndex("Date_Time_TripTo"))){tripToTime = cursor.getLong(cursor.getColumnIndex("Date_Time_TripTo")); }
            if(!cursor.isNull(cursor.getColumnIndex("dayfirst"))){
                try{
                    dayFirst= cursor.getInt(cursor.getColumnIndex("dayfirst"));
                }catch(Exception ex){
                }
            }
        }
        /**
         * avrNo is taken as the part of avrId before the first underscore. "1234_7" gives "1234",
         * an id with no underscore gives the whole id, and "" gives "". A null avrId throws inside
         * the try, which sets avrNo to "error".
         */
        public AvrSummary(String avrId, String tripToLocation, long tripToTime, int dayFirst){
            this.avrId=avrId;
            this.tripToLocation=tripToLocation;
            this.tripToTime = tripToTime;
            this.dayFirst= dayFirst;
            try{
                avrNo=(avrId.split("_"))[0];
            }catch(Exception ex){
                avrNo="error";
            }
        }
        /**
         * Full row including the key columns, for inserting a new request row.
         */
        public ContentValues toContentValues(){
            ContentValues values = new ContentValues();
            values.put("avr_id",avrId);
            values.put("AVR_No",avrNo);
            values.put("Location_TripTo",tripToLocation);
            values.put("Date_Time_TripTo",tripToTime);
            values.put("dayfirst",dayFirst);
            return values;
        }
        /**
         * Leaves out avr_id and AVR_No, so an update of an existing row changes only the departure
         * place, the time and dayfirst.
         */
        public ContentValues toTripContentValues(){
            ContentValues values = new ContentValues();
            values.put("Location_TripTo",tripToLocation);
            values.put("Date_Time_TripTo",tripToTime);
            values.put("dayfirst",dayFirst);
            return values;
        }
    }
}
