/*
 * Holds one service ticket and moves it between three forms: a SQLite row, a JSON object and
 * ContentValues for writing. The same key names serve as column names and JSON keys, so a renamed
 * column must change in every reader and writer. Each loader checks a key before reading it, so
 * missing or NULL values keep the field defaults. The JSON loader reads a subset of the columns
 * and marks the ticket active. The two ContentValues builders differ only in whether bookmark and
 * pi are written.
 */
package com.syvidor.kotzulla.octopus.kot_Classes.entity;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Field names follow the keys except piCode, which maps to "pi".
 */
public class ServiceTicket {

    public String owner = "";
    public String avrId = "";
    /**
     * createDate and rejected are longs read with getLong in both loaders; without a value they
     * stay at the Java default of 0.
     */
    public long createDate;
    public long rejected;
    /**
     * bankRequest is read from both cursor and JSON, but removed only from the cursor, so a ticket
     * built from JSON has removed 0.
     */
    public int bankRequest;
    public int removed;
    /**
     * priority stays 0 when neither the cursor nor the JSON supplies a usable integer.
     */
    public int priority=0;
    /**
     * Coordinates default to 0.0 and are written as doubles. A JSON value that is not a number
     * leaves them at 0.0.
     */
    public double lat, lon;
    public String cid = "";

    /**
     * String fields start empty. The cursor loader overwrites them only from non-NULL columns, so
     * on that path they do not become null.
     */
    public String avrNo = "";
    public String ticketNo = "";
    public String devSerNo = "";
    public String devCode = "";
    public String devId = "";
    public String devModel = "";
    public String devAddInfo = "";
    public String environInfo = "";
    public String devCallRate = "";
    public String clientName = "";
    public String clientRespName = "";
    public String clientContacts = "";
    public String problemDesc = "";
    public String servCode = "";
    public String servType = "";
    /**
     * Read as a long; a JSON value that getLong rejects leaves it at 0.
     */
    public long planedDate; //Sched Date
    public long resTime;
    public String servSched = "";
    public String servLev = "";
    public String devAddr = "";   //Address
    public String devAddrRemarks = "";
    /**
     * Kept as a string, read with getString in both loaders and written as text.
     */
    public String mappable = "0";
    /**
     * Not read from JSON, so a ticket built from JSON writes 0 here.
     */
    public long dateTimeFinish; //Фактически время выполнения
    /**
     * The cursor loader copies the stored value, the JSON loader sets 1, and the no-argument
     * constructor leaves 0.
     */
    public int active;
    public int piCode = 0;
    /**
     * Written only by toContentValues, not by toContentValuesSimple, and never read from JSON.
     */
    public int bookmark=0;
    public String clientNo="";
    public String clientNoPi="";
    /**
     * smsed and medium come only from the cursor but are written by both ContentValues builders;
     * from JSON they stay 0.
     */
    public int smsed = 0;
    public int medium = 0;

    /**
     * No constructor or builder here sets or writes this field, so it stays null unless a caller
     * assigns it.
     */
    public TripRoute navigation = null;


    /**
     * Sets the same defaults as the field initializers; active, priority, bookmark, piCode, smsed
     * and medium remain 0.
     */
    public ServiceTicket(){

        this.owner = "";
        this.avrId = "";
        this.createDate = 0;
        this.rejected = 0;
        this.removed = 0;
        this.bankRequest = 0;

        this.avrNo = "";
        this.ticketNo = "";
        this.devSerNo = "";
        this.devCode = "";
        this.devId = "";
        this.devModel = "";
        this.devAddInfo = "";
        this.environInfo = "";
        this.devCallRate = "";
        this.clientName = "";
        this.clientRespName = "";
        this.clientContacts = "";
        this.problemDesc = "";
        this.servCode = "";
        this.servType = "";
        this.planedDate = 0;
        this.resTime = 0;
        this.servSched = "";
        this.servLev = "";
        this.devAddr = "";
        this.devAddrRemarks = "";
        this.dateTimeFinish = 0;
        this.mappable = "0";
        this.lat = 0;
        this.lon = 0;
        this.cid = "";

    }

    /**
     * The cursor must be positioned on a row. Each column is checked for SQL NULL first; for
     * example, a NULL Planed_Date leaves planedDate at 0.
     */
    public ServiceTicket(Cursor cursor){
        if(!cursor.isNull(cursor.getColumnIndex("owner")))
            this.owner = cursor.getString(cursor.getColumnIndex("owner"));
        if(!cursor.isNull(cursor.getColumnIndex("avr_id")))
            this.avrId = cursor.getString(cursor.getColumnIndex("avr_id"));
        if(!cursor.isNull(cursor.getColumnIndex("create_date")))
            this.createDate = cursor.getLong(cursor.getColumnIndex("create_date"));
        if(!cursor.isNull(cursor.getColumnIndex("rejected")))
            this.rejected = cursor.getLong(cursor.getColumnIndex("rejected"));
        if(!cursor.isNull(cursor.getColumnIndex("removed")))
            this.removed = cursor.getInt(cursor.getColumnIndex("removed"));
        if(!cursor.isNull(cursor.getColumnIndex("bank_request")))
            this.bankRequest = cursor.getInt(cursor.getColumnIndex("bank_request"));

        if(!cursor.isNull(cursor.getColumnIndex("AVR_No")))
            this.avrNo = cursor.getString(cursor.getColumnIndex("AVR_No"));
        if(!cursor.isNull(cursor.getColumnIndex("Ticket_No")))
            this.ticketNo = cursor.getString(cursor.getColumnIndex("Ticket_No"));
        if(!cursor.isNull(cursor.getColumnIndex("Dev_Ser_No")))
            this.devSerNo = cursor.getString(cursor.getColumnIndex("Dev_Ser_No"));
        if(!cursor.isNull(cursor.getColumnIndex("Dev_Code")))
            this.devCode = cursor.getString(cursor.getColumnIndex("Dev_Code"));
        if(!cursor.isNull(cursor.getColumnIndex("Dev_ID")))
            this.devId = cursor.getString(cursor.getColumnIndex("Dev_ID"));
        if(!cursor.isNull(cursor.getColumnIndex("Dev_Model")))
            this.devModel = cursor.getString(cursor.getColumnIndex("Dev_Model"));
        if(!cursor.isNull(cursor.getColumnIndex("Dev_Add_Info")))
            this.devAddInfo = cursor.getString(cursor.getColumnIndex("Dev_Add_Info"));

        if(!cursor.isNull(cursor.getColumnIndex("Environ_Info")))
            this.environInfo = cursor.getString(cursor.getColumnIndex("Environ_Info"));
        if(!cursor.isNull(cursor.getColumnIndex("Dev_Call_Rate")))
            this.devCallRate = cursor.getString(cursor.getColumnIndex("Dev_Call_Rate"));

        if(!cursor.isNull(cursor.getColumnIndex("Client_Name")))
            this.clientName = cursor.getString(cursor.getColumnIndex("Client_Name"));
        if(!cursor.isNull(cursor.getColumnIndex("Client_Resp_Name")))
            this.clientRespName = cursor.getString(cursor.getColumnIndex("Client_Resp_Name"));
        if(!cursor.isNull(cursor.getColumnIndex("Client_Contacts")))
            this.clientContacts = cursor.getString(cursor.getColumnIndex("Client_Contacts"));
        if(!cursor.isNull(cursor.getColumnIndex("Problem_Desc")))
            this.problemDesc = cursor.getString(cursor.getColumnIndex("Problem_Desc"));
        if(!cursor.isNull(cursor.getColumnIndex("Serv_Code")))
            this.servCode = cursor.getString(cursor.getColumnIndex("Serv_Code"));
        if(!cursor.isNull(cursor.getColumnIndex("Serv_Type")))
            this.servType = cursor.getString(cursor.getColumnIndex("Serv_Type"));
        if(!cursor.isNull(cursor.getColumnIndex("Planed_Date")))
            this.planedDate = cursor.getLong(cursor.getColumnIndex("Planed_Date"));
        if(!cursor.isNull(cursor.getColumnIndex("Res_Time")))
            this.resTime = cursor.getLong(cursor.getColumnIndex("Res_Time"));
        if(!cursor.isNull(cursor.getColumnIndex("Serv_Sched")))
            this.servSched = cursor.getString(cursor.getColumnIndex("Serv_Sched"));
        if(!cursor.isNull(cursor.getColumnIndex("Serv_Lev")))
            this.servLev = cursor.getString(cursor.getColumnIndex("Serv_Lev"));
        if(!cursor.isNull(cursor.getColumnIndex("Dev_Addr")))
            this.devAddr = cursor.getString(cursor.getColumnIndex("Dev_Addr"));
        if(!cursor.isNull(cursor.getColumnIndex("Dev_Addr_Remarks")))
            this.devAddrRemarks = cursor.getString(cursor.getColumnIndex("Dev_Addr_Remarks"));
        // The stored flag is copied as is, unlike the JSON path, which always sets 1.
        if(!cursor.isNull(cursor.getColumnIndex("active")))
            this.active = cursor.getInt(cursor.getColumnIndex("active"));
        if(!cursor.isNull(cursor.getColumnIndex("priority")))
            this.priority = cursor.getInt(cursor.getColumnIndex("priority"));

        if(!cursor.isNull(cursor.getColumnIndex("cid")))
            this.cid = cursor.getString(cursor.getColumnIndex("cid"));

        if(!cursor.isNull(cursor.getColumnIndex("mappable")))
            this.mappable = cursor.getString(cursor.getColumnIndex("mappable"));
        if(!cursor.isNull(cursor.getColumnIndex("Date_Time_Finish")))
            this.dateTimeFinish = cursor.getLong(cursor.getColumnIndex("Date_Time_Finish"));
        // The "pi" column feeds piCode; the name difference must be kept in all three mappings.
        if(!cursor.isNull(cursor.getColumnIndex("pi")))
            this.piCode = cursor.getInt(cursor.getColumnIndex("pi"));
        if(!cursor.isNull(cursor.getColumnIndex("bookmark")))
            this.bookmark = cursor.getInt(cursor.getColumnIndex("bookmark"));
        if(!cursor.isNull(cursor.getColumnIndex("Client_No")))
            this.clientNo = cursor.getString(cursor.getColumnIndex("Client_No"));
        if(!cursor.isNull(cursor.getColumnIndex("Client_No_PI")))
            this.clientNoPi = cursor.getString(cursor.getColumnIndex("Client_No_PI"));
        // lat and lon are read with getDouble, matching the doubles written by both builders.
        if(!cursor.isNull(cursor.getColumnIndex("lat")))
            this.lat = cursor.getDouble(cursor.getColumnIndex("lat"));
        if(!cursor.isNull(cursor.getColumnIndex("lon")))
            this.lon = cursor.getDouble(cursor.getColumnIndex("lon"));
        if(!cursor.isNull(cursor.getColumnIndex("smsed")))
            this.smsed = cursor.getInt(cursor.getColumnIndex("smsed"));
        if(!cursor.isNull(cursor.getColumnIndex("medium")))
            this.medium = cursor.getInt(cursor.getColumnIndex("medium"));


    }

    /**
     * Reads the same keys as the cursor loader except removed, active, Date_Time_Finish, bookmark,
     * smsed and medium, which keep their defaults before active is set.
     */
    public ServiceTicket(JSONObject obj){
        try{
            if(obj.has("owner"))
                this.owner = obj.getString("owner");
            if(obj.has("avr_id"))
                this.avrId = obj.getString("avr_id");
            // Each numeric read has its own try block, so a bad value is skipped alone. For
            // example, "create_date":"abc" leaves createDate 0 and parsing goes on.
            if(obj.has("create_date")) {
                try {this.createDate = obj.getLong("create_date");} catch(Exception e) {}
            }

            if(obj.has("rejected")) {
                try {this.rejected = obj.getLong("rejected");} catch(Exception e) {}
            }
            if(obj.has("bank_request")) {
                try {this.bankRequest = obj.getInt("bank_request");} catch(Exception e) {}
            }
            if(obj.has("priority")) {
                try {this.priority = obj.getInt("priority");} catch(Exception e) {}
            }
            // String reads have no inner try. A JSONException from any of them jumps to the outer
            // catch, which skips every later key and the active assignment.
            if(obj.has("AVR_No"))
                this.avrNo = obj.getString("AVR_No");
            if(obj.has("Ticket_No"))
                this.ticketNo = obj.getString("Ticket_No");
            if(obj.has("Dev_Ser_No"))
                this.devSerNo = obj.getString("Dev_Ser_No");
            if(obj.has("Dev_Code"))
                this.devCode = obj.getString("Dev_Code");
            if(obj.has("Dev_ID"))
                this.devId = obj.getString("Dev_ID");
            if(obj.has("Dev_Model"))
                this.devModel = obj.getString("Dev_Model");
            if(obj.has("Dev_Add_Info"))
                this.devAddInfo = obj.getString("Dev_Add_Info");
            if(obj.has("Environ_Info"))
                this.environInfo = obj.getString("Environ_Info");
            if(obj.has("Dev_Call_Rate"))
                this.devCallRate = obj.getString("Dev_Call_Rate");
            if(obj.has("Client_Name"))
                this.clientName = obj.getString("Client_Name");
            if(obj.has("Client_Resp_Name"))
                this.clientRespName = obj.getString("Client_Resp_Name");
            if(obj.has("Client_Contacts"))
                this.clientContacts = obj.getString("Client_Contacts");
            if(obj.has("Problem_Desc"))
                this.problemDesc = obj.getString("Problem_Desc");
            if(obj.has("Serv_Code"))
                this.servCode = obj.getString("Serv_Code");
            if(obj.has("Serv_Type"))
                this.servType = obj.getString("Serv_Type");
            if(obj.has("Planed_Date")) {
                try {this.planedDate = obj.getLong("Planed_Date");} catch(Exception e) {}
            }
            if(obj.has("Res_Time")) {
                try {this.resTime = obj.getLong("Res_Time");} catch(Exception e) {}
            }
            if(obj.has("Serv_Sched"))
                this.servSched = obj.getString("Serv_Sched");
            if(obj.has("Serv_Lev"))
                this.servLev = obj.getString("Serv_Lev");
            if(obj.has("Dev_Addr"))
                this.devAddr = obj.getString("Dev_Addr");
            if(obj.has("Dev_Addr_Remarks"))
                this.devAddrRemarks = obj.getString("Dev_Addr_Remarks");

            // cid is read the same way as the other strings, so it is kept only when the key is
            // present.
            if(obj.has("cid"))
                this.cid = obj.getString("cid");

            if(obj.has("mappable"))
                this.mappable = obj.getString("mappable");
            if(obj.has("pi")) {
                try {this.piCode = obj.getInt("pi");} catch(Exception e) {}
            }
            if(obj.has("lat")) {
                try{this.lat = obj.getDouble("lat");} catch(Exception e) {}
            }
            if(obj.has("lon")) {
                try{this.lon = obj.getDouble("lon");} catch(Exception e) {}
            }
            if(obj.has("Client_No"))
                this.clientNo = obj.getString("Client_No");
            if(obj.has("Client_No_PI"))
                this.clientNoPi = obj.getString("Client_No_PI");
            // Reached only when no JSONException escaped the reads above, so a ticket cut short by
            // one stays inactive with 0.
            this.active = 1;
        } catch (JSONException e) {
        }

    }

    /**
     * Writes every persisted field, including bookmark and pi. Fields the source lacked go out as
     * their defaults, for example "" for strings and 0 for numbers.
     */
    public ContentValues toContentValues(){
        ContentValues values = new ContentValues();
        values.put("owner", this.owner);
        values.put("avr_id", this.avrId);
        values.put("create_date", this.createDate);
        values.put("rejected", this.rejected);
        values.put("removed", this.removed);
        values.put("bank_request", this.bankRequest);
        values.put("priority", this.priority);

        values.put("AVR_No", this.avrNo);
        values.put("Ticket_No", this.ticketNo);
        values.put("Dev_Ser_No", this.devSerNo);
        values.put("Dev_Code", this.devCode);
        values.put("Dev_ID", this.devId);
        values.put("Dev_Model", this.devModel);
        values.put("Dev_Add_Info", this.devAddInfo);
        values.put("Environ_Info", this.environInfo);
        values.put("Dev_Call_Rate", this.devCallRate);
        values.put("Client_Name", this.clientName);
        values.put("Client_Resp_Name", this.clientRespName);
        values.put("Client_Contacts", this.clientContacts);
        values.put("Problem_Desc", this.problemDesc);
        values.put("Serv_Code", this.servCode);
        values.put("Serv_Type", this.servType);
        values.put("Planed_Date", this.planedDate);
        values.put("Res_Time", this.resTime);
        values.put("Serv_Sched", this.servSched);
        values.put("Serv_Lev", this.servLev);
        values.put("Dev_Addr", this.devAddr);
        values.put("Dev_Addr_Remarks", this.devAddrRemarks);
        values.put("active", this.active);
        values.put("cid", this.cid);

        values.put("mappable", this.mappable);
        values.put("Date_Time_Finish", this.dateTimeFinish);
        values.put("bookmark", this.bookmark);
        // piCode goes out under "pi", the key both loaders read back.
        values.put("pi", this.piCode);
        values.put("Client_No", this.clientNo);
        values.put("Client_No_PI", this.clientNoPi);
        // lat and lon are stored as Double values.
        values.put("lat", this.lat);
        values.put("lon", this.lon);
        values.put("smsed", this.smsed);
        values.put("medium", this.medium);


        return values;
    }


    /**
     * Same as toContentValues but without bookmark and pi. An update with these values leaves
     * those two columns as already stored, while an insert leaves them to the table's defaults.
     */
    public ContentValues toContentValuesSimple(boolean isPuk){
        ContentValues values = new ContentValues();

        values.put("owner", this.owner);
        values.put("avr_id", this.avrId);
        values.put("create_date", this.createDate);
        values.put("rejected", this.rejected);
        values.put("removed", this.removed);
        values.put("bank_request", this.bankRequest);
        values.put("priority", this.priority);

        values.put("AVR_No", this.avrNo);
        values.put("Ticket_No", this.ticketNo);
        values.put("Dev_Ser_No", this.devSerNo);
        values.put("Dev_Code", this.devCode);
        values.put("Dev_ID", this.devId);
        values.put("Dev_Model", this.devModel);
        values.put("Dev_Add_Info", this.devAddInfo);
        values.put("Environ_Info", this.environInfo);
        values.put("Dev_Call_Rate", this.devCallRate);
        values.put("Client_Name", this.clientName);
        values.put("Client_Resp_Name", this.clientRespName);
        values.put("Client_Contacts", this.clientContacts);
        values.put("Problem_Desc", this.problemDesc);
        values.put("Serv_Code", this.servCode);
        values.put("Serv_Type", this.servType);
        values.put("Planed_Date", this.planedDate);
        values.put("Res_Time", this.resTime);
        values.put("Serv_Sched", this.servSched);
        values.put("Serv_Lev", this.servLev);
        values.put("Dev_Addr", this.devAddr);
        values.put("Dev_Addr_Remarks", this.devAddrRemarks);
        values.put("active", this.active);
        values.put("cid", this.cid);

        values.put("mappable", this.mappable);
        // Written even when the ticket came from JSON, in which case the value is 0.
        values.put("Date_Time_Finish", this.dateTimeFinish);

        values.put("Client_No", this.clientNo);
        values.put("Client_No_PI", this.clientNoPi);
        values.put("lat", this.lat);
        values.put("lon", this.lon);
        values.put("smsed", this.smsed);
        values.put("medium", this.medium);

        return values;
    }


}
