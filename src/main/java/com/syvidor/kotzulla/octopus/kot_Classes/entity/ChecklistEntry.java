/*
 * Holds one checklist answer for an AVR (value, comment, type), plus its question (ChecklistItem)
 * looked up by load. Entries are either built from an AVR id and question id and then inserted
 * with insert, or read from an avr_checklist row. setValue and setComment change the field and
 * update the row by uid, which only the cursor constructor fills. They also use context, which
 * only load (or a direct assignment to the public field) sets, so load must come before them.
 */
package com.syvidor.kotzulla.octopus.kot_Classes.entity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syvidor.kotzulla.octopus.kot_Classes.database.OctopusDatabase;
import com.syvidor.kotzulla.octopus.kot_Classes.database.OctopusWriter;

import org.json.JSONException;
import org.json.JSONObject;

public class ChecklistEntry {
    public Context context;
    public long uid = 0;
    public String avrId = "";
    public String avrIdCid = "";
    public long id = 0;
    public int value = 0;
    public String type = "0";
    public String comment = "";
    public ChecklistItem item = null;

    /**
     * The id string must be numeric or parseLong throws. avrIdCid uses the raw string: ("A17",
     * "05") gives id 5 but avrIdCid "A17_05".
     */
    public ChecklistEntry(String avrId, String id) {
        this.avrId = avrId;
        this.id = Long.parseLong(id);
        this.avrIdCid = this.avrId + "_" + id;
    }

    /**
     * A column is read only when it is not null; otherwise the default stays. avrIdCid is not read
     * here, so it stays empty.
     */
    public ChecklistEntry(Cursor c) {
        if (!c.isNull(c.getColumnIndex("uid"))) uid = c.getLong(c.getColumnIndex("uid"));
        if (!c.isNull(c.getColumnIndex("id"))) id = c.getLong(c.getColumnIndex("id"));
        if (!c.isNull(c.getColumnIndex("value"))) value = c.getInt(c.getColumnIndex("value"));
        if (!c.isNull(c.getColumnIndex("avr_id"))) avrId = c.getString(c.getColumnIndex("avr_id"));
        if (!c.isNull(c.getColumnIndex("comment"))) comment = c.getString(c.getColumnIndex("comment"));
        if (!c.isNull(c.getColumnIndex("type"))) type = c.getString(c.getColumnIndex("type"));
    }

    /**
     * uid is not included, so inserts and the JSON leave it out.
     */
    private ContentValues toValues() {
        ContentValues v = new ContentValues();
        v.put("avr_id", avrId);
        v.put("avr_id_cid", avrIdCid);
        v.put("id", id);
        v.put("value", value);
        v.put("comment", comment);
        v.put("type", type);
        return v;
    }

    public void load(Context context) {
        this.context = context;
        OctopusDatabase df = new OctopusDatabase(this.context);
        SQLiteDatabase db = df.getReadableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM checklist_items WHERE id = ?",
                new String[]{String.valueOf(id)});
        // item is set only when exactly one checklist_items row matches, so the loop body runs
        // once. With no match or several matches, item keeps its previous value.
        if (c.getCount() == 1 && c.moveToFirst()) {
            do {
                item = new ChecklistItem(c);
            } while (c.moveToNext());
        }
        c.close();
        db.close();
    }

    /**
     * Any JSON error is swallowed, which can give an object missing the later keys.
     */
    public JSONObject toJson() {
        JSONObject aEntry = new JSONObject();
        try {
            aEntry.put("avr_id", avrId);
            aEntry.put("id", id);
            aEntry.put("value", value);
            aEntry.put("comment", comment);
            aEntry.put("type", type);
        } catch (Exception e) {}
        return aEntry;
    }

    /**
     * The caller owns db. With CONFLICT_IGNORE, a row that breaks a table constraint is skipped
     * without an error.
     */
    public void insert(SQLiteDatabase db) {
        db.insertWithOnConflict("avr_checklist", null, toValues(), SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * The update matches on uid. Entries not read from a cursor have uid 0, so they only update a
     * row whose uid is 0.
     */
    public void setComment(String comment) {
        this.comment = comment;
        ContentValues v = new ContentValues();
        v.put("comment", this.comment);
        new OctopusWriter(context).updateRows("avr_checklist", "uid", String.valueOf(uid), v);
    }

    public void setValue(int value) {
        this.value = value;
        ContentValues v = new ContentValues();
        v.put("value", this.value);
        new OctopusWriter(context).updateRows("avr_checklist", "uid", String.valueOf(uid), v);
    }

    /**
     * Question text, read from JSON or a checklist_items row. The JSON and column key "groupname"
     * maps to groupName, and missing keys keep their defaults. In the JSON constructor, a value of
     * the wrong type stops the filling of all later fields.
     */
    public static class ChecklistItem {
        public long id = 0;
        public int prior = 0;
        public String name = "";
        public String descr = "";
        public String groupName = "";

        public ChecklistItem(JSONObject e) {
            try {
                if (e.has("id")) id = e.getLong("id");
                if (e.has("name")) name = e.getString("name");
                if (e.has("descr")) descr = e.getString("descr");
                if (e.has("prior")) prior = e.getInt("prior");
                if (e.has("groupname")) groupName = e.getString("groupname");
            } catch (JSONException ex) {}
        }

        public ChecklistItem(Cursor c) {
            if (!c.isNull(c.getColumnIndex("id"))) id = c.getLong(c.getColumnIndex("id"));
            if (!c.isNull(c.getColumnIndex("prior"))) prior = c.getInt(c.getColumnIndex("prior"));
            if (!c.isNull(c.getColumnIndex("name"))) name = c.getString(c.getColumnIndex("name"));
            if (!c.isNull(c.getColumnIndex("descr"))) descr = c.getString(c.getColumnIndex("descr"));
            if (!c.isNull(c.getColumnIndex("groupname"))) groupName = c.getString(c.getColumnIndex("groupname"));
        }

        public ContentValues toValues() {
            ContentValues v = new ContentValues();
            v.put("id", id);
            v.put("name", name);
            v.put("descr", descr);
            v.put("prior", prior);
            v.put("groupname", groupName);
            return v;
        }
    }
}
