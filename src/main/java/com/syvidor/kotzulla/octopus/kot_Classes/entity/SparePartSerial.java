/*
 * Represents a serial-tracked spare part record that can be read from a cursor, copied from a
 * SparePart, parsed from JSON or built empty, and written back as JSON or ContentValues. save,
 * update and delete each open a new OctopusWriter and pass it this object or its rowId. The
 * Davalka string is the semicolon-joined form of Daval_root, Daval_lvl_1 and Daval_lvl_2, and the
 * cursor constructor rebuilds it from them when the stored value is empty. quality starts at Bad
 * when copied from a part and is flipped by toggleQuality.
 */
package com.syvidor.kotzulla.octopus.kot_Classes.entity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.syvidor.kotzulla.octopus.kot_Classes.database.OctopusWriter;

import org.json.JSONException;
import org.json.JSONObject;

public class SparePartSerial {

    public String avrId = "";
    public String serialNumber = "";
    public String sparePartNo = "";
    public String sparePartName = "";
    public String crossNo1c = "";
    public String guidNo = "";
    public String groupPartNo = "";
    public String groupPartName = "";
    public String reworkStatus = "";
    public String client = "";
    public String quality = "";
    /**
     * Matches the three Daval parts only at the moment buildDavalka runs; changing a part later
     * does not update it.
     */
    public String davalka = "";
    public String davalRoot = "";
    public String davalLvl1 = "";
    public String davalLvl2 = "";
    /**
     * Holds a SparePart key as text; IncomeEntry.prepareIncome stores the part's key here.
     */
    public String swapped = "";
    /**
     * Database id, which stays 0 unless read from a cursor; it is the only field delete uses.
     */
    public long rowId = 0;
    public int incomed = 0;
    public int goodSerial = 0;

    /**
     * Each call builds a fresh OctopusWriter from the context and delegates to its insert, update
     * or delete-by-id call for income records.
     */
    public void save(Context context) {
        OctopusWriter w_dbWriter = new OctopusWriter(context);
        w_dbWriter.insertUsedSpareIncome(this);
    }

    public void delete(Context context) {
        OctopusWriter w_dbWriter = new OctopusWriter(context);
        w_dbWriter.deleteUsedSpareIncomeById(rowId);
    }

    public void update(Context context) {
        OctopusWriter w_dbWriter = new OctopusWriter(context);
        w_dbWriter.updateUsedSpareIncome(this);
    }

    /**
     * Columns holding NULL keep the defaults. After all reads, an empty Davalka is rebuilt from
     * the three parts: root A, an empty level 1 and level 2 C give A;;C, and three empty parts
     * give ;; so the field is never left empty. This rebuild must stay last, because it needs the
     * Daval parts that are read before it.
     */
    public SparePartSerial(Cursor w_cursor) {
        if (!w_cursor.isNull(w_cursor.getColumnIndex("id"))) {
            this.rowId = w_cursor.getLong(w_cursor.getColumnIndex("id"));
        }
        if (!w_cursor.isNull(w_cursor.getColumnIndex("avr_id"))) {
            this.avrId = w_cursor.getString(w_cursor.getColumnIndex("avr_id"));
        }
        if (!w_cursor.isNull(w_cursor.getColumnIndex("serialnumber"))) {
            this.serialNumber = w_cursor.getString(w_cursor.getColumnIndex("serialnumber"));
        }
        if (!w_cursor.isNull(w_cursor.getColumnIndex("Spare_Part_No"))) {
            this.sparePartNo = w_cursor.getString(w_cursor.getColumnIndex("Spare_Part_No"));
        }
        if (!w_cursor.isNull(w_cursor.getColumnIndex("Spare_Part_Name"))) {
            this.sparePartName = w_cursor.getString(w_cursor.getColumnIndex("Spare_Part_Name"));
        }
        if (!w_cursor.isNull(w_cursor.getColumnIndex("Cross_No_1C"))) {
            this.crossNo1c = w_cursor.getString(w_cursor.getColumnIndex("Cross_No_1C"));
        }
        if (!w_cursor.isNull(w_cursor.getColumnIndex("GUID_No"))) {
            this.guidNo = w_cursor.getString(w_cursor.getColumnIndex("GUID_No"));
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
        if (!w_cursor.isNull(w_cursor.getColumnIndex("quality"))) {
            this.quality = w_cursor.getString(w_cursor.getColumnIndex("quality"));
        }
        if (!w_cursor.isNull(w_cursor.getColumnIndex("client"))) {
            this.client = w_cursor.getString(w_cursor.getColumnIndex("client"));
        }
        if (!w_cursor.isNull(w_cursor.getColumnIndex("Davalka"))) {
            this.davalka = w_cursor.getString(w_cursor.getColumnIndex("Davalka"));
        }
        if (!w_cursor.isNull(w_cursor.getColumnIndex("Incomed"))) {
            this.incomed = w_cursor.getInt(w_cursor.getColumnIndex("Incomed"));
        }
        if (!w_cursor.isNull(w_cursor.getColumnIndex("isGoodSerial"))) {
            this.goodSerial = w_cursor.getInt(w_cursor.getColumnIndex("isGoodSerial"));
        }
        if (!w_cursor.isNull(w_cursor.getColumnIndex("Daval_root"))) {
            this.davalRoot = w_cursor.getString(w_cursor.getColumnIndex("Daval_root"));
        }
        if (!w_cursor.isNull(w_cursor.getColumnIndex("Daval_lvl_1"))) {
            this.davalLvl1 = w_cursor.getString(w_cursor.getColumnIndex("Daval_lvl_1"));
        }
        if (!w_cursor.isNull(w_cursor.getColumnIndex("Daval_lvl_2"))) {
            this.davalLvl2 = w_cursor.getString(w_cursor.getColumnIndex("Daval_lvl_2"));
        }
        if (!w_cursor.isNull(w_cursor.getColumnIndex("swapped"))) {
            this.swapped = w_cursor.getString(w_cursor.getColumnIndex("swapped"));
        }
        if (davalka.equals("")) buildDavalka();
    }

    /**
     * Copies only the catalog fields plus incomed and goodSerial. avrId, serialNumber, client, the
     * Daval fields, swapped and rowId stay empty or zero, and quality starts at Bad.
     */
    public SparePartSerial(SparePart w_sparePart) {
        this.sparePartNo = w_sparePart.sparePartNo;
        this.sparePartName = w_sparePart.sparePartName;
        this.crossNo1c = w_sparePart.crossNo1c;
        this.guidNo = w_sparePart.guidNo;
        this.groupPartNo = w_sparePart.groupPartNo;
        this.groupPartName = w_sparePart.groupPartName;
        this.reworkStatus = w_sparePart.reworkStatus;
        this.quality = "Bad";
        this.incomed = w_sparePart.incomed;
        this.goodSerial = w_sparePart.goodSerial;
    }

    public SparePartSerial() {
    }

    /**
     * Reads only the catalog fields, client, quality and Davalka. avr_id, serialnumber, Incomed,
     * isGoodSerial, swapped and the Daval parts written by toJson are ignored, so a toJson round
     * trip keeps Davalka but loses those values. Davalka is not rebuilt here, so a missing key
     * leaves it empty. A JSONException stops reading at that key and keeps the values read before
     * it.
     */
    public SparePartSerial(JSONObject json) {
        try {
            if (json.has("Spare_Part_No")) {
                this.sparePartNo = json.getString("Spare_Part_No");
            }
            if (json.has("Spare_Part_Name")) {
                this.sparePartName = json.getString("Spare_Part_Name");
            }
            if (json.has("Cross_No_1C")) {
                this.crossNo1c = json.getString("Cross_No_1C");
            }
            if (json.has("GUID_No")) {
                this.guidNo = json.getString("GUID_No");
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
            if (json.has("client")) {
                this.client = json.getString("client");
            }
            if (json.has("quality")) {
                this.quality = json.getString("quality");
            }
            if (json.has("Davalka")) {
                this.davalka = json.getString("Davalka");
            }
        } catch (JSONException e) {

        }
    }

    // "Good" becomes "Bad"; any other value becomes "Good"
    public void toggleQuality() {
        // An empty quality becomes Good, so two toggles starting from empty end at Bad rather than
        // empty.
        if ((this.quality.equals("Bad")) || (!this.quality.equals("Good"))) {
            this.quality = "Good";
        } else {
            this.quality = "Bad";
        }
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    /**
     * Always produces two semicolons, even when the parts are empty, and overwrites whatever
     * davalka held; root X, level 1 Y and level 2 Z give X;Y;Z.
     */
    public void buildDavalka() {
        this.davalka = davalRoot + ";" + davalLvl1 + ";" + davalLvl2;
    }

    /**
     * Writes every stored field except rowId, including both Davalka and its three parts. A
     * failing put is swallowed and the partial object is returned. Because the string fields
     * default to empty, no key is dropped unless a caller has set one to null.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("avr_id", avrId);
            json.put("serialnumber", serialNumber);
            json.put("Spare_Part_No", sparePartNo);
            json.put("Spare_Part_Name", sparePartName);
            json.put("Cross_No_1C", crossNo1c);
            json.put("GUID_No", guidNo);
            json.put("Group_Part_No", groupPartNo);
            json.put("Group_Part_Name", groupPartName);
            json.put("Rework_Status", reworkStatus);
            json.put("quality", quality);
            json.put("client", client);
            json.put("Davalka", davalka);
            json.put("Incomed", incomed);
            json.put("swapped", swapped);
            json.put("isGoodSerial", goodSerial);
            json.put("Daval_root", davalRoot);
            json.put("Daval_lvl_1", davalLvl1);
            json.put("Daval_lvl_2", davalLvl2);
        } catch (Exception e) {

        }
        return json;
    }

    /**
     * Holds the same columns as toJson, again without the id, under the names the cursor
     * constructor reads, so a record written this way reads back with the same values.
     */
    public ContentValues toValues() {
        ContentValues w_values = new ContentValues();
        w_values.put("avr_id", avrId);
        w_values.put("serialnumber", serialNumber);
        w_values.put("Spare_Part_No", sparePartNo);
        w_values.put("Spare_Part_Name", sparePartName);
        w_values.put("Cross_No_1C", crossNo1c);
        w_values.put("GUID_No", guidNo);
        w_values.put("Group_Part_No", groupPartNo);
        w_values.put("Group_Part_Name", groupPartName);
        w_values.put("Rework_Status", reworkStatus);
        w_values.put("quality", quality);
        w_values.put("client", client);
        w_values.put("Davalka", davalka);
        w_values.put("Incomed", incomed);
        w_values.put("isGoodSerial", goodSerial);
        w_values.put("swapped", swapped);
        w_values.put("Daval_root", davalRoot);
        w_values.put("Daval_lvl_1", davalLvl1);
        w_values.put("Daval_lvl_2", davalLvl2);
        return w_values;
    }

    /**
     * Contains only the seven catalog columns, under the same names SparePart.toValues uses, with
     * no serial, quality, client or avr_id.
     */
    public ContentValues toSparePartValues() {
        ContentValues w_values = new ContentValues();
        w_values.put("Spare_Part_No", sparePartNo);
        w_values.put("Spare_Part_Name", sparePartName);
        w_values.put("Cross_No_1C", crossNo1c);
        w_values.put("GUID_No", guidNo);
        w_values.put("Group_Part_No", groupPartNo);
        w_values.put("Group_Part_Name", groupPartName);
        w_values.put("Rework_Status", reworkStatus);
        return w_values;
    }
}
