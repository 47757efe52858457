package com.syvidor.kotzulla.octopus.kot_Classes.entity;

import android.content.Context;

import com.syvidor.kotzulla.octopus.kot_Classes.database.OctopusRepository;

/**
 * Pairs a SparePart with a quantity. serialRecord stays null until prepareIncome runs.
 */
public class IncomeEntry {

    public SparePart sparePart;
    public SparePartSerial serialRecord;
    public int quantity = 0;

    public IncomeEntry(SparePart w_sparePart, int w_quantity) {
        this.sparePart = w_sparePart;
        this.quantity = w_quantity;
    }

    /**
     * Requires sparePart to be set and findSpareById to return a record, since neither is
     * null-checked. Clears the serial, forces quality "Bad" and Incomed 4, and copies the part's
     * key into swapped.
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
