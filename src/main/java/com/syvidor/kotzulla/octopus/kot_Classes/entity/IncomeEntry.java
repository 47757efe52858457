/*
 * Links a chosen SparePart to an income serial record, which prepareIncome fetches through
 * OctopusRepository by serial number and then overwrites from the part and the caller's arguments.
 */
package com.syvidor.kotzulla.octopus.kot_Classes.entity;

import android.content.Context;

import com.syvidor.kotzulla.octopus.kot_Classes.database.OctopusRepository;

/**
 * Pairs a SparePart with its row position in the spares list. serialRecord stays null until prepareIncome runs.
 */
public class IncomeEntry {

    public SparePart sparePart;
    public SparePartSerial serialRecord;
    public int position = 0;

    public IncomeEntry(SparePart w_sparePart, int w_position) {
        this.sparePart = w_sparePart;
        this.position = w_position;
    }

    /**
     * The lookup must return a record, because a null result makes the first field assignment
     * throw a NullPointerException. After the lookup, the serial used to find the record is
     * blanked, and swapped takes the part's key so the record points back to it.
     */
    public void prepareIncome(Context context, String serial, String client, String avrId) {
        OctopusRepository w_reader = new OctopusRepository(context);

        this.serialRecord = w_reader.findSpareById(serial, "serial_control_spare_income");
        this.serialRecord.client = client;
        this.serialRecord.avrId = avrId;

        this.serialRecord.setSerialNumber("");
        this.serialRecord.quality = "Bad";
        this.serialRecord.goodSerial = sparePart.goodSerial;
        this.serialRecord.incomed = 4;
        this.serialRecord.swapped = sparePart.key;
    }
}
