/*
 * Represents one phrase in the dictionary table. It either wraps an existing row read from a
 * cursor, or, when built from text, inserts that text at once and shows a toast with the outcome.
 * copyToClipboard passes text to ClipboardCopier. deleteWord removes the row whose id equals
 * dictionaryId.
 */
package com.syvidor.kotzulla.octopus.kot_Classes.entity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.widget.Toast;

import app.auth.ClipboardCopier;
import com.syvidor.kotzulla.octopus.kot_Classes.database.OctopusWriter;

/**
 * Выражение в словаре
 */

public class DictionaryWord {
    public long dictionaryId = 0;
    public String text = "";
    Context context;

    /**
     * Only reads the row. context is kept for copyToClipboard and deleteWord.
     */
    public DictionaryWord(Context context, Cursor cursor) {
        this.context = context;
        if (!cursor.isNull(cursor.getColumnIndex("text")))
            text = cursor.getString(cursor.getColumnIndex("text"));
        if (!cursor.isNull(cursor.getColumnIndex("id")))
            dictionaryId = cursor.getLong(cursor.getColumnIndex("id"));
    }

    /**
     * text must not be null, since equals is called on it. An empty text only shows a toast and
     * inserts nothing. dictionaryId is not set from the insert and stays 0. Toast.makeText needs a
     * thread with a Looper, such as the main thread.
     */
    public DictionaryWord(Context context, String text) {
        this.context = context;
        this.text = text;
        if (!text.equals("")) {
            insertWord();
        } else {
            Toast.makeText(context, "Пустое выражение", Toast.LENGTH_SHORT).show();
        }
    }

    private void insertWord() {
        OctopusWriter writer = new OctopusWriter(context);
        ContentValues contentValues = new ContentValues();
        contentValues.put("text", text);
        // insertRow returning -1 is taken to mean the phrase already exists, and the toast text is
        // chosen from that.
        long id = writer.insertRow("dictionary", contentValues);
        Toast.makeText(context, id != -1 ? "Выражение добавлено в словарь" : "Такое выражение уже есть", Toast.LENGTH_SHORT).show();
    }

    public void copyToClipboard() {
        new ClipboardCopier(context, text, true);
    }

    public void deleteWord() {
        OctopusWriter writer = new OctopusWriter(context);
        writer.deleteRows("dictionary", "id", new String[]{String.valueOf(dictionaryId)});
    }

}
