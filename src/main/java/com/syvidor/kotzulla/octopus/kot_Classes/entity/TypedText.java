/*
 * A type/text pair read from the JSON keys "type" and "text" and written to ContentValues under
 * the same keys. A missing key leaves an empty string. A JSONException is swallowed, and the field
 * being read keeps its default.
 */
package com.syvidor.kotzulla.octopus.kot_Classes.entity;

import android.content.ContentValues;

import org.json.JSONException;
import org.json.JSONObject;

public class TypedText {
    public String type = "";
    public String text = "";

    public TypedText(JSONObject textRecord) {
        try {
            if (textRecord.has("type")) {
                type = textRecord.getString("type");
            }
            if (textRecord.has("text")) {
                text = textRecord.getString("text");
            }

        } catch (JSONException ignored) {
        }
    }

    public ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("type", type);
        contentValues.put("text", text);
        return contentValues;
    }
}
