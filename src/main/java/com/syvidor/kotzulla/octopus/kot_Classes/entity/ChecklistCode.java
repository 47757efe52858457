/*
 * Links a checklist id to a code, read from the JSON keys "cid" and "code" and written to
 * ContentValues under the same names. Missing keys keep 0 and "". If cid cannot be read as a
 * number, the JSONException is swallowed before code is read.
 */
package com.syvidor.kotzulla.octopus.kot_Classes.entity;

import android.content.ContentValues;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Кодировки для чеклистов
 */

public class ChecklistCode {
    public long checklistId = 0;
    public String code = "";

    public ChecklistCode(JSONObject checklistCode) {
        try{
            if (checklistCode.has("cid")){
                checklistId = checklistCode.getLong("cid");
            }
            if (checklistCode.has("code")){
                code = checklistCode.getString("code");
            }
        }catch (JSONException ignored){}
    }

    public ContentValues toContentValues(){
        ContentValues result = new ContentValues();
        result.put("cid", checklistId);
        result.put("code", code);
        return result;
    }
}
