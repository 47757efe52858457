/*
 * Holds one service request row read from a database cursor, exposing its text columns through
 * getters and its numeric flags as public fields that callers may change directly. The selected
 * and checked flags never come from the cursor and start false. The no-argument constructor leaves
 * every field at its empty or zero default. Because the private text fields have no setters, an
 * instance built that way keeps empty strings for them.
 */
package com.syvidor.kotzulla.octopus.kot_Classes.entity;

import android.database.Cursor;

public class ServiceRequest {

    private String avrId = "";
    private String avrNo = "";
    private String clientName = "";
    private String devAddr = "";
    private String devSerNo = "";
    private String servType = "";
    private String problemDesc = "";
    public long resTime = 0;
    private String clientContacts = "";
    /**
     * rejected, removed, piCode, bookmark and smsed mirror integer columns and stay 0 when their
     * column is NULL; piCode is read from the column named pi.
     */
    public int rejected = 0;
    public int removed = 0;
    public int piCode = 0;
    public int bookmark = 0;
    public int smsed = 0;
    /**
     * Has no initializer, so Java's default false applies, and only setSelected changes it.
     */
    private boolean selected;
    public boolean checked = false;

    /**
     * Each column is copied only when it holds a non-NULL value, so a NULL column leaves the
     * empty-string or zero default in place rather than storing null. The order of the reads does
     * not matter, because each one targets its own field.
     */
    public ServiceRequest(Cursor w_cursor) {
        if (!w_cursor.isNull(w_cursor.getColumnIndex("avr_id"))) {
            this.avrId = w_cursor.getString(w_cursor.getColumnIndex("avr_id"));
        }
        if (!w_cursor.isNull(w_cursor.getColumnIndex("AVR_No"))) {
            this.avrNo = w_cursor.getString(w_cursor.getColumnIndex("AVR_No"));
        }
        if (!w_cursor.isNull(w_cursor.getColumnIndex("Client_Name"))) {
            this.clientName = w_cursor.getString(w_cursor.getColumnIndex("Client_Name"));
        }
        if (!w_cursor.isNull(w_cursor.getColumnIndex("Dev_Addr"))) {
            this.devAddr = w_cursor.getString(w_cursor.getColumnIndex("Dev_Addr"));
        }
        if (!w_cursor.isNull(w_cursor.getColumnIndex("Dev_Ser_No"))) {
            this.devSerNo = w_cursor.getString(w_cursor.getColumnIndex("Dev_Ser_No"));
        }
        if (!w_cursor.isNull(w_cursor.getColumnIndex("Serv_Type"))) {
            this.servType = w_cursor.getString(w_cursor.getColumnIndex("Serv_Type"));
        }
        if (!w_cursor.isNull(w_cursor.getColumnIndex("Res_Time"))) {
            this.resTime = w_cursor.getLong(w_cursor.getColumnIndex("Res_Time"));
        }
        if (!w_cursor.isNull(w_cursor.getColumnIndex("Client_Contacts"))) {
            this.clientContacts = w_cursor.getString(w_cursor.getColumnIndex("Client_Contacts"));
        }
        if (!w_cursor.isNull(w_cursor.getColumnIndex("removed"))) {
            this.removed = w_cursor.getInt(w_cursor.getColumnIndex("removed"));
        }
        if (!w_cursor.isNull(w_cursor.getColumnIndex("rejected"))) {
            this.rejected = w_cursor.getInt(w_cursor.getColumnIndex("rejected"));
        }
        if (!w_cursor.isNull(w_cursor.getColumnIndex("Problem_Desc"))) {
            this.problemDesc = w_cursor.getString(w_cursor.getColumnIndex("Problem_Desc"));
        }
        if (!w_cursor.isNull(w_cursor.getColumnIndex("pi"))) {
            this.piCode = w_cursor.getInt(w_cursor.getColumnIndex("pi"));
        }
        if (!w_cursor.isNull(w_cursor.getColumnIndex("bookmark"))) {
            this.bookmark = w_cursor.getInt(w_cursor.getColumnIndex("bookmark"));
        }
        if (!w_cursor.isNull(w_cursor.getColumnIndex("smsed"))) {
            this.smsed = w_cursor.getInt(w_cursor.getColumnIndex("smsed"));
        }
    }

    /**
     * Builds an empty request whose text getters all return empty strings and whose numeric fields
     * are 0.
     */
    public ServiceRequest() {
    }

    public String getAvrNo() {
        return this.avrNo;
    }

    public String getClientContacts() {
        return this.clientContacts;
    }

    public String getClientName() {
        return this.clientName;
    }

    public String getDevAddr() {
        return this.devAddr;
    }

    public String getDevSerNo() {
        return this.devSerNo;
    }

    public String getProblemDesc() {
        return this.problemDesc;
    }

    public String getServType() {
        return this.servType;
    }

    public String getAvrId() {
        return avrId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
