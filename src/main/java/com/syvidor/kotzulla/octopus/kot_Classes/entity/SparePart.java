/*
 * Represents a spare part row in three forms: loaded from a database cursor, parsed from a JSON
 * object, or built empty. It is written back as ContentValues or JSON. save, update and delete
 * each open a fresh OctopusWriter and hand it this object or its rowId. The cursor path reads kid,
 * id, Incomed and isGoodSerial, while the JSON path reads none of those and builds key from the
 * GUID, serial number and owner instead. The export a caller picks decides whether avr_id, Incomed
 * and isGoodSerial are written.
 */
package com.syvidor.kotzulla.octopus.kot_Classes.entity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.syvidor.kotzulla.octopus.kot_Classes.database.OctopusWriter;

import org.json.JSONException;
import org.json.JSONObject;

public class SparePart {

    /**
     * Has no initializer, so it is null until a cursor supplies avr_id, or setAvrId or toValues
     * with a non-null argument sets it. While it is null, toValuesFull writes a null avr_id and
     * toJson leaves the key out.
     */
    public String avrId;
    /**
     * Empty until a cursor supplies kid or the JSON constructor builds the composite; IncomeEntry
     * copies it into a serial record's swapped field.
     */
    public String key = "";
    public String type = "";
    public String storage = "";
    public String sparePartNo = "";
    public String sparePartName = "";
    public int qtySpare = 0;
    public String crossNo1c = "";
    public String ownerName = "";
    public String groupPartNo = "";
    public String groupPartName = "";
    public String reworkStatus = "";
    public String qualityStatus = "";
    public String serialNumber = "";
    public String guidNo = "";
    /**
     * Database row id, which is 0 for parts that came from JSON or the empty constructor. delete
     * passes it as a string, so such a part sends "0".
     */
    public long rowId = 0;
    public int count = 0;
    public int incomed = 0;
    public int goodSerial = 0;
    private boolean selected = false;

    /**
     * Each persistence method builds a new OctopusWriter from the given context and delegates to
     * it. Nothing is kept between calls, so every call needs a usable Context.
     */
    public void save(Context context) {
        OctopusWriter w_dbWriter = new OctopusWriter(context);
        w_dbWriter.insertUsedSpare(this);
    }

    /**
     * Identifies the row only by rowId converted with String.valueOf, so 57 becomes "57"; no other
     * field is used.
     */
    public void delete(Context context) {
        OctopusWriter w_dbWriter = new OctopusWriter(context);
        w_dbWriter.deleteUsedSpare(String.valueOf(this.rowId));
    }

    public void update(Context context) {
        OctopusWriter w_dbWriter = new OctopusWriter(context);
        w_dbWriter.updateUsedSpare(this);
    }

    /**
     * Copies each column only when it is not NULL, so NULLs keep the defaults, and for avrId that
     * default is null. Unlike the JSON constructor, this one takes key directly from the stored
     * kid column instead of rebuilding it. It also reads rowId, Incomed and isGoodSerial.
     */
    public SparePart(Cursor w_cursor) {
        if (!w_cursor.isNull(w_cursor.getColumnIndex("id"))) {
            this.rowId = w_cursor.getLong(w_cursor.getColumnIndex("id"));
        }
        if (!w_cursor.isNull(w_cursor.getColumnIndex("avr_id"))) {
            this.avrId = w_cursor.getString(w_cursor.getColumnIndex("avr_id"));
        }
        if (!w_cursor.isNull(w_cursor.getColumnIndex("kid"))) {
            this.key = w_cursor.getString(w_cursor.getColumnIndex("kid"));
        }
        if (!w_cursor.isNull(w_cursor.getColumnIndex("type"))) {
            this.type = w_cursor.getString(w_cursor.getColumnIndex("type"));
        }
        if (!w_cursor.isNull(w_cursor.getColumnIndex("storage"))) {
            this.storage = w_cursor.getString(w_cursor.getColumnIndex("storage"));
        }
        if (!w_cursor.isNull(w_cursor.getColumnIndex("Spare_Part_No"))) {
            this.sparePartNo = w_cursor.getString(w_cursor.getColumnIndex("Spare_Part_No"));
        }
        if (!w_cursor.isNull(w_cursor.getColumnIndex("Spare_Part_Name"))) {
            this.sparePartName = w_cursor.getString(w_cursor.getColumnIndex("Spare_Part_Name"));
        }
        if (!w_cursor.isNull(w_cursor.getColumnIndex("Qty_Spare"))) {
            this.qtySpare = w_cursor.getInt(w_cursor.getColumnIndex("Qty_Spare"));
        }
        if (!w_cursor.isNull(w_cursor.getColumnIndex("Cross_No_1C"))) {
            this.crossNo1c = w_cursor.getString(w_cursor.getColumnIndex("Cross_No_1C"));
        }
        if (!w_cursor.isNull(w_cursor.getColumnIndex("GUID_No"))) {
            this.guidNo = w_cursor.getString(w_cursor.getColumnIndex("GUID_No"));
        }
        if (!w_cursor.isNull(w_cursor.getColumnIndex("Owner_Name"))) {
            this.ownerName = w_cursor.getString(w_cursor.getColumnIndex("Owner_Name"));
        }
        if (!w_cursor.isNull(w_cursor.getColumnIndex("Group_Part_No"))) {
            this.groupPartNo = w_cursor.getString(w_cursor.getColumnIndex("Group_Part_No"));
        }
        if (!w_cursor.isNull(w_cursor.getColumnIndex("Group_Part_Name"))) {
            this.groupPartName = w_cursor.getString(w_cursor.getColumnIndex("Group_Part_Name"));
        }
        if (!w_cursor.isNull(w_cursor.getColumnIndex("Rework_Status"))) {
            this.reworkStatus = w_cursor.getString(w_cursor.getColumnIndex("Rework_Status"));
        }
        if (!w_cursor.isNull(w_cursor.getColumnIndex("Quality_Status"))) {
            this.qualityStatus = w_cursor.getString(w_cursor.getColumnIndex("Quality_Status"));
        }
        if (!w_cursor.isNull(w_cursor.getColumnIndex("Serial_Number"))) {
            this.serialNumber = w_cursor.getString(w_cursor.getColumnIndex("Serial_Number"));
        }
        if (!w_cursor.isNull(w_cursor.getColumnIndex("Incomed"))) {
            this.incomed = w_cursor.getInt(w_cursor.getColumnIndex("Incomed"));
        }
        if (!w_cursor.isNull(w_cursor.getColumnIndex("isGoodSerial"))) {
            this.goodSerial = w_cursor.getInt(w_cursor.getColumnIndex("isGoodSerial"));
        }
    }

    /**
     * Missing keys leave defaults, and a Qty_Spare that getInt cannot convert becomes 0 without
     * stopping the parse. key is then joined from GUID, serial and owner: G1, S9 and W give
     * G1#S9#W, and all three missing give ##. A JSONException from any getString jumps to the
     * empty catch, skipping the remaining fields and the key line, so key stays empty. avr_id and
     * Incomed, which toJson writes, are not read back.
     */
    public SparePart(JSONObject json) {
        try {
            if (json.has("type")) {
                this.type = json.getString("type");
            }
            if (json.has("storage")) {
                this.storage = json.getString("storage");
            }
            if (json.has("Spare_Part_No")) {
                this.sparePartNo = json.getString("Spare_Part_No");
            }
            if (json.has("Spare_Part_Name")) {
                this.sparePartName = json.getString("Spare_Part_Name");
            }
            if (json.has("Qty_Spare")) {
                try {
                    this.qtySpare = json.getInt("Qty_Spare");
                } catch (Exception e) {
                    this.qtySpare = 0;
                }
            }
            if (json.has("Cross_No_1C")) {
                this.crossNo1c = json.getString("Cross_No_1C");
            }
            if (json.has("GUID_No")) {
                this.guidNo = json.getString("GUID_No");
            }
            if (json.has("Owner_Name")) {
                this.ownerName = json.getString("Owner_Name");
            }
            if (json.has("Group_Part_No")) {
                this.groupPartNo = json.getString("Group_Part_No");
            }
            if (json.has("Group_Part_Name")) {
                this.groupPartName = json.getString("Group_Part_Name");
            }
            if (json.has("Rework_Status")) {
                this.reworkStatus = json.getString("Rework_Status");
            }
            if (json.has("Quality_Status")) {
                this.qualityStatus = json.getString("Quality_Status");
            }
            if (json.has("Serial_Number")) {
                this.serialNumber = json.getString("Serial_Number");
            }
            // composite key: GUID#serial#owner
            key = guidNo + "#" + serialNumber + "#" + ownerName;
        } catch (JSONException ex) {

        }
    }

    public SparePart() {

    }

    public String getCrossNo1c() {
        return this.crossNo1c;
    }

    /**
     * When avrId is non-null, it is stored on this object as a side effect and written as avr_id.
     * When it is null, the avr_id column is left out entirely and the field keeps its old value.
     * rowId, Incomed and isGoodSerial are not included.
     */
    public ContentValues toValues(String avrId) {
        ContentValues w_values = new ContentValues();
        if (avrId != null) {
            this.setAvrId(avrId);
            w_values.put("avr_id", this.avrId);
        }
        w_values.put("kid", key);
        w_values.put("type", type);
        w_values.put("storage", storage);
        w_values.put("Spare_Part_No", sparePartNo);
        w_values.put("Spare_Part_Name", sparePartName);
        w_values.put("Qty_Spare", qtySpare);
        w_values.put("Cross_No_1C", crossNo1c);
        w_values.put("GUID_No", guidNo);
        w_values.put("Owner_Name", ownerName);
        w_values.put("Group_Part_No", groupPartNo);
        w_values.put("Group_Part_Name", groupPartName);
        w_values.put("Rework_Status", reworkStatus);
        w_values.put("Quality_Status", qualityStatus);
        w_values.put("Serial_Number", serialNumber);
        return w_values;
    }

    /**
     * Writes the current avrId as it stands, null included, and adds the Incomed and isGoodSerial
     * columns that toValues omits; rowId is not written.
     */
    public ContentValues toValuesFull() {
        ContentValues w_values = new ContentValues();
        w_values.put("avr_id", avrId);
        w_values.put("kid", key);
        w_values.put("type", type);
        w_values.put("storage", storage);
        w_values.put("Spare_Part_No", sparePartNo);
        w_values.put("Spare_Part_Name", sparePartName);
        w_values.put("Qty_Spare", qtySpare);
        w_values.put("Cross_No_1C", crossNo1c);
        w_values.put("GUID_No", guidNo);
        w_values.put("Owner_Name", ownerName);
        w_values.put("Group_Part_No", groupPartNo);
        w_values.put("Group_Part_Name", groupPartName);
        w_values.put("Rework_Status", reworkStatus);
        w_values.put("Quality_Status", qualityStatus);
        w_values.put("Serial_Number", serialNumber);
        w_values.put("Incomed", incomed);
        w_values.put("isGoodSerial", goodSerial);
        return w_values;
    }

    public void setAvrId(String avrId) {
        this.avrId = avrId;
    }

    public String getOwnerName() {
        return ownerName;
    }

    /**
     * Formats qtySpare in decimal, so 3 gives "3" and -1 gives "-1".
     */
    public String getQtyString() {
        return String.valueOf(qtySpare);
    }

    public String getSparePartName() {
        return sparePartName;
    }

    public String getSparePartNo() {
        return sparePartNo;
    }

    public String getType() {
        return type;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Writes the catalog fields plus Incomed, but not kid, rowId or isGoodSerial. A null avrId
     * drops the avr_id key, because JSONObject.put removes a key when given null. Any put failure
     * is swallowed and the partly filled object is returned.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("avr_id", avrId);
            json.put("type", type);
            json.put("storage", storage);
            json.put("Spare_Part_No", sparePartNo);
            json.put("Spare_Part_Name", sparePartName);
            json.put("Qty_Spare", qtySpare);
            json.put("Cross_No_1C", crossNo1c);
            json.put("GUID_No", guidNo);
            json.put("Owner_Name", ownerName);
            json.put("Group_Part_No", groupPartNo);
            json.put("Group_Part_Name", groupPartName);
            json.put("Rework_Status", reworkStatus);
            json.put("Quality_Status", qualityStatus);
            json.put("Serial_Number", serialNumber);
            json.put("Incomed", incomed);
        } catch (Exception e) {

        }
        return json;
    }
}
