/*
 * Reads the app's local SQLite tables through the OctopusDatabase helper and turns rows into
 * entity objects, string lists, single values, booleans or JSONArrays for the rest of the app.
 * Most methods follow one pattern: get a readable database from dbHelper, run one rawQuery with
 * bound arguments, walk the cursor with a do-while from moveToFirst, then close the cursor and
 * database before returning. Lookups that expect one row return a default-constructed entity, an
 * empty string or null when the row count is not exactly one. Some methods are built from others:
 * getAvrController gathers a request's ticket, done record, navigation, work records, cause codes,
 * job types and client, and getAllUsedSpares runs getUsedSpares for every incomplete id.
 * decrementSpareQty also writes, through OctopusWriter, and updateUnviewedNotifications sets a
 * static flag on AppState.
 */
package com.syvidor.kotzulla.octopus.kot_Classes.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syvidor.kotzulla.octopus.kot_Classes.AppState;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.AvrController;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.AvrFile;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.AvrLocation;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.AvrRecord;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.CodeEntry;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.DictionaryEntry;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.ArticleEntry;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.NotifyRecord;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.OperationLog;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.PiScreenshot;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.ServiceRecord;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.ServiceRequest;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.ServiceTicket;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.SparePart;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.SparePartSerial;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.TagRecord;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.TripRoute;
import com.syvidor.kotzulla.octopus.kot_Classes.message.PendingMessage;
import com.syvidor.kotzulla.octopus.kot_Classes.settings.AccountSettings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

//класс для чтения данных из базы данных
public class OctopusRepository {
    /**
     * Kept for the helpers that need it: AppState's timestamp, AccountSettings, PiScreenshot,
     * OctopusWriter and the AvrController built in getAvrController.
     */
    Context context;
    /**
     * Shared by all queries in this class. Each query asks it for a readable database and closes
     * that database before returning.
     */
    OctopusDatabase dbHelper;
    public OctopusRepository(Context context) {
        super();
        // The methods below ask this helper for a database when they run, not here.
        dbHelper =new OctopusDatabase(context);
        this.context=context;
    }


//читать строки из базы данных
  //читать таблицу avr_active (неактивные заявки)
public List<ServiceRequest> getInactiveAvrs() {
    ArrayList<ServiceRequest> list = new ArrayList();
    SQLiteDatabase database = dbHelper.getReadableDatabase();
    // The single argument binds active to "0", so only inactive requests come back, newest
    // Date_Time_Finish first. For example, finish times 500 and 900 are returned as 900 then 500.
    Cursor cursor = database.rawQuery("SELECT * FROM avr_active WHERE  active = ? ORDER By Date_Time_Finish DESC",new String[]{"0"});

    // The do-while reads the row at moveToFirst before advancing, so each row becomes one
    // ServiceRequest. With zero rows the list stays empty. The same loop shape is used by most
    // methods below.
    if (cursor.getCount()>0) {
        if (cursor.moveToFirst()) {
            do {
                list.add(new ServiceRequest (cursor));
            } while (cursor.moveToNext());
        }
    }
    cursor.close();
    database.close();
    return list;
}

//читать таблицу completecodes
 public List<CodeEntry> getCompleteCodes ()
{
    ArrayList<CodeEntry> list=new ArrayList<>();

    SQLiteDatabase database =dbHelper.getReadableDatabase();

    // No ORDER BY, so rows come in whatever order SQLite returns them.
    Cursor cursor =database.rawQuery("SELECT * FROM completecodes", null);

    if (cursor.getCount()>0) {
        if (cursor.moveToFirst()) {
            do {
                list.add(new CodeEntry(cursor));
            }
            while (cursor.moveToNext());
        }
    }
    cursor.close();
    database.close();
    return list;
}
//найти код из таблицы completecodes по text
    public String getCodeByText (String text) {
        String code="";

        SQLiteDatabase database =dbHelper.getReadableDatabase();

        // When several rows share the same text, the loop below visits all of them and the last
        // row's code is kept.
        Cursor cursor =database.rawQuery("SELECT code FROM completecodes WHERE text = ?",new String[]{text});

        if (cursor.getCount()>0) {
            if (cursor.moveToFirst()) {
                do {
                    // A null code is skipped and leaves the earlier value in place. If no row
                    // matches, or every match is null, the method returns the empty starting
                    // value.
                    if (!cursor.isNull(cursor.getColumnIndex("code"))){
                        code=cursor.getString(cursor.getColumnIndex("code"));
                    }

                }
                while (cursor.moveToNext());
            }
        }
        cursor.close();
        database.close();
        return code;
    }
  //читать тексты из таблицы completecodes (в конце добавляется пустая строка)
    public List<String> getCompleteCodeTexts ()
    {
        ArrayList<String> list=new ArrayList<>();

        SQLiteDatabase database =dbHelper.getReadableDatabase();

        Cursor cursor =database.rawQuery("SELECT text FROM completecodes", null);

        if (cursor.getCount()>0) {
            if (cursor.moveToFirst()) {
                do {
                    list.add(cursor.getString(cursor.getColumnIndex("text")));
                }
                while (cursor.moveToNext());
            }
        }
        cursor.close();
        database.close();
     // The extra item is added after the cursor loop, so even an empty table yields a list of size
     // one. Two stored texts, for example, give a list of three.
     list.add("");
        return list;
    }
//читать таблицу davalci
    public List<DictionaryEntry> getDavalciByParent (String parent)
    {
        ArrayList<DictionaryEntry> list=new ArrayList<>();

        SQLiteDatabase database =dbHelper.getReadableDatabase();
        Cursor cursor;
        // An empty parent lists the whole table unfiltered. Because equals is called on parent, a
        // null argument throws NullPointerException.
        if (parent.equals("")) {
            cursor=database.rawQuery("SELECT * FROM davalci", null);
        }
        else {
            cursor=database.rawQuery("SELECT * FROM davalci WHERE parent = ?", new String[]{parent});
        }
        if (cursor.getCount()>0) {
            if (cursor.moveToFirst()) {
                do {
                    list.add(new DictionaryEntry(cursor));
                }
                while (cursor.moveToNext());
            }
        }

        cursor.close();
        database.close();

        return list;
    }
   //читать таблицу fcm_messages
    public List<PendingMessage> getFcmMessages()
    {
        ArrayList<PendingMessage> list=new ArrayList<>();
        SQLiteDatabase database =dbHelper.getReadableDatabase();
        // Reading leaves the rows in the table. No ORDER BY is given.
        Cursor cursor =database.rawQuery("SELECT * FROM fcm_messages", null);
        if (cursor.getCount()>0) {
            if (cursor.moveToFirst()) {
                do {
                    list.add(new PendingMessage(cursor));
                }
                while (cursor.moveToNext());
            }
        }
        cursor.close();
        database.close();
        return list;
    }

    //получить хештеги из books_hashtags (по клиенту и, если задан, по фрагменту текста)
    public List<TagRecord> searchBooksHashtags(String company, String text)
    {
        ArrayList<TagRecord> list=new ArrayList<>();

        SQLiteDatabase database =dbHelper.getReadableDatabase();
        Cursor cursor;
        // Three cases. With an empty text, a non-empty company filters by client and an empty
        // company lists everything. With a non-empty text, the client filter and the fragment
        // search both apply. All three cases sort by prior ascending.
        if (text.equals("")){
        if (!company.equals("")){
           cursor =database.rawQuery("SELECT * FROM books_hashtags WHERE client = ? ORDER BY prior ASC", new String[]{company});
        }
        else {
            cursor =database.rawQuery("SELECT * FROM books_hashtags ORDER BY prior ASC", null);
        }
        }
        else {
            // The columns are lowered in SQL but the fragment is used as passed, so a fragment
            // with uppercase letters cannot match the lowered column text. With text "abc" the
            // pattern is "%abc%", matching tag, tagdescr or descr.
            String pattern="%"+text+"%";
            cursor=database.rawQuery("SELECT * FROM books_hashtags WHERE client=? AND (LOWER(tag) LIKE ? OR LOWER(tagdescr) LIKE ? OR LOWER(descr) LIKE ?) ORDER BY prior ASC", new String[]{company, pattern, pattern, pattern});
        }
        if (cursor.getCount()>0) {
            if (cursor.moveToFirst()) {
                do {
                    list.add(new TagRecord(cursor));
                }
                while (cursor.moveToNext());
            }
        }

        cursor.close();
        database.close();
        return list;
    }

    //получить строку с номерами активных заявок, срок которых наступает в ближайшие 30 минут
    public String getActiveAvrNumbers() {
        String avrNumbers="";
        // The window starts at the app's current timestamp from AppState, not at a value read from
        // the table.
        long time =AppState.getCurrentTimestamp(context);
        SQLiteDatabase database =dbHelper.getReadableDatabase();
        // 1800000 мс = 30 минут
        Cursor cursor =database.rawQuery("SELECT AVR_No FROM avr_active WHERE active = ? AND Res_Time BETWEEN ? AND ?", new String[]{"1", String.valueOf(time), String.valueOf(1800000L+time)});

        // BETWEEN includes both ends. For time 1,000,000 the query accepts Res_Time from 1,000,000
        // to 2,800,000 inclusive.
        if (cursor.getCount()>0) {
            StringBuilder data = new StringBuilder();
            if (cursor.moveToFirst()) {
                do {
                    // AVR_No is read as an int and followed by a newline. Rows where it is null
                    // add nothing.
                    if (!cursor.isNull(cursor.getColumnIndex("AVR_No"))) data.append(cursor.getInt(cursor.getColumnIndex("AVR_No"))).append("\n");
                }
                while (cursor.moveToNext());
            }
            // If every AVR_No was null, the builder is empty and the method returns "".
            if (data.length()>0) {
                // This removes the trailing newline. Rows 101 and 102 build "101\n102\n", which
                // becomes "101\n102".
                data.setLength(data.length() - 1);
                avrNumbers = data.toString();
            }
        }
        cursor.close();
        database.close();
        return avrNumbers;
    }
    //вывести последние записи в таблице notify_hostory
    public List<NotifyRecord> getNotifyHistory(){
        ArrayList<NotifyRecord> list = new ArrayList<>();

        SQLiteDatabase database=dbHelper.getReadableDatabase();

        // At most 50 rows come back, newest by time first. Older notifications are still stored
        // but are not listed.
        Cursor cursor =database.rawQuery("SELECT * FROM notify_hostory ORDER BY time DESC LIMIT 50", null);
        if (cursor.getCount()>0) {
            if (cursor.moveToFirst()) {
                do {
                    list.add(new NotifyRecord(cursor));
                }
                while (cursor.moveToNext());
            }
        }
        cursor.close();
        database.close();
        return list;
    }
//получить JSONArray с заданиями для устройства на основании таблицы op_queue по type
    public JSONArray getOpQueueTexts (String type) {
        JSONArray list=new JSONArray();
        SQLiteDatabase database=dbHelper.getReadableDatabase();
        // Each text value becomes one string element of the array, in the order SQLite returns the
        // rows.
        Cursor cursor =database.rawQuery("SELECT text FROM op_queue WHERE type = ?", new String[]{type});
        if (cursor.getCount()>0) {
            if (cursor.moveToFirst()) {
                do {
                    list.put(cursor.getString(cursor.getColumnIndex("text")));

                }
                while (cursor.moveToNext());
            }
        }
        cursor.close();
        database.close();
        return list;
    }

//получить davalci по наименованию
    public DictionaryEntry findDavalciByName(String name) {
        DictionaryEntry davalci=null;
        SQLiteDatabase database =dbHelper.getReadableDatabase();
        // The match is limited to rows whose parent is "0", and fullname must contain the lowered
        // name. The name is used as passed, so uppercase letters in it cannot match the lowered
        // fullname.
        Cursor cursor =database.rawQuery("SELECT * FROM davalci WHERE LOWER(fullname) LIKE ? AND parent = ?", new String[]{"%"+name+"%", "0"});

        // A result is returned only when exactly one row matches. Zero or several matches return
        // null; for example, two clients containing "abc" give null.
        if (cursor.getCount()==1) {
            if (cursor.moveToFirst()) {
                do {
                    davalci=new DictionaryEntry(cursor);
                }
                while (cursor.moveToNext());
            }
        }
        cursor.close();
        database.close();
        return davalci;
    }
    //получить весь приход запчастей( serial_control_spare_income)
    public List<SparePartSerial> getAllSpareIncome()
    {
        ArrayList<SparePartSerial> list=new ArrayList<>();
        SQLiteDatabase database =dbHelper.getReadableDatabase();
        Cursor cursor =database.rawQuery("SELECT * FROM serial_control_spare_income", null);

        if (cursor.getCount()>0) {
            if (cursor.moveToFirst()) {
                do {
                    list.add(new SparePartSerial(cursor));
                }
                while (cursor.moveToNext());
            }
        }
        cursor.close();
        database.close();
        return list;
    }

//найти запчасть из serial_control_spare_income по фрагменту наименования/номера или кросс-номера
    public List<SparePartSerial> searchSpareIncome(String fragment) {
        ArrayList<SparePartSerial> list=new ArrayList<>();
        SQLiteDatabase database =dbHelper.getReadableDatabase();
        String pattern="%"+fragment+"%";
        // A row qualifies when the fragment appears in any one of the three lowered columns. The
        // fragment itself is not lowered.
        Cursor cursor =database.rawQuery("SELECT * FROM serial_control_spare_income WHERE LOWER(Spare_Part_Name) LIKE ? OR LOWER(Spare_Part_No) LIKE ? OR LOWER(Cross_No_1C) LIKE ?", new String[]{pattern, pattern, pattern});

        if (cursor.getCount()>0) {
            if (cursor.moveToFirst()) {
                do {
                    list.add(new SparePartSerial(cursor));
                }
                while (cursor.moveToNext());
            }
        }

        cursor.close();

        database.close();
        return list;
    }
    //найти запчасть в заданной таблице по id
    public SparePartSerial findSpareById(String id, String table) {
        // This default object is returned when the id matches zero rows or more than one, so the
        // result is not null. The table name is spliced into the SQL text and only id is bound, so
        // table must be an exact table name.
        SparePartSerial spare =new SparePartSerial();
        SQLiteDatabase database =dbHelper.getReadableDatabase();
        Cursor cursor=database.rawQuery("SELECT * FROM " +table+" WHERE id = ?",new String[]{id});
        if (cursor.getCount()==1) {
            if (cursor.moveToFirst()) {
                do {
                    spare= new SparePartSerial(cursor);
                }
                while (cursor.moveToNext());
            }
        }
        cursor.close();
        database.close();
        return spare;
    }
    //взять количество запчасти по ключу kid из заданной таблицы
    public int getSpareQty(String spareTable, String key1C) {
        SQLiteDatabase database =dbHelper.getReadableDatabase();
        int qty=0;
        // Returns 0 when kid matches no row or more than one row, the same value as a stock of
        // zero. spareTable is spliced into the SQL text.
        Cursor cursor =database.rawQuery("SELECT Qty_Spare FROM "+ spareTable +" WHERE kid = ?", new String[]{key1C});

        if (cursor.getCount()==1) {
            if (cursor.moveToFirst()) {

                do {
                    qty=cursor.getInt(cursor.getColumnIndex("Qty_Spare"));
                }
                while (cursor.moveToNext());
            }
        }
        cursor.close();
        database.close();
        return qty;
    }
    //взять id невыполненных заявок, по которым уже прибыл, но работа не закончена
    public List<String> getArrivedUnfinishedAvrIds() {
        ArrayList<String> list=new ArrayList<>();
        SQLiteDatabase database=dbHelper.getReadableDatabase();
        // The three "0" values mean completed is 0, Date_Time_Arrive is not 0 and Date_Time_Finish
        // is 0. That selects requests that have an arrival recorded but no finish.
        Cursor cursor =database.rawQuery("SELECT avr_id FROM avr_done WHERE completed = ?  AND Date_Time_Arrive != ? AND Date_Time_Finish = ?",new String[]{"0","0","0"});
        if (cursor.getCount()>0) {
            if (cursor.moveToFirst()) {
                do {
                    if (!cursor.isNull(cursor.getColumnIndex("avr_id"))) list.add(cursor.getString(cursor.getColumnIndex("avr_id")));
                }
                while (cursor.moveToNext());
            }
        }
        cursor.close();
        database.close();
        return list;
    }
    //проверить есть ли другая невыполненная заявка, по которой уже прибыл
    public boolean hasOtherOpenAvr(String currentAvrId) {
        SQLiteDatabase database=dbHelper.getReadableDatabase();
        boolean found = false;
        // The same conditions as getArrivedUnfinishedAvrIds, excluding currentAvrId. LIMIT 1 caps
        // the cursor at one row, which is enough to answer yes or no.
        Cursor cursor =database.rawQuery("SELECT avr_id FROM avr_done WHERE avr_id != ? AND completed = ?  AND Date_Time_Arrive != ? AND Date_Time_Finish = ? LIMIT 1",new String[]{currentAvrId,"0","0","0"});
        if (cursor.getCount()>0) {
            if (cursor.moveToFirst()) {
                while (cursor.moveToNext()) {
                }
                // found becomes true once moveToFirst succeeds. The preceding loop only advances
                // the cursor.
                found = true;
            }
        }
        cursor.close();
        database.close();
        return found;
    }

//взять список названий подозрительных приложений
    public List<String> getSuspectApps() {
        ArrayList<String> list=new ArrayList<>();
        SQLiteDatabase database=dbHelper.getReadableDatabase();
        // Null app values are skipped, so the list holds only non-null names.
        Cursor cursor =database.rawQuery("SELECT app FROM suspect_app",null);
        if (cursor.getCount()>0) {
            if (cursor.moveToFirst()) {
                do {
                    if (!cursor.isNull(cursor.getColumnIndex("app"))) list.add(cursor.getString(cursor.getColumnIndex("app")));
                }
                while (cursor.moveToNext());
            }
        }
        cursor.close();
        database.close();
        return list;
    }

    //взять имена из таблицы tss (в конце добавляется пустая строка)
    public List<String> getTssNames() {
        ArrayList<String> tssNames=new ArrayList<>();
        SQLiteDatabase database=dbHelper.getReadableDatabase();
        Cursor cursor =database.rawQuery("SELECT name FROM tss",null);
        if (cursor.getCount()>0) {
            if (cursor.moveToFirst()) {
                do {
                    tssNames.add(cursor.getString(cursor.getColumnIndex("name")));
                }
                while (cursor.moveToNext());
            }
        }
        cursor.close();
        database.close();
        // A blank entry is added after the names, so an empty tss table still yields one item.
        tssNames.add("");
        return tssNames;
    }

    //взять доп. адреса заявки из avr_add_locations
    public List<AvrLocation> getAddLocations(String currentAvrId) {
        ArrayList<AvrLocation> locations=new ArrayList<>();
        SQLiteDatabase database=dbHelper.getReadableDatabase();
        // Returns every extra location row for the request. The list is empty if none exist.
        Cursor cursor =database.rawQuery("SELECT * FROM avr_add_locations WHERE avr_id = ?",new String[]{currentAvrId});
        if (cursor.getCount()>0) {
            if (cursor.moveToFirst()) {
                do {
                    locations.add(new AvrLocation(cursor));
                }
                while (cursor.moveToNext());
            }
        }

        cursor.close();
        database.close();
        return locations;
    }
    //взять таблицу trip_control
    public AvrRecord.AvrSummary getTripControl() {
        // Starts from an empty summary so the caller gets a non-null object when trip_control has
        // zero rows or several.
        AvrRecord.AvrSummary tripSummary=new AvrRecord.AvrSummary();
        SQLiteDatabase database=dbHelper.getReadableDatabase();
        Cursor cursor =database.rawQuery("SELECT * FROM trip_control", null);
        //читается только если в таблице ровно одна запись
        if (cursor.getCount()==1) {
            if (cursor.moveToFirst()) {
                do {
                    tripSummary=new AvrRecord.AvrSummary(cursor);
                }
                while (cursor.moveToNext());
            }
        }

        cursor.close();
        database.close();
        return tripSummary;
    }
    //получить таблицу UTstock
    public List<SparePart> getUtStock() {
        ArrayList<SparePart> list=new ArrayList<>();

        SQLiteDatabase database=dbHelper.getReadableDatabase();

        // Returns the whole UTstock table, including rows with any quantity.
        Cursor cursor =database.rawQuery("SELECT * FROM UTstock", null);

        if (cursor.getCount()>0) {
            if (cursor.moveToFirst()) {
                do {
                    list.add(new SparePart(cursor));
                }
                while (cursor.moveToNext());
            }

        }

        cursor.close();

        database.close();
        return list;
    }

//найти в таблице UTstock запчасть по фрагменту номера, наименования или серийного номера
    public List<SparePart> searchUtStock(String fragment) {
        ArrayList<SparePart> list=new ArrayList<>();

        SQLiteDatabase database=dbHelper.getReadableDatabase();
        String pattern="%"+fragment+"%";
        // Matches the fragment in the lowered part number, name or serial number. Unlike
        // searchInStockSpares, there is no quantity filter here.
        Cursor cursor =database.rawQuery("SELECT * FROM UTstock WHERE LOWER(Spare_Part_No) LIKE ? OR LOWER(Spare_Part_Name) LIKE ? OR LOWER(Serial_Number) LIKE ?", new String[]{pattern, pattern, pattern});

        if (cursor.getCount()>0) {
            if (cursor.moveToFirst()) {
                do {
                    list.add(new SparePart(cursor));
                }
                while (cursor.moveToNext());
            }
        }

        cursor.close();

        database.close();
        return list;
    }
//взять avr_id из avr_files, у которых файлы не переданы
    public List<String> getUnsentFileAvrIds () {
        ArrayList<String> list=new ArrayList<>();
        SQLiteDatabase database=dbHelper.getReadableDatabase();
        // No DISTINCT is used, so a request with three unsent files appears three times in the
        // list.
        Cursor cursor =database.rawQuery("SELECT avr_id FROM avr_files WHERE sended = ?",new String[]{"0"});
        if (cursor.getCount()>0) {
            if (cursor.moveToFirst()) {
                do {
                    if (!cursor.isNull(cursor.getColumnIndex("avr_id"))) list.add(cursor.getString(cursor.getColumnIndex("avr_id")));
                }
                while (cursor.moveToNext());
            }
        }

        cursor.close();
        database.close();
        return list;
    }
//проверить в таблице avr_checklist есть ли неотмеченные чекбоксы для обращения
    public boolean hasChecklistPending (String avrId) {
        SQLiteDatabase database=dbHelper.getReadableDatabase();
        // The null third argument selects the rawQuery overload that takes a cancellation signal,
        // so the query runs without one. The result is true when at least one checklist row for
        // the request still has value "0".
        Cursor cursor=database.rawQuery("SELECT * FROM avr_checklist WHERE avr_id=? AND value=?", new String[]{avrId,"0"},null);
        boolean found= cursor.getCount()>0;
        cursor.close();
        database.close();
        return found;
    }

    //взять замененные запчасти заявки из used_spares_incomes, у которых Incomed не равно 3
    public List<SparePartSerial> getUsedSpareIncomes (String currentAvrId) {
        ArrayList<SparePartSerial> list=new ArrayList<>();
        SQLiteDatabase database=dbHelper.getReadableDatabase();
        // Rows whose Incomed equals "3" are left out. All other Incomed values are returned.
        Cursor cursor =database.rawQuery("SELECT * FROM used_spares_incomes WHERE avr_id = ? AND Incomed!=?",new String[]{currentAvrId,"3"});
        if (cursor.getCount()>0) {
            if (cursor.moveToFirst()) {
                do {
                    list.add(new SparePartSerial(cursor));
                } while (cursor.moveToNext());
            }
        }

        cursor.close();
        database.close();
        return list;
    }
//получить таблицу avr_active по признаку active с заданной сортировкой
    public List<ServiceRequest> getActiveAvrsOrdered(String orderColumn, String sortDirection, String active) {

        ArrayList<ServiceRequest> list = new ArrayList();
        SQLiteDatabase database = dbHelper.getReadableDatabase();

        // orderColumn and sortDirection are spliced into the SQL text, so they must be a column
        // name and ASC or DESC; only active is bound. For example, ("Res_Time", "ASC", "1") lists
        // active requests by soonest Res_Time.
        Cursor cursor = database.rawQuery("SELECT * FROM avr_active WHERE active = ? ORDER By "+orderColumn+" "+sortDirection, new String[]{active});
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                do {
                    list.add(new ServiceRequest (cursor));

                } while (cursor.moveToNext());
            }

        }

        cursor.close();

        database.close();

        return list;
    }
    //проверить в used_spares_incomes, что у запчастей заявки нет записей без серийного номера (true - таких нет)
    public boolean areSpareIncomeSerialsFilled (String currentAvrId) {
        SQLiteDatabase database=dbHelper.getReadableDatabase();
        // A row counts as lacking a serial only when serialnumber equals the empty string. A NULL
        // there does not satisfy = in SQL, so it is not counted. Rows with Incomed "3" are
        // ignored, as in getUsedSpareIncomes.
        Cursor cursor=database.rawQuery("SELECT * FROM used_spares_incomes WHERE avr_id = ? AND serialnumber=? AND Incomed!=?", new String[]{currentAvrId,"","3"});
        // true means no row lacks a serial. One matching row makes it false.
        boolean filled= cursor.getCount()<=0;
        cursor.close();
        database.close();
        return filled;
    }
    //искать заявки в avr_active по имени клиента, номеру заявки или серийному номеру устройства
    public List<ServiceRequest> searchActiveAvrs (String query, String active, String orderColumn, String sortDirection)
    {
        ArrayList<ServiceRequest> list = new ArrayList();
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        String pattern="%"+query+"%";
        // The query is matched against the lowered client name, request number and device serial,
        // and it is not lowered itself. For example, query "12" finds AVR_No 1234 and serial
        // "X12". orderColumn and sortDirection are spliced in as text, as in getActiveAvrsOrdered.
        Cursor cursor = database.rawQuery("SELECT * FROM avr_active WHERE active = ?  AND (LOWER(Client_Name) LIKE ? OR LOWER(AVR_No) LIKE ? OR LOWER(Dev_Ser_No) LIKE ?) ORDER By "+orderColumn+" "+sortDirection,new String[]{active, pattern, pattern, pattern});
        if (cursor.getCount()>0) {
            if (cursor.moveToFirst()) {
                do {
                    list.add(new ServiceRequest (cursor));

                } while (cursor.moveToNext());
            }

        }

        cursor.close();
        database.close();
        return list;
    }
    //получить таблицу JobTypeCodes (отсортировать по code ASC)
    public List<CodeEntry> getJobTypeCodes() {
        ArrayList<CodeEntry> list=new ArrayList<>();
        SQLiteDatabase database =dbHelper.getReadableDatabase();
        // Sorted by code ascending, so the order follows the code values rather than insertion
        // order.
        Cursor cursor =database.rawQuery("SELECT * FROM jobtypecodes ORDER BY code ASC", null);
        if (cursor.getCount()>0) {
            if (cursor.moveToFirst()) {
                do {
                    list.add(new CodeEntry(cursor));
                }
                while (cursor.moveToNext());
            }
        }
        cursor.close();

        database.close();

        return list;
    }

    /**
     * A LEFT JOIN keeps active requests that have no avr_done row. Their Date_Time_TripTo is null,
     * so checked stays false. The listed columns are every one the ServiceRequest constructor
     * reads.
     */
    public List<ServiceRequest> getActiveAvrsWithTrip(){
        //возвращает: AVR_No,avr_id,Dev_Addr,Problem_Desc,Res_Time; checked=true, если выезд уже начат
    ArrayList<ServiceRequest> list = new ArrayList();
    SQLiteDatabase database = dbHelper.getReadableDatabase();
    // Active requests are bound with "1" and sorted by soonest Res_Time. If avr_done held several
    // rows for one avr_id, the join would emit that request once per row.
    String query="SELECT a.AVR_No,a.avr_id,a.Dev_Addr,a.Problem_Desc,a.Res_Time,a.Client_Name,a.Dev_Ser_No,a.Client_Contacts,a.Serv_Type,a.bookmark,a.pi,a.rejected,a.removed,a.smsed,d.Date_Time_TripTo FROM avr_active AS a LEFT JOIN avr_done as d ON a.avr_id=d.avr_id WHERE a.active = ? ORDER By a.Res_Time ASC";
    Cursor cursor = database.rawQuery(query, new String[]{"1"});

    if (cursor.getCount()>0) {
        if (cursor.moveToFirst()) {
            do {
                ServiceRequest activeAvr=new ServiceRequest (cursor);
                int startTrip=0;
                // Date_Time_TripTo is null for requests without an avr_done row, so startTrip
                // stays 0 for them.
                if (!cursor.isNull(cursor.getColumnIndex("Date_Time_TripTo"))){
                    startTrip=cursor.getInt(cursor.getColumnIndex("Date_Time_TripTo"));
                }
                // A stored 0 counts as not started, the same as null. Any other value marks the
                // request as checked.
                if (startTrip!=0) activeAvr.checked=true;

                list.add(activeAvr);

            } while (cursor.moveToNext());
        }

    }
    cursor.close();
    database.close();
    return list;
    }


    //проверить есть ли завершенные заявки хотя бы одна
    public boolean hasCompletedAvr() {
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        // Looks for requests with completed = 1 and removed = 0. LIMIT 1 keeps the count at 0 or
        // 1, and the result is true when it is 1.
        Cursor cursor=database.rawQuery("SELECT id FROM avr_done WHERE completed = ? AND removed = ? LIMIT 1", new String[]{"1","0"});
        long cc=cursor.getCount();
        cursor.close();
        database.close();
        return cc > 0;
    }

    //получить таблицу avr_recs регистрации работ по заявке
    public List<OperationLog>  getAvrRecords(String currentAvrNo) {
        ArrayList<OperationLog> unsortedList=new ArrayList<OperationLog>();
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        // Rows are read in ascending id order. The partition below keeps that order within each
        // group.
        Cursor cursor = database.rawQuery("SELECT * FROM avr_recs WHERE avr=? ORDER BY id ASC",
                new String[]{currentAvrNo});
        if (cursor.getCount()>0) {
            if (cursor.moveToFirst()) {
                do {
                    unsortedList.add(new OperationLog(cursor));
                }
                while (cursor.moveToNext());
            }
        }
        cursor.close();
        database.close();

        //сортировать список: записи с received = "1" переместить в начало
        ArrayList<OperationLog> sortedList=new ArrayList<>();
        ArrayList<OperationLog> savedList=new ArrayList<>();
        for (OperationLog log:unsortedList) {
            // received is compared with equals, so it must not be null. Only the exact string "1"
            // goes to the front.
            if (log.received.equals("1")) {
                sortedList.add(log);
            }
            else {
                savedList.add(log);
            }
        }
        // For example, ids 1, 2, 3 and 4 with received 0, 1, 0, 1 come back as 2, 4, 1, 3.
        sortedList.addAll(savedList);

        return sortedList;
    }

   //взять id заявок, котрые не завершены
    public List<String> getIncompleteAvrIds () {
        ArrayList<String> list=new ArrayList<>();
        SQLiteDatabase database=dbHelper.getReadableDatabase();
        // Only completed is tested, so removed requests are included as long as completed is 0.
        Cursor cursor =database.rawQuery("SELECT avr_id FROM avr_done WHERE completed = ?",new String[]{"0"});
        if (cursor.getCount()>0) {
            if (cursor.moveToFirst()) {
                do {
                    if (!cursor.isNull(cursor.getColumnIndex("avr_id"))) list.add(cursor.getString(cursor.getColumnIndex("avr_id")));
                }
                while (cursor.moveToNext());
            }
        }
        cursor.close();
        database.close();
        return list;
    }

    //взять используемые запчасти по всем незавершенным заявкам
    public List<SparePart> getAllUsedSpares()  {
        // Runs one getUsedSpares call per id, and each of those queries CEstock once per spare. An
        // id listed twice in avr_done would add its spares twice.
        List<String> ids=getIncompleteAvrIds();
        ArrayList<SparePart> spareParts=new ArrayList<>();
        for (String id:ids) {
            spareParts.addAll(getUsedSpares(id));
        }
        return spareParts;
    }
    //найти в таблице avr_done ID, которые еще не завершены (берется только если такая запись одна)
    public JSONArray getReadyAvrIdsJson() {
        JSONArray list=new JSONArray();
        SQLiteDatabase database=dbHelper.getReadableDatabase();
        // The conditions: not completed, not removed, arrival recorded and finish not recorded.
        Cursor cursor =database.rawQuery("SELECT avr_id FROM avr_done WHERE completed=? AND removed=? AND Date_Time_Arrive!=? AND Date_Time_Finish=?", new String[]{"0","0","0","0"});
        // The array gets the id only when exactly one row matches. Two open requests give an empty
        // array, the same as none.
        if (cursor.getCount()==1) {
            if (cursor.moveToFirst()) {
                do {
                    if (!cursor.isNull(cursor.getColumnIndex("avr_id")))list.put(cursor.getString(cursor.getColumnIndex("avr_id")));
                }
                while (cursor.moveToNext());
            }
        }
        cursor.close();
        database.close();
        return list;
    }
    //найти в таблице avr_done ID, который еще не завершен
    public String getSingleIncompleteAvrId() {
        String AvrId="";
        SQLiteDatabase database=dbHelper.getReadableDatabase();
        // Same conditions as getReadyAvrIdsJson, but LIMIT 1 means one row is taken whenever any
        // match exists. There is no ORDER BY, so which row is taken is not fixed. Returns "" when
        // none match.
        Cursor cursor =database.rawQuery("SELECT avr_id FROM avr_done WHERE completed=? AND removed=? AND Date_Time_Arrive!=? AND Date_Time_Finish=? LIMIT 1", new String[]{"0","0","0","0"});
        if (cursor.getCount()==1) {
            if (cursor.moveToFirst()) {
                do {
                    if (!cursor.isNull(cursor.getColumnIndex("avr_id")))AvrId=cursor.getString(cursor.getColumnIndex("avr_id"));
                }
                while (cursor.moveToNext());
            }
        }
        cursor.close();
        database.close();
        return AvrId;
    }

    //получить запчасть из заданной таблицы по ключу kid
    public SparePart findSpareByKid(String table, String key1C) {
        // Returned unchanged when kid matches zero rows or several. table is spliced into the SQL
        // text.
        SparePart spare=new SparePart();

        SQLiteDatabase database =dbHelper.getReadableDatabase();

        Cursor cursor=database.rawQuery("SELECT * FROM "+table+" WHERE  kid = ?",new String[]{key1C});
        if (cursor.getCount()==1) {
            if (cursor.moveToFirst()) {
                do {
                    spare=new SparePart(cursor);
                }
                while (cursor.moveToNext());
            }
        }
        cursor.close();

        database.close();
        return spare;
    }
    //то же что выше, но уменьшить остаток на складе на 1
    public SparePart decrementSpareQty(String key1C, String stockName) {
        SparePart spare=new SparePart();
        // The row is read through a readable connection. The quantity update goes through
        // OctopusWriter instead.
        SQLiteDatabase database=dbHelper.getReadableDatabase();
        Cursor cursor=database.rawQuery("SELECT * FROM "+stockName+" WHERE kid = ?",new String[]{key1C});
        if (cursor.getCount()==1) {
            if (cursor.moveToFirst()) {
                do {
                    spare=new SparePart(cursor);
                    // count must be computed before qtySpare is overwritten with 1, otherwise
                    // the remainder would always be 0.
                    spare.count=spare.qtySpare-1;
                    // The returned part describes one unit taken: qtySpare is 1 and count holds
                    // the remainder. A stored 5 gives count 4, and 4 is written back. A stored 0
                    // would be written back as -1.
                    spare.qtySpare=1;
                    ContentValues values =new ContentValues();
                    values.put("Qty_Spare",spare.count);
                    // The update targets rows by kid, and this point is reached only when exactly
                    // one row matched that kid.
                    new OctopusWriter(context).updateRows(stockName,"kid",key1C, values );
                }
                while (cursor.moveToNext());
            }
        }
        cursor.close();
        database.close();
        return spare;

    }
    //вывести в список запчасти на складе (CEstock)
    public List<SparePart> getInStockSpares() {
        ArrayList<SparePart> list=new ArrayList<>();

        SQLiteDatabase database=dbHelper.getReadableDatabase();

        // Only rows with Qty_Spare above 0 are listed, so used-up parts are hidden.
        Cursor cursor =database.rawQuery("SELECT * FROM CEstock WHERE Qty_Spare > ?",new String[]{"0"});

        if (cursor.getCount()>0) {
            if (cursor.moveToFirst()) {
                do {
                    list.add(new SparePart(cursor));

                }
                while (cursor.moveToNext());
            }
        }

        cursor.close();

        database.close();
        return list;
    }
    //найти в таблице CEstock запчасть по фрагменту номера, наименования или серийного номера
    public List<SparePart> searchInStockSpares(String query) {
        ArrayList<SparePart> list=new ArrayList<>();
        SQLiteDatabase database=dbHelper.getReadableDatabase();
        String pattern="%"+query+"%";
        // The parentheses group the three LIKE tests, so the Qty_Spare > 0 filter applies to all
        // of them. Without them, AND would bind only to the serial test.
        Cursor cursor =database.rawQuery("SELECT * FROM CEstock WHERE (LOWER(Spare_Part_No) LIKE ? OR LOWER(Spare_Part_Name) LIKE ? OR LOWER(Serial_Number) LIKE ?) AND Qty_Spare > ?",new String[]{pattern, pattern, pattern, "0"});
        if (cursor.getCount()>0) {
            if (cursor.moveToFirst()) {
                do {
                    list.add(new SparePart(cursor));

                }
                while (cursor.moveToNext());
            }
        }

        cursor.close();
        database.close();
        return list;
    }
    //взять коды причин по значению поля parent (вышестоящий код)
    public List<CodeEntry> getCauseCodesByParent(String parent) {
        ArrayList<CodeEntry> list=new ArrayList<>();
        SQLiteDatabase database =dbHelper.getReadableDatabase();

        // Children of the given parent code, sorted by code ascending. An unknown parent gives an
        // empty list.
        Cursor cursor =database.rawQuery("SELECT * FROM causecodes WHERE parent = ? ORDER BY code ASC", new String[]{parent});

        if (cursor.getCount()>0) {
            if (cursor.moveToFirst()) {
                do {
                    list.add(new CodeEntry(cursor));
                }
                while (cursor.moveToNext());
            }
        }
        cursor.close();

        database.close();

        return list;
    }

//взять корневые коды причин (parent - нулевой GUID)
    public List<CodeEntry> getRootCauseCodes () {
        ArrayList<CodeEntry> list=new ArrayList<>();

        SQLiteDatabase database =dbHelper.getReadableDatabase();

        // The same query as getCauseCodesByParent, with the parent fixed to the constant bound
        // here.
        Cursor cursor =database.rawQuery("SELECT * FROM causecodes WHERE parent = ? ORDER BY code ASC", new String[]{"00000000-0000-0000-0000-000000000000"});

        if (cursor.getCount()>0) {
            if (cursor.moveToFirst()) {
                do {
                    list.add(new CodeEntry(cursor));
                }
                while (cursor.moveToNext());
            }
        }

        cursor.close();

        database.close();

        return list;
    }

   // получить id первой заявки, по которой начат выезд, но нет прибытия
    public String getFirstReadyAvrId() {
        String firstId="";
        SQLiteDatabase database=dbHelper.getReadableDatabase();
        // The eight arguments require an active, not-removed request in avr_active, and a
        // not-removed, not-completed avr_done row with the trip started but arrival, start and
        // finish all 0. LIMIT 1 without ORDER BY takes one such row, so which row is not fixed.
        Cursor cursor =database.rawQuery("SELECT d.avr_id FROM avr_done AS d INNER JOIN avr_active AS a ON a.avr_id=d.avr_id WHERE a.active=? AND a.removed=? AND d.removed=? AND d.completed = ?  AND d.Date_Time_TripTo != ? AND d.Date_Time_Arrive = ? AND d.Date_Time_Start = ? AND d.Date_Time_Finish = ? LIMIT 1",new String[]{"1","0","0","0","0","0","0","0"});
        if (cursor.getCount()>0) {
            if (cursor.moveToFirst()) {
                do {
                    if (!cursor.isNull(cursor.getColumnIndex("avr_id")))firstId=cursor.getString(cursor.getColumnIndex("avr_id"));
                }
                while (cursor.moveToNext());
            }
        }

        cursor.close();
        database.close();
        return firstId;
    }

//получить таблицу avr_history по серийному номеру устройства
    public List<ServiceRecord> getAvrHistory(String currentDevId, String orderColumn) {
        ArrayList<ServiceRecord> list=new ArrayList<>();
        SQLiteDatabase database=dbHelper.getReadableDatabase();
        // Sorting is always descending on orderColumn, which is spliced into the SQL text. Only
        // the serial is bound.
        Cursor cursor=database.rawQuery("SELECT * FROM avr_history WHERE Serial_No=? ORDER By "+orderColumn+" DESC",new String[]{currentDevId});
        if (cursor.getCount()>0) {
            if (cursor.moveToFirst()) {
                do {
                    list.add(new ServiceRecord(cursor));

                }
                while (cursor.moveToNext());
            }
        }
        cursor.close();
        database.close();
        return list;
    }

//проверить есть ли завершенные удаленные заявки с pi=1
    public boolean hasCompletedPi () {
        SQLiteDatabase database=dbHelper.getReadableDatabase();
        // Requires pi, completed and removed all equal to 1. LIMIT 1 keeps the count at 0 or 1.
        Cursor cursor=database.rawQuery("SELECT id FROM avr_done WHERE pi = ? AND completed = ? AND removed = ? LIMIT 1",new String[]{"1","1","1"});
        long cc=cursor.getCount();
        cursor.close();
        database.close();
        return cc > 0;
    }

//взять avr_files (по avr_id&type, type "-1" - все типы)
    public List<AvrFile> getAvrFiles(String avr_id, String type) {
        ArrayList<AvrFile> list=new ArrayList<>();
        SQLiteDatabase database=dbHelper.getReadableDatabase();
        Cursor cursor;
        // "-1" turns the type filter off, so every file of the request is returned. type must not
        // be null, since equals is called on it.
        if (!type.equals("-1")) {
            cursor = database.rawQuery("SELECT * FROM avr_files WHERE avr_id=? AND type=?",new String[]{avr_id,type});
        }
        else {
            cursor = database.rawQuery("SELECT * FROM avr_files WHERE avr_id=?",new String[]{avr_id});
        }

        if (cursor.getCount()>0) {
            if (cursor.moveToFirst()) {
                do {
                    list.add(new AvrFile(cursor));
                }
                while (cursor.moveToNext());
            }
        }
        cursor.close();
        database.close();
        return list;
    }
    //взять уникальные номера заявок из таблицы avr_recs
    public List<String> getDistinctAvrs() {
        ArrayList<String> list=new ArrayList<>();
        SQLiteDatabase database=dbHelper.getReadableDatabase();
        // DISTINCT collapses repeated request numbers. A null avr is skipped.
        Cursor cursor=database.rawQuery("SELECT DISTINCT avr FROM avr_recs",null);
        if (cursor.getCount()>0) {
            if (cursor.moveToFirst()) {
                do {
                    if (!cursor.isNull(cursor.getColumnIndex("avr"))) list.add(cursor.getString(cursor.getColumnIndex("avr")));

                }
                while (cursor.moveToNext());
            }
        }
        cursor.close();
        database.close();
        return list;
    }

    //взять заявки на запчасти из таблицы used_spares_request (по avr_id)
    public List<ArticleEntry> getSpareRequests(String avr_id) {
      ArrayList<ArticleEntry> list = new ArrayList<>();
      SQLiteDatabase database = dbHelper.getReadableDatabase();
      // Returns every spare-part request row for the given avr_id.
      Cursor  cursor = database.rawQuery("SELECT * FROM used_spares_request WHERE avr_id = ?", new String[]{avr_id});

        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                do {

                    list.add(new ArticleEntry(cursor));
                }

                while (cursor.moveToNext());
            }
        }
        cursor.close();
        database.close();
        return list;
    }

//проверить пуста ли база данных: пусты ли таблицы tss, completecodes, causecodes, jobtypecodes, serial_control_spare_income; если в настройках install=1 - не пуста
    public boolean isDatabaseEmpty() {
        // When the install setting is "1" the method returns false before any table is queried.
        if ((new AccountSettings(context)).install.equals("1")) return false;
        SQLiteDatabase database =dbHelper.getReadableDatabase();
        // The || tests stop at the first empty table. If tss has rows but completecodes is empty,
        // the method returns true without querying causecodes or jobtypecodes.
        if (database.rawQuery("SELECT id FROM tss", null).getCount()<=0 || database.rawQuery("SELECT id FROM completecodes", null).getCount()<=0 || database.rawQuery("SELECT id FROM causecodes", null).getCount()<=0 || database.rawQuery("SELECT id FROM jobtypecodes", null).getCount()<=0) {
            return true;}
        // Reached only when all four tables above have at least one row.
        Cursor cursor =database.rawQuery("SELECT id FROM serial_control_spare_income", null);
        if (cursor.getCount()<=0) {
            return true;}
        cursor.close();
        database.close();
        return false;
    }

//взять используемые коды причин заявки с текстом вышестоящего кода
    public List<CodeEntry> getUsedCauseCodes(String avrId) {
        ArrayList<CodeEntry> list=new ArrayList<>();
        SQLiteDatabase database=dbHelper.getReadableDatabase();
        // Each used cause code row supplies its own id and code. The rest of the entry comes from
        // the causecodes table.
        Cursor cursor =database.rawQuery("SELECT id,code FROM used_cause_codes WHERE avr_id = ?",new String[]{avrId});
    if (cursor.getCount()>0 && cursor.moveToFirst()) {
            do {
                long causeCodesRecordId=cursor.getLong(cursor.getColumnIndex("id"));
                // findCodeEntry returns a blank entry unless the code matches exactly one
                // causecodes row. In that case the blank entry is still filled in and added.
                CodeEntry causeCode= findCodeEntry(cursor.getString(cursor.getColumnIndex("code")),"causecodes");
                causeCode.setAvrId(avrId);
                // recordId holds the used_cause_codes row id, not the causecodes id, which ties
                // the entry back to its row for this request.
                causeCode.recordId =causeCodesRecordId;
                // The note is the text of the causecodes row whose ref equals this entry's parent,
                // so it names the higher-level cause.
                causeCode.setNote(getCauseText(causeCode.parent));
                list.add(causeCode);


            }
            while (cursor.moveToNext());
        }

        cursor.close();
        database.close();
        return list;
    }

    /**
     * Looks up a code in the named table and returns a default CodeEntry unless exactly one row
     * matches. sourceTable is spliced into the SQL text and code is bound. getUsedCauseCodes calls
     * it with "causecodes".
     */
    public CodeEntry findCodeEntry(String code, String sourceTable) {
        CodeEntry entry =new CodeEntry();

        SQLiteDatabase database =dbHelper.getReadableDatabase();

        Cursor cursor=database.rawQuery("SELECT * FROM "+sourceTable+" WHERE code = ?",new String[]{code});
        if (cursor.getCount()==1) {
            if (cursor.moveToFirst()) {
                do {
                    entry = new CodeEntry(cursor);
                }
                while (cursor.moveToNext());
            }
        }
        cursor.close();
        database.close();

        return entry;
    }


    /**
     * Returns the text of the causecodes row whose ref equals parentCode. If several rows match,
     * the last non-null text wins, and no match gives "".
     */
    private String getCauseText(String parentCode) {
        SQLiteDatabase database=dbHelper.getReadableDatabase();
        String text="";
        Cursor cursor =database.rawQuery("SELECT text FROM causecodes WHERE ref = ?",new String[]{parentCode});
        if (cursor.getCount()>0) {
            if (cursor.moveToFirst()) {
                do {
                    if (!cursor.isNull(cursor.getColumnIndex("text"))){
                        text=cursor.getString(cursor.getColumnIndex("text"));
                    }
                }
                while (cursor.moveToNext());
            }
        }
        cursor.close();
        database.close();

        return text;
    }

    //проверяем есть ли в базе данных запчасть с кросс-номером
    public boolean hasCrossNumber (String cros1C) {
        boolean found=false;
        SQLiteDatabase database =dbHelper.getReadableDatabase();
        // Exact equality on Cross_No_1C, unlike the LIKE search in searchSpareIncome. The result
        // is true when at least one row matches.
        Cursor cursor =database.rawQuery("SELECT id FROM serial_control_spare_income WHERE Cross_No_1C  = ? ",new String[]{cros1C});
        if (cursor.getCount()>0) found=true;
        cursor.close();
        database.close();
        return found;
    }
    /**
     * Builds each entry straight from the used_jobtypecodes row and tags it with avr_id. Unlike
     * cause codes, the entries are not looked up in jobtypecodes.
     */
    public List<CodeEntry> getUsedJobTypes(String avr_id) {
        ArrayList<CodeEntry> list=new ArrayList<>();
        SQLiteDatabase database =dbHelper.getReadableDatabase();
        Cursor cursor =database.rawQuery("SELECT * FROM used_jobtypecodes WHERE avr_id = ?",new String[]{avr_id});
        if (cursor.getCount()>0) {
            if (cursor.moveToFirst()) {
                do {
                    CodeEntry code= new CodeEntry(cursor);
                    code.setAvrId(avr_id);
                    list.add(code);
                }
                while (cursor.moveToNext());
            }
        }

        cursor.close();
        database.close();

        return list;
    }
//проверить есть ли файл с именем fileName
public boolean hasFileNamed (String currentAvrId, String fileName) {
    SQLiteDatabase database=dbHelper.getReadableDatabase();
    // Exact match on both avr_id and filename. The result is true when at least one row matches.
    Cursor cursor=database.rawQuery("SELECT id FROM avr_files WHERE avr_id=? AND filename=?",new String[]{currentAvrId,fileName});
    boolean found= cursor.getCount()>0;
    cursor.close();
    database.close();
    return found;
}
//взять используемые запчасти на конкретную заявку с остатком из CEstock
    public List<SparePart> getUsedSpares(String currentAvrId) {
        ArrayList<SparePart> list =new ArrayList<>();
        SQLiteDatabase database =dbHelper.getReadableDatabase();
        Cursor cursor =database.rawQuery("SELECT * FROM used_spares WHERE avr_id = ?",new String[]{currentAvrId});
        if (cursor.getCount()>0) {
            if (cursor.moveToFirst()) {
                do {
                    SparePart spare = new SparePart(cursor);
                    spare.setAvrId(currentAvrId);
                    // count is replaced with the CEstock quantity for the spare's key. getSpareQty
                    // gives 0 when that key is missing or appears more than once in CEstock.
                    spare.count =getSpareQty("CEstock",spare.key );
                    list.add(spare);
                }
                while (cursor.moveToNext());
            }
        }

        cursor.close();
        database.close();

        return list;
    }

    //взять запись в avr_navigation для обращения
  public TripRoute getNavigation(String avrId) {
      SQLiteDatabase database=dbHelper.getReadableDatabase();

      // LIMIT 1 caps the cursor at one row, so the count check below passes whenever a row exists.
      Cursor cursor =database.rawQuery("SELECT * FROM avr_navigation WHERE avr_id = ? LIMIT 1", new String[]{avrId});

      // Stays null when the request has no navigation row, and getAvrController passes that null
      // on to the ticket.
      TripRoute route = null;
      if (cursor.getCount()==1) {
          if (cursor.moveToFirst()) {
              do {
                  route=new TripRoute(cursor);
              }
              while (cursor.moveToNext());

          }
      }
      cursor.close();

      database.close();
      return route;
  }
  //взять завершенные удаленные заявки из avr_done
    public List<String> getCompletedAvrIds() {
        ArrayList<String> list=new ArrayList<>();
        SQLiteDatabase database=dbHelper.getReadableDatabase();
        //если настройка скринов включена, то исключить заявки с pi=1
        boolean isEnabled=new PiScreenshot(context,"").getPiMode()==1;
        Cursor cursor;
        if (isEnabled) {
            // pi != 1 also drops rows whose pi is NULL, because a comparison with NULL is not true
            // in SQL.
            cursor= database.rawQuery("SELECT avr_id FROM avr_done WHERE completed = ? AND removed = ? AND pi != ?", new String[]{"1", "1", "1"});
        }
        else {
            // Without the PiScreenshot mode, all completed and removed requests are listed
            // regardless of pi.
            cursor = database.rawQuery("SELECT avr_id FROM avr_done WHERE completed = ? AND removed = ?", new String[]{"1", "1"});
        }
        if (cursor.getCount()>0) {
            if (cursor.moveToFirst()) {
                do {
                    if (!cursor.isNull(cursor.getColumnIndex("avr_id"))) list.add(cursor.getString(cursor.getColumnIndex("avr_id")));
                }
                while (cursor.moveToNext());
            }
        }
        cursor.close();
        database.close();
        return list;
    }

//найти в avr_active запись с ID
    public ServiceTicket getAvrActive(String avrId) {
        // Returned as is when avr_id matches zero rows or several, so callers get a non-null
        // ticket.
        ServiceTicket avrRequest=new ServiceTicket();
        SQLiteDatabase database =dbHelper.getReadableDatabase();
        Cursor cursor =database.rawQuery("SELECT * FROM avr_active WHERE avr_id = ?", new String[]{avrId});
        if (cursor.getCount()==1) {
            if (cursor.moveToFirst()) {
                do {
                    avrRequest=new ServiceTicket (cursor);
                }
                while (cursor.moveToNext());
            }

        }
        cursor.close();
        database.close();
        return avrRequest;
    }

    //собрать все данные по заявке: avr_active, avr_done, навигация, записи работ, коды причин, типы работ, давалец
    public AvrController getAvrController(String avrId) {
        // The ticket is read first because its avrNo and clientName are the keys for the work
        // records and the client lookup below.
        ServiceTicket ticket=getAvrActive(avrId);
        AvrRecord avrRecord=getAvrDone(avrId);
        // May be null when no avr_navigation row exists.
        ticket.navigation=getNavigation(avrId);
        // Work records are found by the request number from avr_active, not by avrId.
        avrRecord.setEntries(getAvrRecords(ticket.avrNo));
        avrRecord.setCauseCodes(getUsedCauseCodes(avrId));
        avrRecord.setWorkTypes(getUsedJobTypes(avrId));
        // findDavalciByName returns null unless exactly one top-level client's name contains the
        // ticket's client name, so davalec can be null.
        avrRecord.davalec=findDavalciByName(ticket.clientName);
        return new AvrController(ticket, avrRecord, context);
    }

    //отметить в AppState, есть ли непросмотренные уведомления
    public void updateUnviewedNotifications() {
        // Any exception while reading skips both assignments, leaving the flag at its previous
        // value.
        try {
            SQLiteDatabase database=dbHelper.getReadableDatabase();
            // LIMIT 1 is enough because only the presence of an unviewed row matters.
            Cursor cursor=database.rawQuery("SELECT id FROM notify_hostory WHERE viewed=? LIMIT 1", new String[]{"0"});
            if (cursor.getCount()>0) {
                AppState.hasUnviewedNotifications=true;
            }
            else {
                AppState.hasUnviewedNotifications=false;
            }
            cursor.close();
            database.close();
        }
        catch (Exception e) {
            //ошибка чтения игнорируется
        }
    }

    //получить таблицу avr_done по avr_id
    public AvrRecord getAvrDone(String id) {
        // Returned unchanged when avr_id matches zero rows or more than one, so getAvrController
        // always receives an object to fill.
        AvrRecord avrRecord=new AvrRecord();
        SQLiteDatabase database =dbHelper.getReadableDatabase();
        Cursor cursor =database.rawQuery("SELECT * FROM avr_done WHERE avr_id = ?", new String[]{id});

        if (cursor.getCount()==1) {
            if (cursor.moveToFirst()) {
                do {
                    avrRecord=new AvrRecord(cursor);
                }
                while (cursor.moveToNext());
            }

        }

        cursor.close();
        database.close();
        return avrRecord;
    }
}
