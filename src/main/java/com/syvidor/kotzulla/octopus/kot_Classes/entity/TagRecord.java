/*
 * Holds one tag record, with its client, tag, two description fields and a priority. It is read
 * from a database row or a JSON object and written out as ContentValues. Missing or null values
 * keep the defaults "" and 0. The field names map to the columns client, tag, tagdescr, descr and
 * prior in both directions.
 */
package com.syvidor.kotzulla.octopus.kot_Classes.entity;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

public class TagRecord {

    public String client = "";
    public String tag = "";
    public String tagDescr = "";
    public String descr = "";
    public int prior = 0;

    /**
     * The cursor must sit on a row. Each column is read only when it is not null.
     */
    public TagRecord(Cursor cursor) {
        if (!cursor.isNull(cursor.getColumnIndex("id")))
            cursor.getLong(cursor.getColumnIndex("id"));
        if (!cursor.isNull(cursor.getColumnIndex("client")))
            client = cursor.getString(cursor.getColumnIndex("client"));
        if (!cursor.isNull(cursor.getColumnIndex("tag")))
            tag = cursor.getString(cursor.getColumnIndex("tag"));
        if (!cursor.isNull(cursor.getColumnIndex("prior")))
            prior = cursor.getInt(cursor.getColumnIndex("prior"));
        if (!cursor.isNull(cursor.getColumnIndex("tagdescr")))
            tagDescr = cursor.getString(cursor.getColumnIndex("tagdescr"));
        if (!cursor.isNull(cursor.getColumnIndex("descr")))
            descr = cursor.getString(cursor.getColumnIndex("descr"));
    }

    /**
     * getString converts any value to text. getInt accepts numbers and numeric strings, so
     * {"prior":"5"} gives 5. A prior that is not numeric, such as "x", throws a JSONException that
     * is swallowed and leaves prior at 0. prior is read last, so the string fields already read
     * are kept.
     */
    public TagRecord(JSONObject tagsRecord) {
        try {
            if (tagsRecord.has("client"))
                client = tagsRecord.getString("client");
            if (tagsRecord.has("tag"))
                tag = tagsRecord.getString("tag");
            if (tagsRecord.has("tagdescr"))
                tagDescr = tagsRecord.getString("tagdescr");
            if (tagsRecord.has("descr"))
                descr = tagsRecord.getString("descr");
            if (tagsRecord.has("prior")) {
                prior = tagsRecord.getInt("prior");
            }
        } catch (JSONException ignored) {
        }
    }

    /**
     * No id is included, only the five value columns.
     */
    public ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("client", client);
        contentValues.put("tag", tag);
        contentValues.put("tagdescr", tagDescr);
        contentValues.put("descr", descr);
        contentValues.put("prior", prior);
        return contentValues;
    }
}
