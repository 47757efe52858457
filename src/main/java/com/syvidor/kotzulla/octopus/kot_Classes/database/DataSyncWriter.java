/*
 * Writes server sync data and local AVR state changes into the app's SQLite tables through the
 * shared DatabaseManager connection. Most list loaders empty their table with clearTable and then
 * add every item with replace-on-conflict, so the table ends up holding the last list;
 * insertAvrRecords, insertAvrHistory, insertActiveAvrs and insertStockItems merge into existing
 * rows instead. Each public method pairs one DatabaseManager open with one release, and
 * restoreTripControl calls resetTripTimes while its own connection is still open. The AVR
 * lifecycle methods keep avr_active and avr_done in step by setting the removed, active and
 * completed flags, and they delete trip_control and navigation rows where a trip ends.
 */
package com.syvidor.kotzulla.octopus.kot_Classes.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.syvidor.kotzulla.octopus.kot_Broadcast.BroadcastSender;
import com.syvidor.kotzulla.octopus.kot_Classes.AppState;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.AvrRecord;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.AvrTripRecord;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.ChecklistCode;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.ChecklistEntry;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.CodeEntry;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.DictionaryEntry;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.NotifyRecord;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.OperationLog;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.ServiceRecord;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.ServiceTicket;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.SparePart;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.SparePartSerial;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.TagRecord;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.TypedText;
import com.syvidor.kotzulla.octopus.kot_Classes.monitor.MessageLog;
import com.syvidor.kotzulla.octopus.kot_Classes.settings.AccountSettings;
import com.syvidor.kotzulla.octopus.kot_Services.kot_Service_ContinousLocationUpdater;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class DataSyncWriter {

    private Context context;

    /**
     * Every new writer hands DatabaseManager a fresh OctopusDatabase helper for this context, and
     * every method below then reaches the database through DatabaseManager.getInstance().
     */
    public DataSyncWriter(Context context) {
        this.context = context;
        DatabaseManager.init(new OctopusDatabase(this.context));
    }

    /**
     * Parses payloadsJson as a JSON array of strings and stores each string as a ChecklistEntry
     * tied to avrCode, using the caller's open db. Malformed JSON or a non-string element ends the
     * loop silently, and entries inserted before that point stay; an empty array inserts nothing.
     */
    private void insertJsonPayloads(String payloadsJson, String avrCode, SQLiteDatabase db) {
        try {
            JSONArray array = new JSONArray(payloadsJson);
            if (array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    new ChecklistEntry(avrCode, array.getString(i))
                            .insert(db);
                }
            }
        } catch (JSONException ignored) {}
    }

    /**
     * Each call to clearTable deletes every row of that table, resets its autoincrement counter,
     * and opens and releases its own connection.
     */
    public void clearTables(){
        clearTable("avr_active");
        clearTable("avr_done");
        clearTable("avr_recs");
        clearTable("avr_history");
        clearTable("avr_checklist");
        clearTable("avr_files");
        clearTable("avr_add_locations");
        clearTable("avr_navigation");
        clearTable("trip_control");
        clearTable("client_requests");
        clearTable("used_cause_codes");
        clearTable("used_jobtypecodes");
        clearTable("used_spares");
        clearTable("used_spares_incomes");
        clearTable("used_spares_request");
        clearTable("CEstock");
        clearTable("UTstock");
        clearTable("davalci");
        clearTable("causecodes");
        clearTable("jobtypecodes");
        clearTable("completecodes");
        clearTable("serial_control_spare_income");
        clearTable("checklist_codes");
        clearTable("checklist_items");
        clearTable("dictionary");
        clearTable("octopus_meta");
        clearTable("tss");
        clearTable("wrong_message");
        clearTable("pi_data");
        clearTable("notify_hostory");
        clearTable("fcm_messages");
        clearTable("support_chat");
        clearTable("user_logs");
        clearTable("user_locations");
        clearTable("user_locations_data");
        clearTable("glum_dict");
        clearTable("op_queue");
        clearTable("telemetry");
        clearTable("books_hashtags");
    }

    /**
     * The three code tables are replaced as one set. All three are emptied first, and then each
     * entry goes to the table its getCodesTable returns, so a list holding only cause codes still
     * leaves the other two tables empty.
     */
    public void insertCodes(List<CodeEntry> codes) {
        this.clearTable("causecodes");
        this.clearTable("jobtypecodes");
        this.clearTable("completecodes");

        // Open a single connection for the whole operation
        SQLiteDatabase openDatabase = DatabaseManager.getInstance().open();

        for (CodeEntry entry : codes) {
            openDatabase.insertWithOnConflict(entry.getCodesTable(), null,
                    entry.toFullContentValues(),
                    SQLiteDatabase.CONFLICT_REPLACE);
        }

        // Release at the end
        DatabaseManager.getInstance().release();
    }

    /**
     * Merges log records into avr_recs without clearing the table and returns the line "avrCode:
     * recText" for each written record whose AVR is in repo.getDistinctAvrs(). Records for other
     * AVRs are still stored, but with received forced to "0", and they are not reported; a failed
     * insert (rowId -1) is not reported either.
     */
    public List<String> insertAvrRecords(List<OperationLog> logs) {
        List<String> addedLogs = new ArrayList<>();
        OctopusRepository repo = new OctopusRepository(this.context);
        
        // The AVR set is read once, before the write connection opens, and the same set is used
        // for the whole loop.
        List<String> activeAvrs = repo.getDistinctAvrs();
        SQLiteDatabase database = DatabaseManager.getInstance().open();

        for (OperationLog entry : logs) {
            boolean isActive = activeAvrs.contains(entry.avrCode);
            if (!isActive) {
                entry.received = "0";
            }
            
            long rowId = database.insertWithOnConflict(
                "avr_recs", null, 
                entry.toValues(), 
                SQLiteDatabase.CONFLICT_REPLACE
            );

            if (rowId != -1 && isActive) {
                addedLogs.add(entry.avrCode + ": " + entry.recText);
            }
        }

        DatabaseManager.getInstance().release();
        return addedLogs;
    }

    /**
     * This loader and the ones below that clear first leave the table holding exactly the given
     * list; CONFLICT_REPLACE lets a later duplicate key in the same list overwrite an earlier one.
     */
    public void insertChecklistCodes(List<ChecklistCode> codes) {
        clearTable("checklist_codes");
        SQLiteDatabase db = DatabaseManager.getInstance().open();
        for (ChecklistCode code : codes) {
            db.insertWithOnConflict("checklist_codes", null, code.toContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
        }
        DatabaseManager.getInstance().release();
    }

    public void insertChecklistItems(List<ChecklistEntry.ChecklistItem> items) {
        clearTable("checklist_items");
        SQLiteDatabase db = DatabaseManager.getInstance().open();
        for (ChecklistEntry.ChecklistItem item : items) {
            db.insertWithOnConflict("checklist_items", null, item.toValues(), SQLiteDatabase.CONFLICT_REPLACE);
        }
        DatabaseManager.getInstance().release();
    }

    public void insertDavalci(List<DictionaryEntry> items) {
        clearTable("davalci");
        SQLiteDatabase db = DatabaseManager.getInstance().open();
        for (DictionaryEntry item : items) {
            db.insertWithOnConflict("davalci", null, item.toContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
        }
        DatabaseManager.getInstance().release();
    }

    /**
     * Each word becomes one row, with only the text column set.
     */
    public void insertDictionary(List<String> words) {
        clearTable("dictionary");
        SQLiteDatabase db = DatabaseManager.getInstance().open();
        for (String word : words) {
            ContentValues values = new ContentValues();
            values.put("text", word);
            db.insertWithOnConflict("dictionary", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
        DatabaseManager.getInstance().release();
    }

    public void insertGlumDict(List<TypedText> items) {
        clearTable("glum_dict");
        SQLiteDatabase db = DatabaseManager.getInstance().open();
        for (TypedText item : items) {
            db.insertWithOnConflict("glum_dict", null, item.toContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
        }
        DatabaseManager.getInstance().release();
    }

    public void insertBooksHashtags(List<TagRecord> items) {
        clearTable("books_hashtags");
        SQLiteDatabase db = DatabaseManager.getInstance().open();
        for (TagRecord item : items) {
            db.insertWithOnConflict("books_hashtags", null, item.toContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
        }
        DatabaseManager.getInstance().release();
    }


    /**
     * The table is not cleared first: a row whose key is already present is replaced, and all
     * other history rows stay.
     */
    public void insertAvrHistory(List<ServiceRecord> items) {
        SQLiteDatabase db = DatabaseManager.getInstance().open();
        for (ServiceRecord item : items) {
            db.insertWithOnConflict("avr_history", null, item.toContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
        }
        DatabaseManager.getInstance().release();
    }


    /**
     * Merges tickets into avr_active without clearing it. A ticket that is written also gets a
     * fresh avr_done row with every time, flag and marker zeroed, unless one exists already. A
     * ticket whose insert fails is applied as an update to its active row instead.
     */
    public void insertActiveAvrs(List<ServiceTicket> items) {
        SQLiteDatabase db = DatabaseManager.getInstance().open();
        List<String> resultBad = new ArrayList<>();
        for (ServiceTicket item : items) {
            // With CONFLICT_IGNORE, a key clash (the ticket is already stored) returns -1.
            long rowId = db.insertWithOnConflict("avr_active", null, item.toContentValues(), SQLiteDatabase.CONFLICT_IGNORE);
            if (rowId != -1) {
                ContentValues stub = new ContentValues();
                stub.put("avr_id", item.avrId);
                stub.put("Date_Time_TripTo", 0);
                stub.put("Date_Time_Arrive", 0);
                stub.put("Date_Time_Start", 0);
                stub.put("Date_Time_Finish", 0);
                stub.put("Date_Time_TripFrom", 0);
                stub.put("Encashment_Req", "0");
                stub.put("completed", 0);
                stub.put("removed", 0);
                stub.put("Marker1", "0");
                stub.put("Marker2", "0");
                stub.put("Marker3", "0");
                stub.put("AVR_No", item.avrNo);
                stub.put("AVR_Status", "0");
                stub.put("pi", item.piCode);
                // An avr_done row kept from before (avr_active cleared by clearAvrData) is left as
                // it is, so recorded trip times for that AVR stay.
                db.insertWithOnConflict("avr_done", null, stub, SQLiteDatabase.CONFLICT_IGNORE);
            } else {
                // The ticket is already stored. Its toContentValuesSimple(true) fields are written
                // only onto a row that is still active (active = 1), and an inactive row is left
                // unchanged here.
                long updateCount = db.update("avr_active",
                        item.toContentValuesSimple(true), "avr_id = ? AND active = ?",
                        new String[]{item.avrId, "1"});
                // No active row matched, so the AVR number is queued for the report after the loop
                // and the note records what was recovered. Example: avrId A7 with one finished
                // inactive row gives "BuggedAVR:A7;Set AVRACT:removed=0. count=1".
                if (updateCount == 0) {
                    String note = "BuggedAVR:" + item.avrId;
                    resultBad.add(item.avrNo);

                    ContentValues upd = new ContentValues();
                    // Only inactive rows with a nonzero finish time get removed=0. The avr_done
                    // update runs only if this step changed at least one row.
                    upd.put("removed", "0");
                    long res = db.update("avr_active", upd,
                            "avr_id = ? AND active = ? AND Date_Time_Finish!=?",
                            new String[]{item.avrId, "0", "0"});
                    if (res > 0) {
                        note += ";Set AVRACT:removed=0. count=" + res;
                        // avr_done gets both removed=0 and completed=1
                        upd.put("completed", "1");
                        res = db.update("avr_done", upd,
                                "avr_id = ? AND Date_Time_Finish!=? ",
                                new String[]{item.avrId, "0"});
                        if (res > 0) {
                            note += ";Set AVRDONE:removed=0,completed=1. count=" + res;
                        }
                    }
                    // The note is logged for every unmatched ticket, even when neither recovery
                    // update changed a row.
                    new MessageLog(context, note, 1);
                }
            }
            // Checklist payloads in cid are inserted for every ticket, whether it was new, updated
            // or unmatched.
            insertJsonPayloads(item.cid, item.avrId, db);
        }
        // All unmatched tickets are reported together after the loop. Deleting the character
        // before the last one removes the final comma, so "A1, B2, " becomes "A1, B2 ". The joined
        // numbers are sent once through BroadcastSender and also saved as a NotifyRecord.
        if (resultBad.size() > 0){
            StringBuilder sb = new StringBuilder();
            for (String s:resultBad) sb.append(s).append(", ");
            sb.deleteCharAt(sb.length()-2);
            String strBad = sb.toString();
            BroadcastSender sender = new BroadcastSender(context);
            sender.sendFcmMessage(17, "#\u041d\u0435\u043f\u0440\u0438\u043d\u044f\u0442\u043d\u044b\u0435\u0410\u0412\u0420", "\u0421\u0435\u0440\u0432\u0435\u0440 \u043d\u0435 \u043f\u0440\u0438\u043d\u044f\u043b \u0410\u0412\u0420: " + strBad);
            new NotifyRecord("\u0421\u0435\u0440\u0432\u0435\u0440 \u043d\u0435 \u043f\u0440\u0438\u043d\u044f\u043b \u0410\u0412\u0420: " + strBad, "#\u041d\u0435\u043f\u0440\u0438\u043d\u044f\u0442\u043d\u044b\u0435\u0410\u0412\u0420", 5).save(context);
        }
        DatabaseManager.getInstance().release();
    }

    /**
     * The table is cleared, then each serial is inserted using its spare-part form of the values.
     */
    public void insertSerialControlSpareIncomes(List<SparePartSerial> items) {
        clearTable("serial_control_spare_income");
        SQLiteDatabase db = DatabaseManager.getInstance().open();
        for (SparePartSerial item : items) {
            db.insertWithOnConflict("serial_control_spare_income", null, item.toSparePartValues(), SQLiteDatabase.CONFLICT_REPLACE);
        }
        DatabaseManager.getInstance().release();
    }

    /**
     * Merges stock into the table "<type>stock", for example type CE writes CEstock. A new key is
     * inserted. For a key already stored, the stored quantity is read and added to the incoming
     * one, so stored 3 plus incoming 2 writes 5 for that kid. The item's qtySpare field is changed
     * in place.
     */
    public void insertStockItems(List<SparePart> items) {
        SQLiteDatabase db = DatabaseManager.getInstance().open();
        for (SparePart item : items) {
            long insert = db.insertWithOnConflict(item.getType()+"stock", null, item.toValues(null), SQLiteDatabase.CONFLICT_IGNORE);
            if (insert == -1){
                // The stored quantity is read through a new OctopusRepository for each clashing
                // item while the write connection is open.
                int qty = new OctopusRepository(context).getSpareQty(item.getType()+"stock", item.key);
                item.qtySpare += qty;
                db.updateWithOnConflict(item.getType()+"stock", item.toValues(null), "kid = ?", new String[]{item.key}, SQLiteDatabase.CONFLICT_REPLACE);
            }
        }
        DatabaseManager.getInstance().release();
    }

    /**
     * The table is cleared, then each string becomes one row with only the app column set.
     */
    public void insertSuspectApps(List<String> items) {
        clearTable("suspect_app");
        SQLiteDatabase db = DatabaseManager.getInstance().open();
        for (String item : items) {
            ContentValues values = new ContentValues();
            values.put("app", item);
            db.insertWithOnConflict("suspect_app", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
        DatabaseManager.getInstance().release();
    }

    /**
     * A single ContentValues is reused. Each pass overwrites name, so each insert carries only the
     * current item.
     */
    public void insertTss(List<String> items) {
        this.clearTable("tss");
        SQLiteDatabase db = DatabaseManager.getInstance().open();
        ContentValues values = new ContentValues();
        for (String item : items) {
            values.put("name", item);
            db.insertWithOnConflict("tss", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
        DatabaseManager.getInstance().release();
    }

    /**
     * Deletes every row, then removes the table's SQLITE_SEQUENCE entry so that an AUTOINCREMENT
     * key in that table starts again from 1. Because it opens and releases its own connection,
     * callers in this class call it outside their own open/release pair.
     */
    public void clearTable(String tableName) {
        SQLiteDatabase db = DatabaseManager.getInstance().open();
        db.delete(tableName, null, null);
        db.execSQL("DELETE FROM SQLITE_SEQUENCE WHERE NAME = ?", new Object[]{tableName});
        DatabaseManager.getInstance().release();
    }

    /**
     * Ends one AVR by id. The active row is marked removed and inactive, with the current time as
     * its finish time, and the avr_done row is marked removed and completed. Unlike removeAvrs,
     * this method writes a finish time.
     */
    public void markAvrRemoved(String avrId) {
        SQLiteDatabase db = DatabaseManager.getInstance().open();
        ContentValues values = new ContentValues();
        values.put("removed", 1);
        values.put("active", 0);
        values.put("Date_Time_Finish", AppState.getCurrentTimestamp(context));
        db.updateWithOnConflict("avr_active", values, "avr_id = ?", new String[]{avrId}, SQLiteDatabase.CONFLICT_REPLACE);

        ContentValues valuesDone = new ContentValues();
        valuesDone.put("removed", 1);
        valuesDone.put("completed", 1);
        db.updateWithOnConflict("avr_done", valuesDone, "avr_id = ?", new String[]{avrId}, SQLiteDatabase.CONFLICT_REPLACE);
        DatabaseManager.getInstance().release();
    }

    /**
     * For each used spare, the matching CEstock row's Qty_Spare becomes the stored quantity minus
     * the used quantity, written as a string: 10 in stock and 3 used writes "7". An exception for
     * one spare skips only that spare, and an empty used list changes nothing.
     */
    public void syncCeStockQuantities() {
        OctopusRepository repo = new OctopusRepository(this.context);
        List<SparePart> usedSpares = repo.getAllUsedSpares();

        if (usedSpares.size() > 0) {
            for (SparePart sp : usedSpares) {
                try {
                    SparePart ceStock = repo.findSpareByKid("CEstock", sp.key);
                    ContentValues values = new ContentValues();
                    values.put("Qty_Spare", String.valueOf(ceStock.qtySpare - sp.qtySpare));
                    new OctopusWriter(this.context).updateRows("CEstock", "kid", sp.key, values);
                } catch (Exception ignored) {}
            }
        }
    }

    /**
     * Rejects one AVR, using its avr_done state read first because later steps change it. Example:
     * rejectType 2 on an AVR with an arrival time only sets rejected=1 and deletes its
     * trip_control and avr_navigation rows. With rejectType 1, or when the AVR has no arrival
     * time, the method also closes the AVR and fills the avr_done times.
     */
    public void rejectAvr(String avrId, int rejectType) {
        // 1. Читаем данные состояния перед любыми изменениями
        OctopusRepository repo = new OctopusRepository(context);
        AvrRecord record = repo.getAvrDone(avrId);
        int currentPi = record.pi;

        long tripToTime = record.tripToTime;
        long arriveTime = record.arriveTime;
        // 2. Сброс PI данных, если pi=1
        if (currentPi == 1) {
            // resetPi opens and releases its own connection, and it runs before this method opens
            // one.
            this.resetPi(avrId);
        }
        // rejected=1 is written to avr_active for every reject type. active=0 and a finish time are
        // added only when rejectType is 1 or no arrival time was recorded.
        SQLiteDatabase database = DatabaseManager.getInstance().open();
        ContentValues valuesAct = new ContentValues();
        valuesAct.put("rejected", 1);
        // Если был Trip To, но не был Arrive — останавливаем трекинг
        if (tripToTime > 0 && arriveTime == 0) {
            try {
                // A trip was started but no arrival was recorded, so the location updater service
                // is stopped; a failure to stop it is ignored.
                Intent serviceIntent = new Intent(context, kot_Service_ContinousLocationUpdater.class);
                context.stopService(serviceIntent);
            } catch (Exception ignored) {}
        }
        // Блок забраковки
        if (rejectType == 1 || arriveTime == 0) {
            // 3. Помечаем в avr_active как завершенное/неактивное
            valuesAct.put("active", 0);
            valuesAct.put("Date_Time_Finish", AppState.getCurrentTimestamp(context));
            // Заполняем поля времени и места в avr_done текущими значениями
            ContentValues valuesDone = new ContentValues();
            // The current time is read again here, so the finish time in avr_done can differ
            // slightly from the one put into valuesAct above.
            long now = AppState.getCurrentTimestamp(context);
            AccountSettings settings = new AccountSettings(context);
            String location = settings.currentLocation;
            
            // An existing trip-to time and location are kept. In this branch, arrive, start and
            // finish are overwritten with now and with the current location.
            if (tripToTime == 0) {
                valuesDone.put("Date_Time_TripTo", now);
                valuesDone.put("Location_TripTo", location);
            }
            
            valuesDone.put("Location_Arrive", location);
            valuesDone.put("Location_Start", location);
            valuesDone.put("Location_Finish", location);

            valuesDone.put("Date_Time_Arrive", now);
            valuesDone.put("Date_Time_Start", now);
            valuesDone.put("Date_Time_Finish", now);

            // Ставим флаг completed
            valuesDone.put("completed", 1);

            database.updateWithOnConflict("avr_done", valuesDone, "avr_id = ?", new String[]{avrId}, SQLiteDatabase.CONFLICT_REPLACE);
            // needToUpdate is set only in this closing branch.
            new AccountSettings(context).setNeedToUpdate(true);
        }
        // 4. Обновление avr_active
        database.updateWithOnConflict("avr_active", valuesAct, "avr_id = ?", new String[]{avrId}, SQLiteDatabase.CONFLICT_REPLACE);
        // 5. Очистка служебных таблиц
        database.delete("trip_control", "avr_id = ?", new String[]{avrId});
        database.delete("avr_navigation", "avr_id = ?", new String[]{avrId});
        DatabaseManager.getInstance().release();
    }

    /**
     * Bulk form of the removal. For each id, the same two value sets mark avr_active removed and
     * inactive and avr_done removed and completed; Date_Time_Finish is not written. An empty list
     * only opens and releases the connection.
     */
    public void removeAvrs(List<String> avrIds) {
        SQLiteDatabase db = DatabaseManager.getInstance().open();

        ContentValues values = new ContentValues();
        values.put("removed", 1);
        values.put("active", 0);

        ContentValues valuesDone = new ContentValues();
        valuesDone.put("removed", 1);
        valuesDone.put("completed", 1);

        for (String avrId : avrIds) {
            db.updateWithOnConflict("avr_active", values, "avr_id = ?", new String[]{avrId}, SQLiteDatabase.CONFLICT_REPLACE);
            db.updateWithOnConflict("avr_done", valuesDone, "avr_id = ?", new String[]{avrId}, SQLiteDatabase.CONFLICT_REPLACE);
        }
        DatabaseManager.getInstance().release();
    }
    /**
     * Deletes go_back rows whose stopTime is not "0". If no such row existed, the whole table is
     * emptied instead, including rows with stopTime "0", and its sequence is reset. The connection
     * is released before clearTable opens its own.
     */
    public void clearGoBack(){
        SQLiteDatabase db = DatabaseManager.getInstance().open();
        long deleted=db.delete("go_back", "stopTime!=?", new String[]{"0"});
        DatabaseManager.getInstance().release();
        if (deleted==0) clearTable("go_back");
    }

    /**
     * whr sets which rows match. With removeAllAboutTrip true, only avrId is reset ("avr_id = ?");
     * with false, every other AVR is reset ("avr_id != ?"). Only avr_done rows that are neither
     * completed nor removed are cleared: the five trip times go to 0 and the four locations to
     * empty.
     */
    public void resetTripTimes(String avrId, boolean removeAllAboutTrip) {
        String whr=removeAllAboutTrip?"=":"!=";

        SQLiteDatabase db = DatabaseManager.getInstance().open();

        ContentValues values = new ContentValues();
        values.put("Date_Time_TripTo", 0);
        values.put("Date_Time_Arrive", 0);
        values.put("Date_Time_Start", 0);
        values.put("Date_Time_Finish", 0);
        values.put("Date_Time_TripFrom", 0);
        values.put("Location_TripTo", "");
        values.put("Location_Arrive", "");
        values.put("Location_Start", "");
        values.put("Location_Finish", "");

        long res = db.updateWithOnConflict("avr_done", values, "avr_id "+whr+" ? AND completed = ? AND removed = ?", new String[]{avrId, "0", "0"}, SQLiteDatabase.CONFLICT_REPLACE);
        // trip_control rows are deleted with the same operator, and only when some avr_done row
        // was reset; with false, the trip_control row of avrId itself is kept.
        if (res>0) {
            db.delete("trip_control", "avr_id "+whr+" ?", new String[]{avrId});
            // The op_queue entry of type avrtrafficClear and the navigation and extra location
            // rows are deleted only in the single-AVR reset.
            if (removeAllAboutTrip) {
                db.delete("op_queue", "text = ? AND type=?", new String[]{avrId, "avrtrafficClear"});
                db.delete("avr_navigation", "avr_id = ?", new String[]{avrId});
                db.delete("avr_add_locations", "avr_id = ?", new String[]{avrId});
            }
        }
        DatabaseManager.getInstance().release();
    }

    /**
     * Sets pi to 2 on both AVR tables and deletes the AVR's pi_data rows and its avr_files rows of
     * type "2". rejectAvr calls this when pi is 1.
     */
    public void resetPi(String avrId){
        SQLiteDatabase database = DatabaseManager.getInstance().open();  // Allocate a Database

        ContentValues values = new ContentValues();
        values.put("pi", 2);

        database.updateWithOnConflict("avr_active", values, "avr_id = ?", new String[]{avrId}, SQLiteDatabase.CONFLICT_REPLACE);
        database.updateWithOnConflict("avr_done", values, "avr_id = ?", new String[]{avrId}, SQLiteDatabase.CONFLICT_REPLACE);
        database.delete("pi_data", "avr_id = ?", new String[]{avrId});
        database.delete("avr_files", "avr_id = ? AND type=?", new String[]{avrId, "2"});

        DatabaseManager.getInstance().release();
    }

    /**
     * Sets sended=1 on each avr_add_locations row whose kid is in the list; a kid with no row
     * matches nothing.
     */
    public void markLocationsSent(List<String> kids) {
        SQLiteDatabase db = DatabaseManager.getInstance().open();
        ContentValues values = new ContentValues();
        values.put("sended", 1);
        for (String kid : kids) {
            db.updateWithOnConflict("avr_add_locations", values, "kid = ?", new String[]{kid}, SQLiteDatabase.CONFLICT_REPLACE);
        }
        DatabaseManager.getInstance().release();
    }

    /**
     * Syncs every trip record through syncTrip. Only when the stored trip_control avrId equals the
     * empty string, it rebuilds trip_control from the record with the highest sync count. Ties go
     * to the later record because of >=, so counts 2, 3, 3 pick the third. If every count is 0,
     * nothing is restored.
     */
    public void restoreTripControl(List<AvrTripRecord> tripRecords) {
        if (tripRecords.size() <= 0) return;

        OctopusRepository repo = new OctopusRepository(this.context);
        String curTripAvrId = repo.getTripControl().avrId;


        boolean restoreTrip = "".equals(curTripAvrId);
        String restoredAvr = "";
        long tripToTime = 0;
        String tripToLocation = "";
        int syncCount, bestCount = 0;

        SQLiteDatabase database = DatabaseManager.getInstance().open();
        // A separate readable helper connection is passed to syncTrip for reads and closed after
        // the loop, while writes go through the shared connection.
        SQLiteDatabase readDb = new OctopusDatabase(context).getReadableDatabase();
        for (AvrTripRecord record : tripRecords) {
            syncCount = record.syncTrip(readDb, database);
            if (restoreTrip && syncCount>= bestCount) {
                restoredAvr = record.avrId;
                tripToTime = record.tripToTime;
                tripToLocation = record.tripToLocation;
                bestCount=syncCount;
            }
        }
        readDb.close();
        // The new trip_control row is tagged KOTzulla and logged. Then resetTripTimes(restoredAvr,
        // false) clears the times of every other open AVR while this method's connection is still
        // open.
        if (restoreTrip && bestCount>0) {
            AvrRecord.AvrSummary restoredTc = new AvrRecord.AvrSummary(restoredAvr, tripToLocation, tripToTime, 0);
            ContentValues cv = restoredTc.toContentValues();
            cv.put("tag", "KOTzulla");
            database.insertWithOnConflict("trip_control", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
            new MessageLog(context, "SUSPECT: TRIP Control not found. Added new TC: " + restoredAvr, 2);
            resetTripTimes(restoredAvr, false);
        }
        DatabaseManager.getInstance().release();
    }

}
