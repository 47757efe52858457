/*
 * Runs a search toolbar in the host activity. Its text field, status label, action button and
 * progress spinner are all found by id in the constructor, so the layout must already be set.
 * Typing is debounced on the main thread: each change cancels the pending search, shows the
 * spinner and schedules a new search one second later. That search hides the spinner and passes
 * the current text to the subclass's onSearch. A focus flag, kept current by the focus listener
 * and setFocusState, lets the text be cleared while unfocused without starting a search.
 */
package com.syvidor.kotzulla.octopus.kot_Classes.ui;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syvidor.kotzulla.octopus.R;

public abstract class SearchBarController {
    private Activity activity;
    private EditText searchInput;
    private ProgressBar progressBar;
    /**
     * Public. When showButton is false it is hidden at construction and showProgress never shows
     * it again.
     */
    public ImageButton actionButton;
    private TextView statusText;
    private boolean showButton;
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable pendingSearch;
    private boolean hasFocus = false;
    /**
     * Delay in milliseconds between the last change and the search.
     */
    private int debounceDelay = 1000;

    public abstract void onSearch(String paramString);

    /**
     * The flag is written after clearSearchFocus, so it ends up as the argument even if the focus
     * listener ran during the clear.
     */
    public final void setFocusState(boolean hasFocus) {
        if (hasFocus) clearSearchFocus();
        this.hasFocus = hasFocus;
    }

    public final void setStatusText(String text) {
        statusText.setText(text);
    }

    public final void setSearchText(String text) {
        searchInput.setText(text);
    }

    public final void clearSearchFocus() {
        searchInput.clearFocus();
    }

    public final void showProgress(boolean show) {
        if (show) {
            progressBar.setVisibility(View.VISIBLE);
            if (showButton) actionButton.setVisibility(View.INVISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
            if (showButton) actionButton.setVisibility(View.VISIBLE);
        }
    }

    protected SearchBarController(Activity activity, String status, boolean showButton) {
        this.activity = activity;
        this.showButton = showButton;
        statusText = activity.findViewById(R.id.status_text);
        statusText.setText(status);

        actionButton = this.activity.findViewById(R.id.action_button);
        if (!this.showButton) actionButton.setVisibility(View.INVISIBLE);

        progressBar = this.activity.findViewById(R.id.action_progress);
        // Tints the spinner with the toolbar icon color using multiply blending.
        progressBar.getIndeterminateDrawable().setColorFilter(
                TextScaler.getActionBarIconColor(this.activity),
                PorterDuff.Mode.MULTIPLY);

        searchInput = this.activity.findViewById(R.id.search_input);
        searchInput.clearFocus();

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Игнорируем изменения если фокус не установлен (например при сбросе)
                if (!hasFocus && searchInput.getText().toString().length() == 0) return;

                // Cancelling before reposting means only the last change within a second triggers
                // a search: three quick keystrokes give one search. So setSearchText("") while
                // unfocused starts nothing, but any non-empty text, or clearing while focused,
                // does.
                handler.removeCallbacks(pendingSearch);
                pendingSearch = () -> runSearch();
                handler.postDelayed(pendingSearch, debounceDelay);
                showProgress(true); // показываем сразу
            }
            @Override public void afterTextChanged(Editable s) {}
        });

        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override public void onFocusChange(View v, boolean hasFocus) {
                SearchBarController.this.hasFocus = hasFocus;
            }
        });

        applyStyling();
    }

    private void applyStyling() {
        // Text scaling applies only when TextScaler.useTextScaler is 1.
        if (TextScaler.useTextScaler == 1) {
            TextScaler.applyToolbarTextScale(statusText);
            TextScaler.applyToolbarTextScale(searchInput);
        }
    }

    /**
     * Runs on the main looper after the delay and reads the field's text at that moment, not the
     * text at the time of the change.
     */
    private void runSearch() {
        showProgress(false);
        onSearch(searchInput.getText().toString());
    }
}
