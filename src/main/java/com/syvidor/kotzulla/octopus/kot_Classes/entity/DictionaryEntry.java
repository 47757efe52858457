/*
 * Holds one dictionary record that converts between a JSON object, a cursor row and ContentValues,
 * using the same four key names in each. Names that are missing stay null, while parent and ref
 * default to 0.
 */
package com.syvidor.kotzulla.octopus.kot_Classes.entity;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

public class DictionaryEntry {
    public String shortName;
    public String fullName;
    public int parentId = 0;
    public int refId = 0;

    public DictionaryEntry() {
    }

    /**
     * If a getter throws partway through, the fields read so far keep their values and the rest
     * keep their defaults.
     */
    public DictionaryEntry(JSONObject object) {
        try {
            if (object.has("shortname"))
                shortName = object.getString("shortname");
            if (object.has("fullname"))
                fullName = object.getString("fullname");
            if (object.has("parent"))
                parentId = object.getInt("parent");
            if (object.has("ref"))
                refId = object.getInt("ref");
        } catch (JSONException ex) {
        }
    }

    /**
     * Cells that are NULL keep the defaults, so a NULL shortname or fullname stays null.
     */
    public DictionaryEntry(Cursor c) {

        if (!c.isNull(c.getColumnIndex("shortname")))
            shortName = c.getString(c.getColumnIndex("shortname"));
        if (!c.isNull(c.getColumnIndex("fullname")))
            fullName = c.getString(c.getColumnIndex("fullname"));
        if (!c.isNull(c.getColumnIndex("ref")))
            refId = c.getInt(c.getColumnIndex("ref"));
        if (!c.isNull(c.getColumnIndex("parent")))
            parentId = c.getInt(c.getColumnIndex("parent"));
    }

    /**
     * Names that were never set are put as null values.
     */
    public ContentValues toContentValues() {

        ContentValues entry = new ContentValues();
        entry.put("shortname", shortName);
        entry.put("fullname", fullName);
        entry.put("parent", parentId);
        entry.put("ref", refId);
        return entry;
    }

}
