/*
 * Hands out one shared SQLiteDatabase through a static singleton that init sets once. open and
 * release keep a reference count: the first open fetches the database from the helper, and the
 * release that brings the count to zero closes it, so each open needs exactly one matching
 * release.
 */
package com.syvidor.kotzulla.octopus.kot_Classes.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseManager {

    private static SQLiteOpenHelper openHelper;
    private static DatabaseManager instance;

    private int openCount;
    private SQLiteDatabase database;

    /**
     * Returns null until init has run.
     */
    public static synchronized DatabaseManager getInstance() {
        return instance;
    }

    public static synchronized void init(SQLiteOpenHelper helper) {

        if (instance == null) {

            instance = new DatabaseManager();

            openHelper = helper;

        }

    }
    public synchronized void release() {
        openCount--;
        if (openCount == 0) {
            database.close();
        }
    }

    public synchronized SQLiteDatabase open() {

        if (openCount == 0) {

            // Opening new database; the count goes up only once it is open
            database = openHelper.getWritableDatabase();

        }
        openCount++;
        return database;

    }
}
