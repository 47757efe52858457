/*
 * Builds a settings screen that mirrors stored preferences into checkboxes, spinners and sliders,
 * and writes each user change back as it happens. onCreateView inflates the layout and binds the
 * widgets to fields. onViewCreated then reads one AppSettings instance, sets the initial widget
 * states and attaches listeners that write later user changes back. The text-size sliders share
 * static state with TextScaler: each maps a progress value to a signed offset, stores it in a
 * TextScaler field and resizes a preview label. A TextToSpeech engine is created when speech is
 * turned on and is shut down in onDestroy.
 */
package com.syvidor.kotzulla.octopus.kot_UI.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.syvidor.kotzulla.octopus.R;
import com.syvidor.kotzulla.octopus.kot_Classes.AppState;
import com.syvidor.kotzulla.octopus.kot_Classes.settings.AppSettings;
import com.syvidor.kotzulla.octopus.kot_Classes.ui.TextScaler;

import java.util.Locale;

/**
 * Holds no preference values of its own beyond the widgets. What it shows comes from AppSettings
 * and the static TextScaler fields at the time onViewCreated runs.
 */
public class Fragment_Activity_Settings_Options extends Fragment {

    CheckBox automapCb;
    /**
     * Six text-size sliders. The progress of each is the stored offset plus 15, and fromProgress
     * turns it back into the offset.
     */
    SeekBar menuScaleBar, toolbarScaleBar, widgetScaleBar, recyclerScaleBar, avrScaleBar, layoutScaleBar;
    View scalersGroup;
    CheckBox webSwipeCb, qaTesterCb, keepScreenOnCb, ttsCb, aaeCb, textScaling, animationCb, savetogalleryCb, showUpdateDetails, showFileUploadNotify;
    /**
     * t1, t2, t6, t8, t10 and t12 show slider offsets. t3, t4, t5, t7, t9 and t11 are the preview
     * labels the sliders resize. t14 holds the tester note and t15 the speech status.
     */
    TextView t1, t2, t3, t4, t5, t6, t7, t8, t9, t10, t11, t12, t14, t15;
    Spinner recyclersColumnsSpinner, themeSpinner;

    /**
     * Counts onItemSelected calls per spinner. A Spinner reports its initial selection once after
     * layout, and ignoring that first call keeps it from rewriting the stored value.
     */
    int columnsSelectionCounter = 0;
    int themeSelectionCounter = 0;

    /**
     * Captured in onCreateView and used by onViewCreated and all the listeners, so it relies on
     * onCreateView having run first, which the Fragment lifecycle ensures.
     */
    private Context context;

    /**
     * The speech engine most recently created by the speech checkbox; null until that box is first
     * checked.
     */
    TextToSpeech tts;

    int seekBarCounter = 1;
    /**
     * Base sizes of the preview labels, taken before any scaling is applied. Each slider sets its
     * preview to base plus offset in sp.
     */
    public float baseAll = 0f;
    public float baseChats = 0f;
    public float baseMN = 0f;
    public float baseTB = 0f;
    public float baseLV = 0f;
    public float baseAvr = 0f;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = getContext();

        // Inflated without attaching, since the Fragment adds the returned view to the container
        // itself.
        View d = inflater.inflate(R.layout.fragment_activity_settings_options, container, false);
        automapCb = (CheckBox) d.findViewById(R.id.automap_cb);
        layoutScaleBar = (SeekBar) d.findViewById(R.id.seekBar4);
        menuScaleBar = (SeekBar) d.findViewById(R.id.seekBar);
        toolbarScaleBar = (SeekBar) d.findViewById(R.id.seekBar2);
        widgetScaleBar = (SeekBar) d.findViewById(R.id.seekBar3);
        recyclerScaleBar = (SeekBar) d.findViewById(R.id.seekBar6);
        avrScaleBar = (SeekBar) d.findViewById(R.id.seekBar5);
        scalersGroup = d.findViewById(R.id.group2);
        webSwipeCb = (CheckBox) d.findViewById(R.id.checkBox);
        qaTesterCb = (CheckBox) d.findViewById(R.id.checkBox2);
        keepScreenOnCb = (CheckBox) d.findViewById(R.id.checkBox3);
        ttsCb = (CheckBox) d.findViewById(R.id.checkBox4);
        aaeCb = (CheckBox) d.findViewById(R.id.checkBox5);
        textScaling = (CheckBox) d.findViewById(R.id.textScaling);
        animationCb = (CheckBox) d.findViewById(R.id.textScaling2);
        t1 = (TextView) d.findViewById(R.id.textView38);
        t2 = (TextView) d.findViewById(R.id.textView40);
        t3 = (TextView) d.findViewById(R.id.textView35);
        t4 = (TextView) d.findViewById(R.id.textView41);
        t5 = (TextView) d.findViewById(R.id.textView37);
        t6 = (TextView) d.findViewById(R.id.textView42);
        t7 = (TextView) d.findViewById(R.id.textView43);
        t8 = (TextView) d.findViewById(R.id.textView44);
        t9 = (TextView) d.findViewById(R.id.textView45);
        t10 = (TextView) d.findViewById(R.id.textView47);
        t11 = (TextView) d.findViewById(R.id.textView49);
        t12 = (TextView) d.findViewById(R.id.textView50);
        TextView t13 = (TextView) d.findViewById(R.id.textView33);
        t14 = (TextView) d.findViewById(R.id.textView46);
        t15 = (TextView) d.findViewById(R.id.textView53);
        savetogalleryCb = (CheckBox) d.findViewById(R.id.savetogallery_cb);
        showUpdateDetails = (CheckBox) d.findViewById(R.id.showUpdateDetails);
        showFileUploadNotify = (CheckBox) d.findViewById(R.id.showFileUploadNotify);
        recyclersColumnsSpinner = (Spinner) d.findViewById(R.id.spinnerRecyclersColumns);
        themeSpinner = (Spinner) d.findViewById(R.id.spinner3);

        // The tester note is set in code here and later shown or hidden by onViewCreated according
        // to the tester setting.
        t14.setText("Активирует функции, которые не оттестированы на 100% и могут провоцировать сбои в работе. Если эта функция включена, вы сможете сообщить о сбоях в личном кабинете.");

        return d;
    }

    /**
     * Maps slider progress to a signed offset: progress 0 gives -15, 15 gives 0 and 18 gives 3.
     * The bars are positioned with offset plus 15, so the two steps are inverse.
     */
    private int fromProgress(int progress) {
        return progress - 15;
    }

    /**
     * Walks every position and returns the first whose text equals targetItem, ignoring case. When
     * none matches it returns 0, so a stored value missing from the list selects the first entry.
     */
    private int indexOfItem(Spinner spinner, String targetItem) {
        for (int i = 0; i < spinner.getCount(); i++) {
            String item = spinner.getItemAtPosition(i).toString();
            if (item.equalsIgnoreCase(targetItem)) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This one instance supplies the initial states and is captured by every listener below,
        // which write changes back through its setters.
        final AppSettings settings = new AppSettings(context);

        // The tester note t14 is visible exactly while the tester flag is 1, here and in the click
        // listener further down.
        if (settings.qaTester == 1) {
            qaTesterCb.setChecked(true);
            t14.setVisibility(View.VISIBLE);
        } else {
            qaTesterCb.setChecked(false);
            t14.setVisibility(View.GONE);
        }

        if (settings.aae) aaeCb.setChecked(true);
        else aaeCb.setChecked(false);

        // Click listeners fire only on user taps, not on setChecked. Restoring states in this
        // method, and the setChecked(false) in the speech callback, therefore never trigger a
        // write.
        aaeCb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settings.setAae(aaeCb.isChecked());
            }
        });

        // These lines only ever check boxes. A box whose setting is off keeps the state it has in
        // the layout.
        if (settings.keepAvrDetailScreenOn == 1) keepScreenOnCb.setChecked(true);
        if (settings.isAutoMapEnabled()) automapCb.setChecked(true);
        if (settings.saveImageToGallery) savetogalleryCb.setChecked(true);
        if (settings.showUpdateDetails) showUpdateDetails.setChecked(true);
        if (settings.showFileUploadNotify == 1) showFileUploadNotify.setChecked(true);
        if (settings.webBrowserSwipe == 1) webSwipeCb.setChecked(true);

        // The per-area sliders in scalersGroup are shown only while text scaling is enabled.
        if (TextScaler.useTextScaler == 1){textScaling.setChecked(true); scalersGroup.setVisibility(View.VISIBLE);} else {textScaling.setChecked(false); scalersGroup.setVisibility(View.GONE);}

        // Column choices come from a string array resource, and the dropdown rows use the
        // custom_spinner layout.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item,
                context.getResources().getStringArray(R.array.spinnerRecyclersColumns));
        adapter.setDropDownViewResource(R.layout.custom_spinner);
        recyclersColumnsSpinner.setAdapter(adapter);
        // The stored column count is matched by its text. For example, 3 is looked up as "3".
        recyclersColumnsSpinner.setSelection(indexOfItem(recyclersColumnsSpinner, String.valueOf(settings.recyclersColumns)));
        recyclersColumnsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                columnsSelectionCounter++;
                // Integer.parseInt throws NumberFormatException for text that is not an integer,
                // so every item in the column array must be integer text.
                if (columnsSelectionCounter > 1) settings.setRecyclersColumns(Integer.parseInt(adapterView.getItemAtPosition(i).toString()));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The keep-screen-on, upload-notification and browser-swipe flags are stored as 1 or 0,
        // while gallery saving and update details take booleans.
        keepScreenOnCb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settings.setKeepAvrDetailScreenOn(keepScreenOnCb.isChecked() ? 1 : 0);
            }
        });

        savetogalleryCb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settings.setSaveImageToGallery(savetogalleryCb.isChecked());
            }
        });
        showFileUploadNotify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settings.setShowFileUploadNotify(showFileUploadNotify.isChecked() ? 1 : 0);
            }
        });
        showUpdateDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settings.setShowUpdateDetails(showUpdateDetails.isChecked());
            }
        });
        webSwipeCb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settings.setWebBrowserSwipe(webSwipeCb.isChecked() ? 1 : 0);
            }
        });

        qaTesterCb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (qaTesterCb.isChecked()) {
                    settings.setQaTester(1);
                    t14.setVisibility(View.VISIBLE);
                } else {
                    settings.setQaTester(0);
                    t14.setVisibility(View.GONE);
                }
            }
        });
        automapCb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The auto-map flag is passed as the string "1" or "0", unlike the int and boolean
                // flags above.
                settings.setAutoMap(automapCb.isChecked() ? "1" : "0");
            }
        });

        // The speech status line t15 is shown whenever the stored speech flag is 1.
        if (settings.tts == 1) {
            ttsCb.setChecked(true);
            t15.setVisibility(View.VISIBLE);
        } else {
            ttsCb.setChecked(false);
            t15.setVisibility(View.GONE);
        }

        ttsCb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ttsCb.isChecked()) {
                    // A new engine is created on every check, and the one before is shut down. The
                    // setting is stored only from onInit, after the engine reports SUCCESS. Until
                    // then the checkbox state and the stored value can differ.
                    if (tts != null) tts.shutdown();
                    tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {

                        @Override
                        public void onInit(int status) {

                            // If the engine does not report SUCCESS, nothing is stored, t15 is
                            // left as it was and the box stays checked.
                            if (status == TextToSpeech.SUCCESS) {
                                Locale locale = new Locale("ru");
                                // setLanguage returns a status code. Only missing data and an
                                // unsupported language count as failure, so any other result, such
                                // as a match on language without country, stores 1.
                                int languageStatus = tts.setLanguage(locale);
                                // On failure, the flag is cleared and the box is unchecked. The
                                // error text also replaces t15's content and stays visible, unlike
                                // a plain uncheck, which hides t15.
                                if (languageStatus == TextToSpeech.LANG_MISSING_DATA || languageStatus == TextToSpeech.LANG_NOT_SUPPORTED) {
                                    Toast.makeText(context, context.getString(R.string.TSSError), Toast.LENGTH_LONG).show();
                                    settings.setTts(0); // В случае, если включить непослучилось
                                    t15.setText(context.getString(R.string.TSSError));
                                    t15.setVisibility(View.VISIBLE);
                                    ttsCb.setChecked(false);
                                } else {
                                    settings.setTts(1);
                                    t15.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    });
                } else {
                    // Unchecking stores 0 at once and leaves any engine running until the next
                    // check or onDestroy.
                    settings.setTts(0);
                    t15.setVisibility(View.GONE);
                }
            }
        });

        if (settings.animation == 1) animationCb.setChecked(true);
        else animationCb.setChecked(false);

        animationCb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settings.setAnimation(animationCb.isChecked() ? 1 : 0);
            }
        });

        textScaling.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // useTextScaler is static, so the new value is seen at once by all code in the
                // process that reads TextScaler.useTextScaler.
                if (textScaling.isChecked()) {

                    TextScaler.useTextScaler = 1;
                    TextScaler tsc = new TextScaler(context);
                    tsc.saveTextScalers();
                    scalersGroup.setVisibility(View.VISIBLE);
                } else {

                    TextScaler.useTextScaler = 0;
                    TextScaler tsc = new TextScaler(context);
                    tsc.saveTextScalers();
                    scalersGroup.setVisibility(View.GONE);
                }
                // Set in both branches, so turning scaling off also counts as an appearance
                // change.
                AppState.appearanceChanged = true;
            }
        });

        // Adding 15 and then calling fromProgress cancels out, so the label shows the stored
        // offset truncated to int. For example, layoutTextScaler 3.7 gives 18, which gives 3.
        t1.setText(String.valueOf(fromProgress((int) TextScaler.layoutTextScaler + 15)));   // При показе пересчитываем текущий прогресс для нужного вывода
        t2.setText(String.valueOf(fromProgress((int) TextScaler.recyclerTextScaler + 15))); // При показе пересчитываем текущий прогресс для нужного вывода
        t6.setText(String.valueOf(fromProgress((int) TextScaler.menuScaler + 15)));    // При показе пересчитываем текущий прогресс для нужного вывода
        t8.setText(String.valueOf(fromProgress((int) TextScaler.toolbarScaler + 15)));    // При показе пересчитываем текущий прогресс для нужного вывода
        t10.setText(String.valueOf(fromProgress((int) TextScaler.widgetScaler + 15)));   // При показе пересчитываем текущий прогресс для нужного вывода
        t12.setText(String.valueOf(fromProgress((int) TextScaler.avrTextScaler + 15)));  // При показе пересчитываем текущий прогресс для нужного вывода

        // The bars are positioned before their listeners are attached below, so these calls run no
        // listener and write nothing back. SeekBar clamps a progress outside a bar's range to that
        // range.
        layoutScaleBar.setProgress((int) TextScaler.layoutTextScaler + 15);    // При установке положения слайдера прогресс НЕ пересчитываем
        recyclerScaleBar.setProgress((int) TextScaler.recyclerTextScaler + 15);  // При установке положения слайдера прогресс НЕ пересчитываем
        menuScaleBar.setProgress((int) TextScaler.menuScaler + 15);      // При установке положения слайдера прогресс НЕ пересчитываем
        toolbarScaleBar.setProgress((int) TextScaler.toolbarScaler + 15);     // При установке положения слайдера прогресс НЕ пересчитываем
        widgetScaleBar.setProgress((int) TextScaler.widgetScaler + 15);     // При установке положения слайдера прогресс НЕ пересчитываем
        avrScaleBar.setProgress((int) TextScaler.avrTextScaler + 15);    // При установке положения слайдера прогресс НЕ пересчитываем

        // The bases are read before the apply calls below resize t3, t4, t5, t9 and t11, so they
        // come from the layout sizes. getTextSize returns pixels, and each value is divided by
        // TextScaler.scaleBase.
        baseAll = t3.getTextSize() / (TextScaler.scaleBase);
        baseChats = t4.getTextSize() / (TextScaler.scaleBase);
        baseMN = t5.getTextSize() / (TextScaler.scaleBase);
        baseTB = t7.getTextSize() / (TextScaler.scaleBase);
        baseLV = t9.getTextSize() / (TextScaler.scaleBase);
        baseAvr = t11.getTextSize() / (TextScaler.scaleBase);

        // t7 gets no scaling call here and keeps its layout size until the toolbar bar moves.
        TextScaler.applyTextViewScale(t3, false);
        TextScaler.applyTextViewScale(t4, true);
        TextScaler.applyMenuTextScale(t5);
        t9.setTextSize(TypedValue.COMPLEX_UNIT_SP, TextScaler.getWidgetTextSize());
        TextScaler.applyAvrTextScale(t11);

        // Each slider listener turns progress into an offset, shows it, stores it in the matching
        // static TextScaler field and resizes the preview to base plus offset in sp. For example,
        // a base of 14 and a progress of 18 give an offset of 3 and a 17 sp preview.
        layoutScaleBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (seekBarCounter < 1) seekBarCounter++;
                else {
                    int offset = fromProgress(progress);
                    t1.setText(String.valueOf(offset));
                    TextScaler.layoutTextScaler = offset;
                    t3.setTextSize(TypedValue.COMPLEX_UNIT_SP, baseAll + offset);
                    AppState.appearanceChanged = true;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Same steps as the layout bar, for recyclerTextScaler, resizing preview t4 from
        // baseChats.
        recyclerScaleBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (seekBarCounter < 1) seekBarCounter++;
                else {
                    int offset = fromProgress(progress);
                    t2.setText(String.valueOf(offset));
                    TextScaler.recyclerTextScaler = offset;
                    t4.setTextSize(TypedValue.COMPLEX_UNIT_SP, baseChats + offset);
                    AppState.appearanceChanged = true;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Same steps, for menuScaler, resizing preview t5 from baseMN.
        menuScaleBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (seekBarCounter < 1) seekBarCounter++;
                else {
                    int offset = fromProgress(progress);
                    t6.setText(String.valueOf(offset));
                    TextScaler.menuScaler = offset;
                    t5.setTextSize(TypedValue.COMPLEX_UNIT_SP, baseMN + offset);
                    AppState.appearanceChanged = true;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Same steps, for toolbarScaler, resizing t7, the only preview that got no scaling call
        // above.
        toolbarScaleBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (seekBarCounter < 1) seekBarCounter++;
                else {
                    int offset = fromProgress(progress);
                    t8.setText(String.valueOf(offset));
                    TextScaler.toolbarScaler = offset;
                    t7.setTextSize(TypedValue.COMPLEX_UNIT_SP, baseTB + offset);
                    AppState.appearanceChanged = true;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Same steps, for widgetScaler, resizing preview t9 from baseLV.
        widgetScaleBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (seekBarCounter < 1) seekBarCounter++;
                else {
                    int offset = fromProgress(progress);
                    t10.setText(String.valueOf(offset));
                    TextScaler.widgetScaler = offset;
                    t9.setTextSize(TypedValue.COMPLEX_UNIT_SP, baseLV + offset);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Same steps, for avrTextScaler, resizing preview t11 from baseAvr.
        avrScaleBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (seekBarCounter < 1) seekBarCounter++;
                else {
                    int offset = fromProgress(progress);
                    t12.setText(String.valueOf(offset));
                    TextScaler.avrTextScaler = offset;
                    t11.setTextSize(TypedValue.COMPLEX_UNIT_SP, baseAvr + offset);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Theme names come from a string array. The stored theme is a position in that array, so
        // setSelection uses it directly and the listener stores the position rather than the text.
        ArrayAdapter<String> themeAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item,
                context.getResources().getStringArray(R.array.spinnerTheme));
        themeAdapter.setDropDownViewResource(R.layout.custom_spinner);
        themeSpinner.setAdapter(themeAdapter);
        themeSpinner.setSelection(settings.theme);
        themeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // As with the column spinner, the first call, which comes from the initial
                // selection, is skipped. Later picks are stored and flagged as an appearance
                // change.
                themeSelectionCounter++;
                if (themeSelectionCounter > 1) {
                    settings.setTheme(i);
                    AppState.appearanceChanged = true;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Runs when the fragment itself is destroyed, not merely when its view is torn down.
     */
    @Override
    public void onDestroy() {
        // The last speech engine is released with the screen.
        if (tts != null) tts.shutdown();
        super.onDestroy();
    }

}
