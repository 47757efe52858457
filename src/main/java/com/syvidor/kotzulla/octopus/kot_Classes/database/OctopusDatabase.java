package com.syvidor.kotzulla.octopus.kot_Classes.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's local database, octopus.db. Every table the code reads or writes is created here with
 * the columns the entity cursors read; ids are AUTOINCREMENT, so clearTable can reset them through
 * SQLITE_SEQUENCE. Times are milliseconds (INTEGER), so comparisons with "0" work by affinity.
 */
public class OctopusDatabase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "octopus.db";
    private static final int DATABASE_VERSION = 1;

    private static final String ID = "id INTEGER PRIMARY KEY AUTOINCREMENT, ";
    private static final String CODE_COLUMNS = ID + "avr_id TEXT, type TEXT, ref TEXT, parent TEXT, code TEXT, value_code TEXT, ncr_code TEXT, client_code TEXT, text TEXT)";
    private static final String SPARE_COLUMNS = "type TEXT, storage TEXT, Spare_Part_No TEXT, Spare_Part_Name TEXT, Qty_Spare INTEGER, Cross_No_1C TEXT, GUID_No TEXT, Owner_Name TEXT, Group_Part_No TEXT, Group_Part_Name TEXT, Rework_Status TEXT, Quality_Status TEXT, Serial_Number TEXT, Incomed INTEGER, isGoodSerial INTEGER)";
    private static final String SPARE_SERIAL_COLUMNS = ID + "avr_id TEXT, serialnumber TEXT, Spare_Part_No TEXT, Spare_Part_Name TEXT, Cross_No_1C TEXT, GUID_No TEXT, Group_Part_No TEXT, Group_Part_Name TEXT, Rework_Status TEXT, quality TEXT, client TEXT, Davalka TEXT, Incomed INTEGER, swapped TEXT, isGoodSerial INTEGER, Daval_root TEXT, Daval_lvl_1 TEXT, Daval_lvl_2 TEXT)";

    private static final String[] TABLES = {
            "CREATE TABLE avr_active (" + ID + "avr_id TEXT UNIQUE, owner TEXT, create_date INTEGER, rejected INTEGER, removed INTEGER, bank_request INTEGER, priority INTEGER, AVR_No TEXT, Ticket_No TEXT, Dev_Ser_No TEXT, Dev_Code TEXT, Dev_ID TEXT, Dev_Model TEXT, Dev_Add_Info TEXT, Environ_Info TEXT, Dev_Call_Rate TEXT, Client_Name TEXT, Client_Resp_Name TEXT, Client_Contacts TEXT, Problem_Desc TEXT, Serv_Code TEXT, Serv_Type TEXT, Planed_Date INTEGER, Res_Time INTEGER, Serv_Sched TEXT, Serv_Lev TEXT, Dev_Addr TEXT, Dev_Addr_Remarks TEXT, active INTEGER, cid TEXT, mappable TEXT, Date_Time_Finish INTEGER, bookmark INTEGER, pi INTEGER, Client_No TEXT, Client_No_PI TEXT, lat REAL, lon REAL, smsed INTEGER, medium INTEGER)",
            "CREATE TABLE avr_done (" + ID + "avr_id TEXT UNIQUE, AVR_No TEXT, completed INTEGER, removed INTEGER, pi INTEGER, Date_Time_TripTo INTEGER, Date_Time_Arrive INTEGER, Date_Time_Start INTEGER, Date_Time_Finish INTEGER, Date_Time_TripFrom INTEGER, Location_TripTo TEXT, Location_Arrive TEXT, Location_Start TEXT, Location_Finish TEXT, Manual_Distance TEXT, Work_Desc TEXT, Compelete_text TEXT, Compelete_code TEXT, Encashment_Req TEXT, Marker1 TEXT, Marker2 TEXT, Marker3 TEXT, Reject_Descr TEXT, AVR_Status TEXT, TSS_Name TEXT, TSS_Mark TEXT, dayfirst INTEGER, delayTime INTEGER, htagged INTEGER)",
            "CREATE TABLE avr_recs (" + ID + "avr TEXT, date_time INTEGER, oper_name TEXT, rec_text TEXT, gettime TEXT, received TEXT, UNIQUE (avr, date_time, rec_text))",
            "CREATE TABLE avr_history (" + ID + "Serial_No TEXT, AVR_No TEXT, Date_Time_Finish TEXT, Serv_Code TEXT, Problem_Desc TEXT, Work_Desc TEXT, CE_Name TEXT, Work_Type_Code TEXT, time INTEGER, ufield TEXT, UNIQUE (Serial_No, AVR_No))",
            "CREATE TABLE avr_checklist (uid INTEGER PRIMARY KEY AUTOINCREMENT, avr_id TEXT, avr_id_cid TEXT UNIQUE, id INTEGER, value INTEGER, comment TEXT, type TEXT)",
            "CREATE TABLE avr_files (" + ID + "avr_id TEXT, time INTEGER, filepath TEXT, filename TEXT, original_filename TEXT, filesize TEXT, type INTEGER, sended INTEGER, lastmodify INTEGER)",
            "CREATE TABLE avr_add_locations (" + ID + "avr_id TEXT, time INTEGER, location TEXT, description TEXT, comeback INTEGER, kid TEXT, sended INTEGER, address TEXT)",
            "CREATE TABLE avr_navigation (" + ID + "avr_id TEXT UNIQUE, tripto_address TEXT, arrive_address TEXT, total_distance TEXT, elapsed_distance TEXT, estimated_distance TEXT, time INTEGER)",
            "CREATE TABLE trip_control (" + ID + "tag TEXT UNIQUE, avr_id TEXT, AVR_No TEXT, Location_TripTo TEXT, Date_Time_TripTo INTEGER, dayfirst INTEGER)",
            "CREATE TABLE client_requests (" + ID + "avr_id TEXT UNIQUE, Need_To_Go_Status INTEGER, Need_To_Go_RequestTime INTEGER, Need_To_Go_ResponseTime INTEGER, Need_To_Go_Response_Text TEXT, No_Access_Status INTEGER, No_Access_RequestTime INTEGER, No_Access_ResponseTime INTEGER, No_Access_Request_Text TEXT, No_Access_Response_Text TEXT, No_Access_Photo_Path TEXT, Bad_Behavior_Status INTEGER, Bad_Behavior_RequestTime INTEGER, Bad_Behavior_Request_Text TEXT, Bad_Behavior_Photo_Path TEXT)",
            "CREATE TABLE causecodes (" + CODE_COLUMNS,
            "CREATE TABLE jobtypecodes (" + CODE_COLUMNS,
            "CREATE TABLE completecodes (" + CODE_COLUMNS,
            "CREATE TABLE used_cause_codes (" + CODE_COLUMNS,
            "CREATE TABLE used_jobtypecodes (" + CODE_COLUMNS,
            "CREATE TABLE CEstock (" + ID + "avr_id TEXT, kid TEXT UNIQUE, " + SPARE_COLUMNS,
            "CREATE TABLE UTstock (" + ID + "avr_id TEXT, kid TEXT UNIQUE, " + SPARE_COLUMNS,
            "CREATE TABLE used_spares (" + ID + "avr_id TEXT, kid TEXT, " + SPARE_COLUMNS,
            "CREATE TABLE used_spares_incomes (" + SPARE_SERIAL_COLUMNS,
            "CREATE TABLE serial_control_spare_income (" + SPARE_SERIAL_COLUMNS,
            "CREATE TABLE used_spares_request (" + ID + "avr_id TEXT, date INTEGER, code TEXT, art TEXT, qty INTEGER)",
            "CREATE TABLE davalci (" + ID + "shortname TEXT, fullname TEXT, parent INTEGER, ref INTEGER)",
            "CREATE TABLE books_hashtags (" + ID + "client TEXT, tag TEXT, tagdescr TEXT, descr TEXT, prior INTEGER)",
            "CREATE TABLE checklist_codes (" + ID + "cid INTEGER, code TEXT)",
            "CREATE TABLE checklist_items (id INTEGER PRIMARY KEY, name TEXT, descr TEXT, prior INTEGER, groupname TEXT)",
            "CREATE TABLE dictionary (" + ID + "text TEXT UNIQUE)",
            "CREATE TABLE glum_dict (" + ID + "type TEXT, text TEXT)",
            "CREATE TABLE tss (" + ID + "name TEXT)",
            "CREATE TABLE suspect_app (" + ID + "app TEXT)",
            "CREATE TABLE op_queue (" + ID + "text TEXT, type TEXT)",
            "CREATE TABLE notify_hostory (" + ID + "type INTEGER, text TEXT, title TEXT, time INTEGER, viewed INTEGER)",
            "CREATE TABLE fcm_messages (" + ID + "time INTEGER, type TEXT, msg TEXT)",
            "CREATE TABLE user_logs (" + ID + "user TEXT, time INTEGER, text TEXT, type INTEGER, sended INTEGER)",
            "CREATE TABLE wrong_message (" + ID + "time INTEGER, text TEXT)",
            "CREATE TABLE telemetry (" + ID + "time INTEGER, text TEXT, type INTEGER, reserved TEXT)",
            "CREATE TABLE user_locations (" + ID + "user TEXT, time INTEGER, latitude REAL, longitude REAL, sended INTEGER)",
            "CREATE TABLE user_locations_data (" + ID + "time INTEGER, lat REAL, lon REAL, alt REAL, acc REAL, provider TEXT, loctime INTEGER, prev_dif REAL, ismock INTEGER, sended INTEGER)",
            "CREATE TABLE pi_data (" + ID + "time INTEGER, avr_id TEXT, taskid TEXT, sended INTEGER)",
            "CREATE TABLE scanned_data (" + ID + "time INTEGER, text TEXT)",
            "CREATE TABLE go_back (" + ID + "goTime INTEGER, goLoc TEXT, stopTime INTEGER, stopLoc TEXT)",
            "CREATE TABLE file_storage (" + ID + "avr_id TEXT)",
            "CREATE TABLE octopus_meta (" + ID + "text TEXT)",
            "CREATE TABLE support_chat (" + ID + "text TEXT)"
    };

    public OctopusDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String sql : TABLES) {
            db.execSQL(sql);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
