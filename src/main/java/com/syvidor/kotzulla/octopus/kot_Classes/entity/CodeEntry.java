/*
 * Holds one code record that can be built from a JSON object or a database cursor row and written
 * back through OctopusWriter. Only the JSON constructor derives codesTable from type, so entries
 * read from a cursor report an empty table. Only the cursor constructor sets recordId from the
 * "id" column, and deleteEntry uses that value. The two ContentValues builders write different
 * column sets: toContentValues carries avr_id for saveEntry, while toFullContentValues carries
 * type, parent, ncr_code and client_code but no avr_id. note is never read from or written to
 * storage or JSON.
 */
package com.syvidor.kotzulla.octopus.kot_Classes.entity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.syvidor.kotzulla.octopus.kot_Classes.database.OctopusWriter;

import org.json.JSONException;
import org.json.JSONObject;

public class  CodeEntry {
    /**
     * Stays 0 unless the entry came from a cursor, so deleteEntry on a JSON-built entry passes
     * "0".
     */
    public long recordId = 0;
    public String avrId = "";
    public String type = "";
    public String ref = "";
    public String parent = "";
    public String code = "";
    public String valueCode = "";
    public String ncrCode = "";
    public String clientCode = "";
    public String text = "";
    public String note = "";
   /**
    * Set only by resolveCodesTable from the JSON constructor, and empty otherwise.
    */
   private String codesTable="";
    public CodeEntry(){}

    /**
     * Keys that are missing keep the empty-string defaults. If a getter throws, the fields read so
     * far stay set and resolveCodesTable is skipped, so codesTable stays empty.
     */
    public CodeEntry(JSONObject object) {
        try {
            if (object.has("avr_id"))
                avrId = object.getString("avr_id");

            if (object.has("type"))
                type = object.getString("type");
            if (object.has("ref"))
                ref = object.getString("ref");
            if (object.has("parent"))
                parent = object.getString("parent");

            if (object.has("code"))
                code = object.getString("code");

            if (object.has("value_code"))
                valueCode = object.getString("value_code");
            if (object.has("ncr_code"))
                ncrCode = object.getString("ncr_code");

            if (object.has("client_code"))
                clientCode = object.getString("client_code");

            if (object.has("text"))
                text = object.getString("text");
            resolveCodesTable(type);


        } catch (JSONException ex) {
        }
    }

    /**
     * Reads the "id" column into recordId, which the JSON constructor never sets. Columns that are
     * NULL keep their defaults, and codesTable is not resolved here.
     */
    public CodeEntry(Cursor c) {

        if (!c.isNull(c.getColumnIndex("avr_id")))
            avrId = c.getString(c.getColumnIndex("avr_id"));
        if (!c.isNull(c.getColumnIndex("id")))
            recordId = c.getLong(c.getColumnIndex("id"));
        if (!c.isNull(c.getColumnIndex("type")))
            type = c.getString(c.getColumnIndex("type"));
        if (!c.isNull(c.getColumnIndex("ref")))
            ref = c.getString(c.getColumnIndex("ref"));
        if (!c.isNull(c.getColumnIndex("parent")))
            parent = c.getString(c.getColumnIndex("parent"));
        if (!c.isNull(c.getColumnIndex("code")))
            code = c.getString(c.getColumnIndex("code"));
        if (!c.isNull(c.getColumnIndex("value_code")))
            valueCode = c.getString(c.getColumnIndex("value_code"));
        if (!c.isNull(c.getColumnIndex("ncr_code")))
            ncrCode = c.getString(c.getColumnIndex("ncr_code"));
        if (!c.isNull(c.getColumnIndex("client_code")))
            clientCode = c.getString(c.getColumnIndex("client_code"));
        if (!c.isNull(c.getColumnIndex("text")))
            text = c.getString(c.getColumnIndex("text"));
    }

    /**
     * Writes only the columns from toContentValues, so type, parent, ncr_code, client_code and
     * note are not stored by this path.
     */
    public void saveEntry(Context context, String table) {

        OctopusWriter octopusWriter = new OctopusWriter(context);
        octopusWriter.insertInto(toContentValues(), table);
    }
    /**
     * Deletes by recordId as a string, so the entry must have been loaded from a cursor to point
     * at a real row.
     */
    public void deleteEntry(Context context,String table){
        OctopusWriter octopusWriter=new OctopusWriter(context);
        octopusWriter.deleteFromTable(String.valueOf(recordId),table);
    }
     // maps the code type to the table holding its codes
     private void resolveCodesTable(String codeType){
         // Matching is exact and case-sensitive: "jobtype" maps to "jobtypecodes", and any
         // unlisted value gives "".
         switch (codeType){
             case"jobtype":
                 codesTable="jobtypecodes";
                 break;
             case"cause":
                 codesTable="causecodes";
                 break;
             case"complete":
                 codesTable ="completecodes";
                 break;
             default:
                 codesTable="";
         }
     }
    public String getCodesTable() {
        return codesTable;
    }
    public ContentValues toContentValues() {

        ContentValues entry = new ContentValues();
        entry.put("avr_id", avrId);
        entry.put("ref", ref);
        entry.put("code", code);
        entry.put("value_code", valueCode);
        entry.put("text", text);
        return entry;
    }

    /**
     * Unlike toContentValues, this leaves out avr_id and includes type, parent, ncr_code and
     * client_code.
     */
    public ContentValues toFullContentValues() {

        ContentValues entry = new ContentValues();

        entry.put("type", type);
        entry.put("ref", ref);
        entry.put("parent", parent);
        entry.put("code", code);
        entry.put("value_code", valueCode);
        entry.put("ncr_code", ncrCode);
        entry.put("client_code", clientCode);
        entry.put("text", text);
        return entry;
    }
public void setAvrId(String newAvrId){
        avrId=newAvrId;
}
    public void setNote(String newNote){
        note=newNote;
    }

    public String getCode() {
        return code;
    }
    public String getValueCode() {
        return valueCode;
    }
    public String getText() {
        return text;
    }
    public String getNote() {
        return note;
    }
    /**
     * Serialises only avr_id, ref, code and text. Any exception is swallowed and returns the
     * object built so far.
     */
    public JSONObject toJson(){
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("avr_id",avrId);
            jsonObject.put("ref",ref);
            jsonObject.put("code",code);
            jsonObject.put("text",text);
        }catch (Exception ex){

        }
        return jsonObject;
    }
}
