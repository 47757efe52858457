/*
 * Writes, updates and deletes rows in the app's SQLite tables for AVR records, used spares, trips,
 * navigation, the op_queue and push messages. Most methods borrow the shared handle with
 * DatabaseManager's open and return it with release, so nested calls share one connection, which
 * closes only after the last release. The constructor must run before any of them, since it
 * performs DatabaseManager.init. Inserts and updates pass CONFLICT_IGNORE, so a row that breaks a
 * constraint is skipped instead of raising an error. The lists of which AVRs to act on come from
 * OctopusRepository.
 */
package com.syvidor.kotzulla.octopus.kot_Classes.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syvidor.kotzulla.octopus.kot_Classes.AppState;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.ArticleEntry;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.AvrFile;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.ServiceRequest;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.SparePart;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.SparePartSerial;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.TripLog;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.TripRoute;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.UserLocation;
import com.syvidor.kotzulla.octopus.kot_Classes.helpers.ImageFileHelper;

import java.util.ArrayList;
import java.util.List;

public class OctopusWriter {

    /**
     * Used to build repositories, sync writers and sessions, and to build the database helper on
     * the first init.
     */
    Context context;

    /**
     * Hands each request the repository reports as inactive to DataSyncWriter.resetPi by its AVR
     * id; this method opens no database handle itself.
     */
    public void resetPiOfInactiveAvrs(){

        OctopusRepository myRepository = new OctopusRepository(this.context);

        List<ServiceRequest> inactiveAvrs = myRepository.getInactiveAvrs();

        DataSyncWriter dataSyncWriter = new DataSyncWriter(context);

        for (ServiceRequest request:inactiveAvrs){

            dataSyncWriter.resetPi(request.getAvrId());
        }
    }

    /**
     * init keeps only the first helper it is given, so on later constructions the new
     * OctopusDatabase goes unused and the existing connection setup stays in place.
     */
    public OctopusWriter(Context context) {
        DatabaseManager.init(new OctopusDatabase(context));
        this.context = context;
    }

    /**
     * Each of the three update methods targets one row by its id column through updateRows, using
     * the values the entity builds itself; an id with no row updates nothing.
     */
    public void updateSpareRequest(ArticleEntry sp) {

        updateRows("used_spares_request", "id", String.valueOf(sp.id), sp.toContentValues());

    }
    public void updateUsedSpare(SparePart sp) {

        updateRows("used_spares", "id", String.valueOf(sp.rowId), sp.toValuesFull());

    }
    public void updateUsedSpareIncome(SparePartSerial spi) {

        updateRows("used_spares_incomes", "id", String.valueOf(spi.rowId), spi.toValues());

    }

    /**
     * This closes every open trip, meaning any go_back row whose stopTime is still 0, not only the
     * one trip came from.
     */
    public void updateGoBack(TripLog trip) {

        SQLiteDatabase db = DatabaseManager.getInstance().open();

        ContentValues values = trip.buildStopValues();

        db.update("go_back", values, "stopTime=?", new String[]{"0"});

        DatabaseManager.getInstance().release();

    }

     /**
      * where_param is joined into the clause as a bare column name, and val is bound to its single
      * placeholder. For example, ("avr_active", "avr_id", "42") gives avr_id = ? with 42. Returns
      * the number of rows changed, which is 0 when no row matches.
      */
     public long updateRows(String table, String where_param, String val, ContentValues values) {

        SQLiteDatabase db = DatabaseManager.getInstance().open();

        long result = db.updateWithOnConflict(table, values, where_param + " = ?", new String[]{val},
                SQLiteDatabase.CONFLICT_IGNORE);

        DatabaseManager.getInstance().release();

        return result;
    }

    /**
     * When edit_mode is true, this rewrites the row whose avr_id matches the route; when false, it
     * inserts a new row. Either way, a row that breaks a constraint is left as it was.
     */
    public void saveNavigation(TripRoute nav, boolean edit_mode){

        SQLiteDatabase db = DatabaseManager.getInstance().open();

        if (edit_mode) {

            db.updateWithOnConflict("avr_navigation", nav.toContentValues(), "avr_id=?",
                    new String[]{nav.avrId},SQLiteDatabase.CONFLICT_IGNORE);
        } else {
            db.insertWithOnConflict("avr_navigation", null, nav.toContentValues(), SQLiteDatabase.CONFLICT_IGNORE);
        }

        DatabaseManager.getInstance().release();

    }

    /**
     * Blanks the serial number of the incomes row that matches both swapped and the AVR id, and
     * saves it through SparePartSerial.save. LIMIT 1 caps the loop at one row, and zero matches
     * change nothing.
     */
    public void resetSwappedIncomes(String swapped, String avrId) {

        DatabaseSession dbSession = new DatabaseSession(context);

        String selectString = "SELECT * FROM used_spares_incomes WHERE swapped=? AND avr_id =? LIMIT 1";
        Cursor cursor = dbSession.database.rawQuery(selectString, new String[]{swapped, avrId}, null);

        if (cursor.getCount() == 1) {

            if (cursor.moveToFirst()) {
                do {
                    SparePartSerial spi = new SparePartSerial(cursor);
                    spi.setSerialNumber("");

                    spi.save(context);

                } while (cursor.moveToNext());
            }
        }

        cursor.close();
        dbSession.close();

    }

    /**
     * Does the same insert as insertRow, but the new row id is discarded.
     */
    public void insertInto(ContentValues values, String table){
        SQLiteDatabase db = DatabaseManager.getInstance().open();

        db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_IGNORE);

        DatabaseManager.getInstance().release();
    }

    /**
     * Marks as sent the avr_files rows of AVRs that are completed and still have unsent files,
     * limited to rows whose time is below a cutoff. Returns how many rows changed in total; when
     * no AVR qualifies it returns 0 and opens no handle.
     */
    public long markAvrFilesSent() {

        OctopusRepository myRepository = new OctopusRepository(context);

        List<String> completedAvrIds = myRepository.getCompletedAvrIds();
        List<String> unsended = myRepository.getUnsentFileAvrIds();
        List<String> updateIds = new ArrayList<>();

        // Keeps the ids found in both lists. List.contains scans the whole list, so the cost grows
        // with the product of the two sizes.
        for (String id: unsended) {
            if (completedAvrIds.contains(id)) {
                updateIds.add(id);
            }
        }

        int updated_count = 0;
        long result = 0;

        if(updateIds.size()>0) {

             SQLiteDatabase db = DatabaseManager.getInstance().open();

            ContentValues values = new ContentValues();
            values.put("sended", "1");

            // The cutoff is now minus 200000000. With now = 500000000 it is 300000000, so a row
            // with time 299999999 is marked and a row with time 300000000 stays unsent.
            long margin = AppState.getCurrentTimestamp(context)-200000000L;

            for (String updateId : updateIds) {

                updated_count = db.update("avr_files", values, "avr_id = ? AND time < ?",
                        new String[]{updateId, String.valueOf(margin)});

                // update returns the rows changed for this AVR; adding them up gives the total
                // that is returned.
                result = result + updated_count;
            }

            DatabaseManager.getInstance().release();

        }

        return result;

    }

    /**
     * where_param becomes a single column = ? clause, so val should hold one value. Returns how
     * many rows were removed.
     */
    public long deleteRows(String table, String where_param, String[] val) {

        SQLiteDatabase db = DatabaseManager.getInstance().open();

        long result = db.delete(table, where_param + " = ?", val);
        DatabaseManager.getInstance().release();

        return result;
    }

    /**
     * Returns the new row id, or -1 when the insert fails or is ignored on a conflict.
     */
    public long insertRow(String table, ContentValues values){

        SQLiteDatabase db = DatabaseManager.getInstance().open();
        long result = db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        DatabaseManager.getInstance().release();

        return result;

    }

    /**
     * Stores an empty string rather than null in received for the avr_recs rows whose avr column
     * matches.
     */
    public void clearAvrReceived(String avr_id){
        ContentValues cv = new ContentValues();
        cv.put("received", "");
        updateRows("avr_recs", "avr", avr_id, cv);
    }

    /**
     * A null list clears every avrtrafficClear entry from op_queue. A list clears only the entries
     * whose text equals one of its ids, and an empty list clears none.
     */
    public void removeTrafficClears(List<String> avr_id){

        SQLiteDatabase db = DatabaseManager.getInstance().open();

        if (avr_id == null) {
            db.delete("op_queue", "type=?", new String[]{"avrtrafficClear"});
        } else {
            for (String id : avr_id) {
                db.delete("op_queue", "text = ? AND type=?", new String[]{id, "avrtrafficClear"});
            }
        }

        DatabaseManager.getInstance().release();
    }

    /**
     * Drops any queued avrtrafficClear entry whose text is the AVR id, then queues a new one whose
     * text is the device name.
     */
    public void queueTrafficClear(String avr_id, String device_name) {

        SQLiteDatabase db = DatabaseManager.getInstance().open();

        db.delete("op_queue", "text = ? AND type=?", new String[]{avr_id, "avrtrafficClear"});
        ContentValues cv = new ContentValues();
        cv.put("text", device_name);
        cv.put("type", "avrtrafficClear");
        db.insertWithOnConflict("op_queue", null, cv, SQLiteDatabase.CONFLICT_IGNORE);

        DatabaseManager.getInstance().release();
    }

    /**
     * The insert methods below map the entity with its own value builder and return no result, so
     * the caller cannot tell when a row was ignored.
     */
    public void insertUsedSpare(SparePart sp) {

        SQLiteDatabase db = DatabaseManager.getInstance().open();

        ContentValues values = sp.toValuesFull();

        db.insertWithOnConflict("used_spares", null, values, SQLiteDatabase.CONFLICT_IGNORE);

        DatabaseManager.getInstance().release();
    }

    public void insertUsedSpareIncome(SparePartSerial spi) {
        SQLiteDatabase db = DatabaseManager.getInstance().open();

        ContentValues values = spi.toValues();

        db.insertWithOnConflict("used_spares_incomes", null, values, SQLiteDatabase.CONFLICT_IGNORE);

        DatabaseManager.getInstance().release();
    }

    public void insertUserLocation(UserLocation loc) {
        SQLiteDatabase db = DatabaseManager.getInstance().open();

        ContentValues values = loc.toValues();

        db.insertWithOnConflict("user_locations", null, values, SQLiteDatabase.CONFLICT_IGNORE);

        DatabaseManager.getInstance().release();
    }

    /**
     * Writes the bookmark into the avr_active row for this AVR; an unknown id updates nothing.
     */
    public void setBookmark(String avrId, int bookmark){
        ContentValues values = new ContentValues();
        values.put("bookmark", bookmark);

        updateRows("avr_active", "avr_id", avrId, values);

    }

    /**
     * Purges every completed AVR that has no unsent files: its spare, code, request and navigation
     * rows, its device's history unless another AVR has that device, its file rows and its files
     * on disk.
     */
    public void deleteInactiveAvrs() {

        OctopusRepository myRepository = new OctopusRepository(context);

        List<String> inactiveAvrs = new ArrayList<>();
        List<String> completedAvrIds = myRepository.getCompletedAvrIds();
        List<String> unsended = myRepository.getUnsentFileAvrIds();

        // An AVR counts as inactive when it is completed and has no unsent files, which is the
        // opposite test to the one in markAvrFilesSent.
        for (String completedid: completedAvrIds) {
            if (!unsended.contains(completedid)) {
                inactiveAvrs.add(completedid);
            }
        }

        if(inactiveAvrs.size()>0) {

            SQLiteDatabase db = DatabaseManager.getInstance().open();

            for (String id : inactiveAvrs) {

                // avr_active is cleared first because the avr_history delete keeps only serials
                // still listed in avr_active. The deletes run without a transaction, so each one
                // takes effect on its own.
                db.delete("avr_active", "avr_id = ?", new String[]{id});
                db.delete("avr_done", "avr_id = ?", new String[]{id});
                // History is kept by device serial: rows of a device that no remaining AVR has go.
                db.delete("avr_history", "Serial_No NOT IN (SELECT Dev_Ser_No FROM avr_active WHERE Dev_Ser_No IS NOT NULL)", null);
                db.delete("avr_checklist", "avr_id = ?", new String[]{id});
                db.delete("avr_add_locations", "avr_id = ?", new String[]{id});
                db.delete("used_spares_incomes", "avr_id = ?", new String[]{id});
                db.delete("used_spares_request", "avr_id = ?", new String[]{id});
                db.delete("used_spares", "avr_id = ?", new String[]{id});
                db.delete("used_cause_codes", "avr_id = ?", new String[]{id});
                db.delete("used_jobtypecodes", "avr_id = ?", new String[]{id});
                db.delete("client_requests", "avr_id = ?", new String[]{id});
                db.delete("avr_navigation", "avr_id = ?", new String[]{id});

                // The file list is read before the file_storage and avr_files rows for this id are
                // deleted, while the paths can still be read.
                List<AvrFile> files = myRepository.getAvrFiles(id, "-1");
                if (files.size()>0) {
                    ImageFileHelper ifh = new ImageFileHelper();

                    for (AvrFile avf : files) {
                        ifh.deleteFile(avf.filePath);
                    }
                }

                db.delete("file_storage", "avr_id = ?", new String[]{id});
                db.delete("avr_files", "avr_id = ?", new String[]{id});

            }

            DatabaseManager.getInstance().release();

        }

    }

    /**
     * Deletes one fcm_messages row per id; an empty array opens and releases the handle without
     * changing anything.
     */
    public void deleteFcmMessages(long[] fcm_ids) {

        SQLiteDatabase db = DatabaseManager.getInstance().open();

        for (int i = 0, l = fcm_ids.length; i < l; i++) {
            db.delete("fcm_messages", "id = ?", new String[]{String.valueOf(fcm_ids[i])});
        }

        DatabaseManager.getInstance().release();

    }

    /**
     * Removing the table's SQLITE_SEQUENCE row resets its AUTOINCREMENT counter, so the next
     * insert is numbered from 1 again instead of after the old highest id.
     */
    public void clearTable(String table){
        SQLiteDatabase db = DatabaseManager.getInstance().open();

        db.delete(table, null, null);
        db.execSQL("DELETE FROM SQLITE_SEQUENCE WHERE NAME = ?", new Object[]{table});

        DatabaseManager.getInstance().release();
    }

    /**
     * Removes the incomes rows that match both the AVR id and the GUID.
     */
    public void deleteUsedSpareIncome(String avr_id,String guid_id){

        SQLiteDatabase db = DatabaseManager.getInstance().open();

        db.delete("used_spares_incomes", "avr_id = ? AND GUID_No = ?", new String[]{avr_id, guid_id
        });

        DatabaseManager.getInstance().release();
    }

    public void deleteUsedSpareRequest(String id){
        SQLiteDatabase db = DatabaseManager.getInstance().open();

        db.delete("used_spares_request", "id = ?", new String[]{id});

        DatabaseManager.getInstance().release();
    }

    public void deleteUsedSpare(String id){
        SQLiteDatabase db = DatabaseManager.getInstance().open();

        db.delete("used_spares", "id = ?", new String[]{id});

        DatabaseManager.getInstance().release();
    }

    /**
     * When isForAvrDelete is false, only the first incomes row matching both swapped and avrId is
     * removed, found by its id through a session cursor. When true, every row with that swapped
     * value is removed, across all AVRs.
     */
    public void deleteSwappedIncomes(String swapped, String avrId, boolean isForAvrDelete) {

        if (!isForAvrDelete) {

            DatabaseSession dbSession = new DatabaseSession(context);

            String selectString = "SELECT id FROM used_spares_incomes WHERE swapped=? AND avr_id =? LIMIT 1";
            Cursor cursor = dbSession.database.rawQuery(selectString, new String[]{swapped, avrId}, null);

            if (cursor.getCount() == 1) {

                if (cursor.moveToFirst()) {
                    do {
                        // A row with a null id is skipped.
                        if(!cursor.isNull(cursor.getColumnIndex("id"))) {

                            SQLiteDatabase db = DatabaseManager.getInstance().open();

                            db.delete("used_spares_incomes", "id = ?", new String[]{cursor.getString(cursor.getColumnIndex("id"))
                            });

                            DatabaseManager.getInstance().release();
                        }

                    } while (cursor.moveToNext());
                }
            }

            cursor.close();
            dbSession.close();

        } else {

            SQLiteDatabase db = DatabaseManager.getInstance().open();

            db.delete("used_spares_incomes", "swapped=?", new String[]{swapped});

            DatabaseManager.getInstance().release();

        }
    }

    public void deleteUsedSpareIncomeById(long id){
        SQLiteDatabase db = DatabaseManager.getInstance().open();

        db.delete("used_spares_incomes", "id = ?", new String[]{String.valueOf(id)
        });

        DatabaseManager.getInstance().release();

    }

    /**
     * table is placed into the SQL as given, so it must name a table that has an id column.
     */
    public void deleteFromTable(String id, String table){

        SQLiteDatabase db = DatabaseManager.getInstance().open();

        db.delete(table, "id = ?", new String[]{id});

        DatabaseManager.getInstance().release();
    }

    public void deleteAvrFile(String id){

        SQLiteDatabase db = DatabaseManager.getInstance().open();

        db.delete("avr_files", "id = ?", new String[]{id});

        DatabaseManager.getInstance().release();
    }

    /**
     * Both stock tables are emptied through DataSyncWriter rather than through this class's
     * clearTable.
     */
    public void clearStockTables(){

        DataSyncWriter dataSyncWriter = new DataSyncWriter(context);

        dataSyncWriter.clearTable("CEstock");
        dataSyncWriter.clearTable("UTstock");

    }

    public void insertUsedSpareRequest(ArticleEntry sp) {

        SQLiteDatabase db = DatabaseManager.getInstance().open();

        ContentValues values = sp.toContentValues();

        db.insertWithOnConflict("used_spares_request", null, values, SQLiteDatabase.CONFLICT_IGNORE);

        DatabaseManager.getInstance().release();
    }

    /**
     * Empties only avr_active, avr_recs, avr_history and avr_checklist. Spares, files, navigation
     * and queue rows remain, and no sequence counter is reset, so new ids continue from the old
     * ones.
     */
    public void clearAvrData(){
        SQLiteDatabase db = DatabaseManager.getInstance().open();

        db.delete("avr_active",null,null);
        db.delete("avr_recs",null,null);
        db.delete("avr_history",null,null);
        db.delete("avr_checklist",null,null);

        DatabaseManager.getInstance().release();

    }

}
