package com.syvidor.kotzulla.octopus.kot_Activities;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.syvidor.kotzulla.octopus.R;
import com.syvidor.kotzulla.octopus.kot_Classes.database.OctopusDatabase;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.DictionaryWord;
import com.syvidor.kotzulla.octopus.kot_Classes.ui.TextScaler;

import app.avr.adapter.DictionaryAdapter;

/**
 * The saved phrases of table "dictionary". Tapping a phrase copies it for pasting into the work
 * description; the delete button removes it from the dictionary.
 */
public class Activity_Support_Dictionary extends AppCompatActivity {

    DictionaryAdapter adapter;

    private void loadWords() {
        SQLiteDatabase database = new OctopusDatabase(this).getReadableDatabase();
        Cursor cursor = database.rawQuery("SELECT * FROM dictionary ORDER BY text ASC", null);
        while (cursor.moveToNext())
            adapter.items.add(new DictionaryWord(this, cursor));
        cursor.close();
        database.close();
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new TextScaler().applyThemeToActivity(this);
        setContentView(R.layout.activity_support_dictionary);
        TextScaler.applyTextViewScale((TextView) findViewById(R.id.dictionary_title), false);

        adapter = new DictionaryAdapter(this);
        RecyclerView list = findViewById(R.id.rvDictionary);
        list.setLayoutManager(TextScaler.createLayoutManager(false));
        list.setAdapter(adapter);
        loadWords();
    }
}
