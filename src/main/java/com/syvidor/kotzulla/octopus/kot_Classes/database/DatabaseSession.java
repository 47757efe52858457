/*
 * Opens a readable SQLiteDatabase from a new OctopusDatabase helper on construction and keeps it
 * in database until close() closes it.
 */
package com.syvidor.kotzulla.octopus.kot_Classes.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DatabaseSession {
    public DatabaseSession(Context context) {
        this.helper = new OctopusDatabase(context);
        this.database = helper.getReadableDatabase();
    }

    OctopusDatabase helper;

    public SQLiteDatabase database;

    public void close() {
        database.close();
    }
}
