/*
 * Wraps one service ticket (avr) and its editable record (state), and writes changes to the
 * avr_done, avr_active and trip_control tables. Most save methods write one avr_done column for
 * state.avrId through the shared OctopusWriter, while updateAvrDone writes the whole record. The
 * load methods replace lists in state from OctopusRepository, and the get methods read those lists
 * back as strings, so a load should run before its matching get. completeAvr and
 * transferTripControl do multi-step writes: completion is a two-table transaction, and the trip
 * transfer moves the single "KOTzulla" trip_control row to this AVR.
 */
package com.syvidor.kotzulla.octopus.kot_Classes.entity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.syvidor.kotzulla.octopus.kot_Classes.AppState;
import com.syvidor.kotzulla.octopus.kot_Classes.database.DatabaseManager;
import com.syvidor.kotzulla.octopus.kot_Classes.database.DatabaseSession;
import com.syvidor.kotzulla.octopus.kot_Classes.database.OctopusDatabase;
import com.syvidor.kotzulla.octopus.kot_Classes.database.OctopusRepository;
import com.syvidor.kotzulla.octopus.kot_Classes.database.OctopusWriter;
import com.syvidor.kotzulla.octopus.kot_Classes.message.PendingMessage;
import com.syvidor.kotzulla.octopus.kot_Classes.monitor.MessageLog;
import com.syvidor.kotzulla.octopus.kot_Classes.settings.AccountSettings;

import java.util.ArrayList;

public class AvrController {
    public ServiceTicket avr;
    public AvrRecord state;
    OctopusWriter db;
    private Context context;


    public AvrController(ServiceTicket avr, AvrRecord state, Context context) {
        this.avr = avr;
        this.state = state;
        this.db = new OctopusWriter(context);
        this.context = context;
    }


    /**
     * Maps the suffixes "1", "2" and "3" to state.marker1 to marker3, and any other string to
     * null. A null code throws NullPointerException, because this is a string switch.
     */
    private String markerForCode(String code) {
        switch (code) {
            case "1":
                return state.marker1;
            case "2":
                return state.marker2;
            case "3":
                return state.marker3;
            default:
                return null;
        }
    }


    /**
     * Returns true only when both the avr_done and avr_active updates match a row. In that case
     * the transaction commits and a PendingMessage is constructed. On any other outcome
     * endTransaction runs without setTransactionSuccessful, which rolls back the first update, and
     * the in-memory flags go back to completed=0 and active=1 so the objects match the database.
     */
    public boolean completeAvr() {

        // The flags are changed before the writes because the ContentValues below read them from
        // state and avr.
        state.completed = 1;

        avr.active = 0;

        // The manager is initialised again on every call, and the connection opened here is
        // released at the end on every path.
        DatabaseManager.init(new OctopusDatabase(context));
        SQLiteDatabase database = DatabaseManager.getInstance().open();
        ContentValues cv;
        boolean done = false;

        cv = new ContentValues();
        cv.put("completed", state.completed);
        database.beginTransaction();

        // The update returns the number of matched rows, so 0 means there is no avr_done row for
        // this avr_id.
        if (database.updateWithOnConflict("avr_done", cv, "avr_id = ?",
                new String[]{state.avrId}, SQLiteDatabase.CONFLICT_IGNORE) > 0) {

            cv = new ContentValues();
            cv.put("active", avr.active);
            cv.put("Date_Time_Finish", state.finishTime);

            if (database.updateWithOnConflict("avr_active", cv, "avr_id = ?",
                    new String[]{state.avrId}, SQLiteDatabase.CONFLICT_IGNORE) > 0) {

                new PendingMessage(true, context);
                database.setTransactionSuccessful();
                database.endTransaction();
                done = true;
            } else {
                database.endTransaction();
                // Restores the flags set at the top, because the first update is rolled back with
                // this transaction.
                state.completed = 0;
                avr.active = 1;
            }

        } else {
            state.completed = 0;
            avr.active = 1;
            database.endTransaction();
        }

        DatabaseManager.getInstance().release();

        return done;
    }

    /**
     * Only acts while htagged is 0, so the lookup runs at most until a result has been saved. With
     * LIMIT 1 the count is 0 or 1: a client found in books_hashtags gives htagged=2, otherwise 1.
     * Either value is then written to avr_done.
     */
    public void updateHashtagStatus() {

        if (state.htagged == 0) {

            DatabaseSession sess = new DatabaseSession(context);
            SQLiteDatabase database = sess.database;
            Cursor c = database.rawQuery(
                    "SELECT id FROM books_hashtags WHERE client = ? LIMIT 1",
                    new String[]{avr.clientName});
            long cnt = c.getCount();
            c.close();
            sess.close();


            if (cnt > 0) {
                state.htagged = 2;
            } else {
                state.htagged = 1;
            }

            saveHtagged();
        }
    }

    public ArrayList<String> getCauseCodes() {
        ArrayList<String> codes = new ArrayList<>();
        for (CodeEntry entry : state.causeCodes) {
            codes.add(entry.code);
        }
        return codes;
    }

    /**
     * Reads state.usedSpares, which loadUsedSpares fills, and keeps the keys in list order.
     */
    public ArrayList<String> getUsedSpareKeys() {
        ArrayList<String> keys = new ArrayList<>();
        for (SparePart spare : state.usedSpares) {
            keys.add(spare.key);
        }
        return keys;
    }

    public ArrayList<String> getWorkTypeCodes() {
        ArrayList<String> codes = new ArrayList<>();
        for (CodeEntry entry : state.workTypes) {
            codes.add(entry.code);
        }
        return codes;
    }

    /**
     * Cause codes go into causeCodes, which getCauseCodes reads back.
     */
    public void loadCauseCodes() {
        state.setCauseCodes(new OctopusRepository(context).getUsedCauseCodes(state.avrId));
    }

    /**
     * Job types go into workTypes, which getWorkTypeCodes reads back.
     */
    public void loadJobTypes() {
        state.setWorkTypes(new OctopusRepository(context).getUsedJobTypes(state.avrId));
    }

    /**
     * Each load method builds a new repository and replaces the matching state list for this
     * avrId.
     */
    public void loadSpareRequests() {
        state.setSpareRequests(new OctopusRepository(context).getSpareRequests(state.avrId));
    }

    public void loadUsedSpares() {
        state.setUsedSpares(new OctopusRepository(context).getUsedSpares(state.avrId));
    }

    public void loadSpareIncomes() {
        state.setSpareIncomes(new OctopusRepository(context).getUsedSpareIncomes(state.avrId));
    }

    /**
     * Writes every column state.toContentValues produces to the avr_done row, not just one field.
     */
    public void updateAvrDone() {
        db.updateRows("avr_done", "avr_id", state.avrId, state.toContentValues());
    }

    /**
     * Writes only the completion text and completion code columns, under the column names used
     * here.
     */
    public void saveCompletion() {
        ContentValues v = new ContentValues();
        v.put("Compelete_text", state.completeText);
        v.put("Compelete_code", state.completeCode);
        db.updateRows("avr_done", "avr_id", state.avrId, v);
    }

    /**
     * Deletes every trip_control row tagged "KOTzulla", then rewrites this AVR's full avr_done
     * row.
     */
    public void clearTripControl() {
        db.deleteRows("trip_control", "tag", new String[]{"KOTzulla"});
        updateAvrDone();
    }

    /**
     * First tries to insert a new "KOTzulla" trip_control row for this AVR. If that fails, the
     * existing row is handed over from its previous AVR. Either way the AVR's avr_done row is
     * rewritten at the end.
     */
    public void transferTripControl() {
        ContentValues cv = new ContentValues();
        cv.put("tag", "KOTzulla");
        cv.put("avr_id", state.avrId);
        cv.put("AVR_No", state.avrNo);
        cv.put("Location_TripTo", state.tripToLocation);
        cv.put("Date_Time_TripTo", state.tripToTime);

        // Запись уже есть: переносим данные выезда из прежней активности
        if (db.insertRow("trip_control", cv) == -1) {

            OctopusWriter writer = new OctopusWriter(context);

            AvrRecord.AvrSummary oldTC = new OctopusRepository(context).getTripControl();
            // todayEnd is the end of the day that holds the old trip time, and it decides whether
            // the old trip still applies.
            long todayEnd = AppState.endOfDay(oldTC.tripToTime);
            String fromAvr = oldTC.avrId;
            String toAvr = state.avrId;
            String fromAvrNo = oldTC.avrNo;

            AvrRecord.AvrSummary oldData = new AvrRecord.AvrSummary();

            // Example: old trip at 09:00 and this AVR's trip at 14:00 on the same day, so 14:00 <=
            // todayEnd. This AVR takes over 09:00, the old location and dayFirst. An empty or
            // "null" old location is replaced by the current account location.
            if (state.tripToTime <= todayEnd) {
                state.tripToTime = oldTC.tripToTime;
                state.tripToLocation = (oldTC.tripToLocation.equals("") || oldTC.tripToLocation.equals("null")) ? new AccountSettings(context).currentLocation : oldTC.tripToLocation;
                state.dayFirst = oldTC.dayFirst;

                Toast.makeText(context, "Данные выезда перенесены из активности: " + fromAvrNo, Toast.LENGTH_SHORT).show();
                new MessageLog(context, "ROUTES: TC Transfer from: " + fromAvr + " to " + toAvr + "; Date=" + AppState.formatTimestamp(oldTC.tripToTime, false) + "; LOC=" + state.tripToLocation, 7);
            } else {
                // Here this AVR's trip is after the old day. The row gets the new time, dayFirst=1
                // and the current location, and oldData keeps the old dayFirst for the previous
                // AVR.
                oldTC.tripToTime = state.tripToTime;
                oldData.dayFirst = oldTC.dayFirst;
                oldTC.dayFirst = 1;
                oldTC.tripToLocation = new AccountSettings(context).currentLocation;

                new MessageLog(context, "ROUTES: TC Transfer " + fromAvr + " cancelled because of too old", 7);
            }

            // In both branches the trip_control row now points at this AVR.
            oldTC.avrId = state.avrId;
            oldTC.avrNo = state.avrNo;

            // The rest runs against the previous AVR: queue a traffic clear, rewrite trip_control,
            // write oldData's trip values to the old avr_done row, and delete the old
            // avr_add_locations and avr_navigation rows.
            writer.queueTrafficClear(toAvr, fromAvr);
            writer.updateRows("trip_control", "tag", "KOTzulla", oldTC.toContentValues());
            writer.updateRows("avr_done", "avr_id", fromAvr, oldData.toTripContentValues());
            writer.deleteRows("avr_add_locations", "avr_id", new String[]{fromAvr});
            writer.deleteRows("avr_navigation", "avr_id", new String[]{fromAvr});

        }
        // Runs on both the insert path and the transfer path, so any inherited trip time, location
        // and dayFirst in state are saved.
        updateAvrDone();
    }


    public void saveDelayTime() {
        ContentValues v = new ContentValues();
        v.put("delayTime", state.delayTime);
        db.updateRows("avr_done", "avr_id", state.avrId, v);
    }

    public void saveEncashmentReq() {
        ContentValues v = new ContentValues();
        v.put("Encashment_Req", state.encashmentReq);
        db.updateRows("avr_done", "avr_id", state.avrId, v);
    }

    public void saveHtagged() {
        ContentValues v = new ContentValues();
        v.put("htagged", state.htagged);
        db.updateRows("avr_done", "avr_id", state.avrId, v);
    }

    /**
     * The column name is built from the suffix. For example, "2" writes Marker2 from
     * state.marker2, and any suffix other than 1 to 3 writes null to Marker plus that suffix.
     */
    public void saveMarker(String suffix) {
        ContentValues v = new ContentValues();
        v.put("Marker" + suffix, markerForCode(suffix));
        db.updateRows("avr_done", "avr_id", state.avrId, v);
    }

    public void saveRejectDescr() {
        ContentValues v = new ContentValues();
        v.put("Reject_Descr", state.rejectDescr);
        db.updateRows("avr_done", "avr_id", state.avrId, v);
    }

    public void saveTssMark() {
        ContentValues v = new ContentValues();
        v.put("TSS_Mark", state.tssMark);
        db.updateRows("avr_done", "avr_id", state.avrId, v);
    }

    public void saveTssName() {
        ContentValues v = new ContentValues();
        v.put("TSS_Name", state.tssName);
        db.updateRows("avr_done", "avr_id", state.avrId, v);
    }

    public void saveWorkDesc() {
        ContentValues v = new ContentValues();
        v.put("Work_Desc", state.workDesc);
        db.updateRows("avr_done", "avr_id", state.avrId, v);
    }
}
