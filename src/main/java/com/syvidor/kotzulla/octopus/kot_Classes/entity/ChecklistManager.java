/*
 * Adds checklist entries to an avr, and removes them, according to checklist codes. The database
 * work runs on AsyncTask's default executor, so both public methods return before it is done. Both
 * methods first ask findCids which checklist ids (cid) are linked to a code in checklist_codes.
 * addForCode inserts one ChecklistEntry per id. pruneChecklist deletes avr_checklist rows for the
 * code's ids that none of the still-listed codes also links to. Writes go through DatabaseManager:
 * each batch calls init with an OctopusDatabase, then getInstance().open(), and then release().
 */
package com.syvidor.kotzulla.octopus.kot_Classes.entity;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;

import com.syvidor.kotzulla.octopus.kot_Classes.database.DatabaseManager;
import com.syvidor.kotzulla.octopus.kot_Classes.database.OctopusDatabase;

import java.util.ArrayList;
import java.util.List;

public class ChecklistManager {

    private Context context;

    public ChecklistManager(Context context) {
        this.context = context;
    }

    /**
     * Opens its own readable database and returns the distinct cids as strings. Rows with a null
     * cid are skipped. No match gives an empty list. The cursor and the database are closed before
     * returning.
     */
    private List<String> findCids(String checklistCode) {
        List<String> cids = new ArrayList<>();
        OctopusDatabase mDatabaseHelper = new OctopusDatabase(context);
        SQLiteDatabase database = mDatabaseHelper.getReadableDatabase();
        Cursor cursor = database.rawQuery("SELECT DISTINCT cid FROM checklist_codes WHERE code=?", new String[]{checklistCode});
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            do {
                if (!cursor.isNull(cursor.getColumnIndex("cid"))) {
                    cids.add(cursor.getString(cursor.getColumnIndex("cid")));
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        database.close();
        return cids;
    }

    /**
     * Keeps the input order and any duplicates.
     */
    private List<String> extractCodes(List<CodeEntry> checklistCodes) {
        List<String> result = new ArrayList<>();
        for (CodeEntry codeEntry : checklistCodes) {
            result.add(codeEntry.code);
        }
        return result;
    }

    /**
     * When the code has no linked cid, nothing is opened or written.
     */
    public void addForCode(String code, String avrId) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                List<String> cids = findCids(code);

                if (cids.size() > 0) {
                    DatabaseManager.init(new OctopusDatabase(context));
                    SQLiteDatabase writableDatabase = DatabaseManager.getInstance().open();
                    for (String cid : cids) {
                        ChecklistEntry checklistEntry = new ChecklistEntry(avrId, cid);
                        // The entry's type is set to the code.
                        checklistEntry.type = code;
                        checklistEntry.insert(writableDatabase);
                    }
                    DatabaseManager.getInstance().release();
                }
            }
        });
    }

    /**
     * code is the code whose checklist ids may be removed. checklistCodes are the codes that stay
     * in use; an id linked to any of them is kept. Example: code X links cids {1,2} and the
     * remaining codes link {2,3}, so only id 1 is deleted. With an empty checklistCodes, idsList
     * stays empty and every cid of code is deleted for this avr.
     */
    public void pruneChecklist(String code, String avrId, List<CodeEntry> checklistCodes) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                List<String> cids = findCids(code);
                if (cids.size() > 0) {
                    SQLiteOpenHelper mDatabaseHelper = new OctopusDatabase(context);
                    SQLiteDatabase database = mDatabaseHelper.getReadableDatabase();
                    List<String> idsList = new ArrayList<>();
                    if (checklistCodes.size() > 0) {
                        List<String> codes = extractCodes(checklistCodes);
                        int count = codes.size();
                        String[] paramArray = new String[count];
                        codes.toArray(paramArray);
                        // Builds one placeholder per code and then drops the trailing comma. For
                        // example, 3 codes give "?,?,?". The codes themselves are bound as
                        // parameters. This branch runs only when count is at least 1, so
                        // deleteCharAt never meets an empty builder.
                        StringBuilder questionMark = new StringBuilder();
                        for (int i = 0; i < count; i++) {
                            questionMark.append("?").append(",");
                        }
                        String q = questionMark.deleteCharAt(questionMark.length() - 1).toString();

                        // The first argument asks for DISTINCT cid values.
                        Cursor cursor = database.query(true, "checklist_codes", new String[]{"cid"},
                                "code IN (" + q + ")",
                                paramArray, null, null, null, null);
                        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                            do {
                                if (!cursor.isNull(cursor.getColumnIndex("cid"))) {
                                    idsList.add(cursor.getString(cursor.getColumnIndex("cid")));
                                }
                            } while (cursor.moveToNext());
                        }
                        cursor.close();
                        database.close();
                    }

                    DatabaseManager.init(mDatabaseHelper);
                    SQLiteDatabase writableDatabase = DatabaseManager.getInstance().open();
                    for (String id : cids) {
                        if (!idsList.contains(id)) {
                            // Rows whose type is "0" never match the type != ? condition, so they
                            // are never deleted here.
                            writableDatabase.delete("avr_checklist", "avr_id = ? AND type != ? AND id = ?", new String[]{avrId, "0", id});
                        }
                    }
                    DatabaseManager.getInstance().release();
                }
            }
        });
    }

}
