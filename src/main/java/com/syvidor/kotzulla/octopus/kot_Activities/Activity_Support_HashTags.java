/*
 * Lets the user add hashtags to a text and hands the edited text back to the caller. onCreate
 * reads the "avr_id", "client" and "wd" extras and shows the "wd" text in an editable preview. It
 * builds a search bar whose onSearch sends each query to filterHashTags, which reloads the
 * adapter's list from the repository. Tapping a tag calls onTagSelected, which appends the tag
 * unless it is already there. Both up and back return the preview text under "wd", and the screen
 * also finishes itself when paused or stopped outside a configuration change.
 */
package com.syvidor.kotzulla.octopus.kot_Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.syvidor.kotzulla.octopus.R;
import com.syvidor.kotzulla.octopus.kot_Classes.database.OctopusRepository;
import com.syvidor.kotzulla.octopus.kot_Classes.monitor.Telemetry;
import com.syvidor.kotzulla.octopus.kot_Classes.ui.CustomToast;
import com.syvidor.kotzulla.octopus.kot_Classes.ui.SearchBarController;
import com.syvidor.kotzulla.octopus.kot_Classes.ui.TextScaler;

import app.avr.adapter.HashtagAdapter;

import java.util.regex.Pattern;

public class Activity_Support_HashTags extends AppCompatActivity implements HashtagAdapter.HashtagClickListener {


    /**
     * Search bar whose onSearch override sends every query to filterHashTags; onResume gives it
     * focus and onPause takes focus away.
     */
    SearchBarController tagPanel;
    HashtagAdapter hashTagAdapter;
    EditText previewEditText;


    OctopusRepository hashTagStore;
    Context appContext;


    /**
     * These defaults are replaced in onCreate by getStringExtra, which returns null when an extra
     * is absent.
     */
    String avrId = "";
    String clientId = "";
    String initialText = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();
        new TextScaler().applyThemeToActivity(this);
        setContentView(R.layout.activity_hash_tags);


        // Any failure while setting up the toolbar is ignored, so the screen still opens, just
        // without the up arrow.
        try {
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        } catch (Exception ignored) {
        }

        Intent intent = getIntent();
        // avrId is only used as a telemetry argument, and clientId scopes every hashtag search.
        avrId = intent.getStringExtra("avr_id");
        clientId = intent.getStringExtra("client");
        initialText = intent.getStringExtra("wd");

        new Telemetry(appContext, 23, avrId, null, true);

        tagPanel = new SearchBarController(this, "#ХэшТэги", false) {
            @Override
            public void onSearch(String query) {
                filterHashTags(query);
            }
        };

        previewEditText = findViewById(R.id.preview);
        // A null "wd" extra leaves the preview empty, because EditText treats null text as empty.
        previewEditText.setText(initialText);


        hashTagAdapter = new HashtagAdapter();

        RecyclerView textTagsList = findViewById(R.id.rvHashTags);

        ((SimpleItemAnimator) textTagsList.getItemAnimator()).setSupportsChangeAnimations(false);

        textTagsList.setLayoutManager(TextScaler.createLayoutManager(false));
        textTagsList.setAdapter(hashTagAdapter);
        hashTagAdapter.setListener(this);
        hashTagStore = new OctopusRepository(appContext);
        // The first load uses an empty query and must run after hashTagStore is created, since
        // filterHashTags reads from it.
        filterHashTags("");
    }

    private void filterHashTags(String query) {
        hashTagAdapter.tags.clear();
        // The adapter gets the repository's list object instead of a refilled one, so the clear
        // above only empties the previous list.
        hashTagAdapter.tags = hashTagStore.searchBooksHashtags(clientId, query);


        // The status line shows the fixed empty-result message when no tag matches, and otherwise
        // shows the client id.
        tagPanel.setStatusText(hashTagAdapter.tags.size() == 0 ? "Ничего не найдено" : clientId);

        hashTagAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Returning true means the framework does no up handling of its own, so this call both
        // sets the result and finishes.
        setResultAndFinish(previewEditText.getText().toString(), true);
        return true;
    }

    @Override
    public void onTagSelected(String tag) {
        // The tag counts as present only where no letter, digit or underscore follows it, so
        // "#cats" in the text does not hide "#cat".
        if (Pattern.compile(Pattern.quote(tag) + "(?![\\p{L}\\p{N}_])").matcher(previewEditText.getText().toString()).find()) {
            new CustomToast(this, "Ошибка", tag + " уже добавлен").showDanger(true);
        } else {
            // The tag is added after a single space, so "trip" plus "#sea" becomes "trip #sea"; an
            // empty preview gives " #sea".
            String current = previewEditText.getText().toString();
            previewEditText.setText(current + " " + tag);
            new CustomToast(this, "Тэг: " + tag, "Успешно добавлен").showSuccess(true);
        }
    }

    @Override
    public void onBackPressed() {
        // This passes false because super.onBackPressed does the finishing.
        setResultAndFinish(previewEditText.getText().toString(), false);
        super.onBackPressed();
    }

    /**
     * Result code 1 carries the text under "wd", the same key it came in on.
     */
    private void setResultAndFinish(String text, boolean finishActivity) {
        Intent output = new Intent();
        output.putExtra("wd", text);
        setResult(1, output);
        if (finishActivity) finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        tagPanel.setFocusState(false);
        // The screen never stays in the background; a rotation or other configuration change is
        // the one case where it is kept.
        if (!isChangingConfigurations()) finish();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (!isChangingConfigurations()) finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        tagPanel.setFocusState(true);
    }

}
