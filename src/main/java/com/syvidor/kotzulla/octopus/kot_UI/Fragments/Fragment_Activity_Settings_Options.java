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
 * Settings screen fragment. onCreateView only binds the views. onViewCreated loads the stored
 * values into them and then attaches the listeners, so loading the initial state does not write
 * anything back.
 */
public class Fragment_Activity_Settings_Options extends Fragment {

    CheckBox automapCb;
    SeekBar seekBar, seekBar2, seekBar3, seekBar6, seekBar5, seekBar4;
    View group2;
    CheckBox checkBox, checkBox2, checkBox3, checkBox4, checkBox5, textScaling, textScaling2, savetogalleryCb, showUpdateDetails, showFileUploadNotify;
    TextView t1, t2, t3, t4, t5, t6, t7, t8, t9, t10, t11, t12, t14, t15;
    Spinner recyclersColumnsSpinner, spinner3;

    /**
     * These count onItemSelected calls for each spinner, so the first call (the initial selection
     * when the spinner is shown) can be told apart from a real user choice.
     */
    int columnsSelectionCounter = 0;
    int themeSelectionCounter = 0;

    private Context context;

    TextToSpeech tts;

    int seekBarCounter = 1;
    /**
     * These are the text sizes read from the layout, divided by TextScaler.scaleBase. The slider
     * offsets are added to them to preview each scaled size.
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
        // Kept in a field because onViewCreated and every listener use this context to build
        // AppSettings, adapters, toasts and the TextToSpeech engine.
        context = getContext();

        View d = inflater.inflate(R.layout.fragment_activity_settings_options, container, false);
        automapCb = (CheckBox) d.findViewById(R.id.automap_cb);
        seekBar4 = (SeekBar) d.findViewById(R.id.seekBar4);
        seekBar = (SeekBar) d.findViewById(R.id.seekBar);
        seekBar2 = (SeekBar) d.findViewById(R.id.seekBar2);
        seekBar3 = (SeekBar) d.findViewById(R.id.seekBar3);
        seekBar6 = (SeekBar) d.findViewById(R.id.seekBar6);
        seekBar5 = (SeekBar) d.findViewById(R.id.seekBar5);
        group2 = d.findViewById(R.id.group2);
        checkBox = (CheckBox) d.findViewById(R.id.checkBox);
        checkBox2 = (CheckBox) d.findViewById(R.id.checkBox2);
        checkBox3 = (CheckBox) d.findViewById(R.id.checkBox3);
        checkBox4 = (CheckBox) d.findViewById(R.id.checkBox4);
        checkBox5 = (CheckBox) d.findViewById(R.id.checkBox5);
        textScaling = (CheckBox) d.findViewById(R.id.textScaling);
        textScaling2 = (CheckBox) d.findViewById(R.id.textScaling2);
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
        spinner3 = (Spinner) d.findViewById(R.id.spinner3);

        t14.setText("Активирует функции, которые не оттестированы на 100% и могут провоцировать сбои в работе. Если эта функция включена, вы сможете сообщить о сбоях в личном кабинете.");

        return d;
    }

    /**
     * Turns a raw slider position into a signed scale offset. The slider starts at -15, so
     * progress 0 gives -15, 15 gives 0 and 20 gives 5.
     */
    private int fromProgress(int progress) {
        return progress - 15;
    }

    /**
     * Finds an item by its text, ignoring case. If nothing matches, it returns 0, so a stored
     * value missing from the list selects the first item.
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
        // All listeners below capture this one AppSettings instance and write through it.
        final AppSettings settings = new AppSettings(context);

        // The explanatory text under the QA checkbox is visible only while that mode is on. The
        // click listener keeps the same rule.
        if (settings.qaTester == 1) {
            checkBox2.setChecked(true);
            t14.setVisibility(View.VISIBLE);
        } else {
            checkBox2.setChecked(false);
            t14.setVisibility(View.GONE);
        }

        if (settings.aae) checkBox5.setChecked(true);
        else checkBox5.setChecked(false);

        checkBox5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settings.setAae(checkBox5.isChecked());
            }
        });

        if (settings.keepAvrDetailScreenOn == 1) checkBox3.setChecked(true);
        if (settings.isAutoMapEnabled()) automapCb.setChecked(true);
        if (settings.saveImageToGallery) savetogalleryCb.setChecked(true);
        if (settings.showUpdateDetails) showUpdateDetails.setChecked(true);
        if (settings.showFileUploadNotify == 1) showFileUploadNotify.setChecked(true);
        if (settings.webBrowserSwipe == 1) checkBox.setChecked(true);

        // The per-area sliders in group2 are shown only while text scaling is enabled.
        if (TextScaler.useTextScaler == 1){textScaling.setChecked(true); group2.setVisibility(View.VISIBLE);} else {textScaling.setChecked(false); group2.setVisibility(View.GONE);}

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item,
                context.getResources().getStringArray(R.array.spinnerRecyclersColumns));
        adapter.setDropDownViewResource(R.layout.custom_spinner);
        recyclersColumnsSpinner.setAdapter(adapter);
        // The stored column count is matched against the spinner's text items, so each entry in
        // spinnerRecyclersColumns must be the plain number as a string.
        recyclersColumnsSpinner.setSelection(indexOfItem(recyclersColumnsSpinner, String.valueOf(settings.recyclersColumns)));
        recyclersColumnsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The first call comes from the initial selection. It is counted but not saved, so
                // opening the screen never rewrites the column setting.
                columnsSelectionCounter++;
                // parseInt throws on any entry that is not a whole number, so the array must hold
                // integers only.
                if (columnsSelectionCounter > 1) settings.setRecyclersColumns(Integer.parseInt(adapterView.getItemAtPosition(i).toString()));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        checkBox3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settings.setKeepAvrDetailScreenOn(checkBox3.isChecked() ? 1 : 0);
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
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settings.setWebBrowserSwipe(checkBox.isChecked() ? 1 : 0);
            }
        });

        checkBox2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkBox2.isChecked()) {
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
                settings.setAutoMap(automapCb.isChecked() ? "1" : "0");
            }
        });

        if (settings.tts == 1) {
            checkBox4.setChecked(true);
            t15.setVisibility(View.VISIBLE);
        } else {
            checkBox4.setChecked(false);
            t15.setVisibility(View.GONE);
        }

        checkBox4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkBox4.isChecked()) {
                    // A new engine is created on every check, and the one before is shut down. The
                    // setting is stored only from onInit, after the engine reports SUCCESS. Until
                    // then the checkbox state and the stored value can differ.
                    if (tts != null) tts.shutdown();
                    tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {

                        @Override
                        public void onInit(int status) {

                            if (status == TextToSpeech.SUCCESS) {
                                Locale locale = new Locale("ru");
                                int languageStatus = tts.setLanguage(locale);
                                // If the Russian voice data is missing or unsupported, the option
                                // is turned back off. The error stays visible in t15 so the user
                                // sees why.
                                if (languageStatus == TextToSpeech.LANG_MISSING_DATA || languageStatus == TextToSpeech.LANG_NOT_SUPPORTED) {
                                    Toast.makeText(context, context.getString(R.string.TSSError), Toast.LENGTH_LONG).show();
                                    settings.setTts(0); // В случае, если включить непослучилось
                                    t15.setText(context.getString(R.string.TSSError));
                                    t15.setVisibility(View.VISIBLE);
                                    checkBox4.setChecked(false);
                                } else {
                                    settings.setTts(1);
                                    t15.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    });
                } else {
                    settings.setTts(0);
                    t15.setVisibility(View.GONE);
                }
            }
        });

        if (settings.animation == 1) textScaling2.setChecked(true);
        else textScaling2.setChecked(false);

        textScaling2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settings.setAnimation(textScaling2.isChecked() ? 1 : 0);
            }
        });

        textScaling.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (textScaling.isChecked()) {

                    // The static flag must be set before saveTextScalers runs, so the saved state
                    // includes the new on/off value.
                    TextScaler.useTextScaler = 1;
                    TextScaler tsc = new TextScaler(context);
                    tsc.saveTextScalers();
                    group2.setVisibility(View.VISIBLE);
                } else {

                    TextScaler.useTextScaler = 0;
                    TextScaler tsc = new TextScaler(context);
                    tsc.saveTextScalers();
                    group2.setVisibility(View.GONE);
                }
                // This flag is raised whenever a visible appearance setting changes: scaling
                // on/off, the All, Chats, MN and TB sliders, and the theme.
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

        // These run before the change listeners are attached below, so placing the sliders does
        // not fire the handlers that store values.
        seekBar4.setProgress((int) TextScaler.layoutTextScaler + 15);    // При установке положения слайдера прогресс НЕ пересчитываем
        seekBar6.setProgress((int) TextScaler.recyclerTextScaler + 15);  // При установке положения слайдера прогресс НЕ пересчитываем
        seekBar.setProgress((int) TextScaler.menuScaler + 15);      // При установке положения слайдера прогресс НЕ пересчитываем
        seekBar2.setProgress((int) TextScaler.toolbarScaler + 15);     // При установке положения слайдера прогресс НЕ пересчитываем
        seekBar3.setProgress((int) TextScaler.widgetScaler + 15);     // При установке положения слайдера прогресс НЕ пересчитываем
        seekBar5.setProgress((int) TextScaler.avrTextScaler + 15);    // При установке положения слайдера прогресс НЕ пересчитываем

        // The bases must be read before the apply calls below change these sizes. Otherwise the
        // current scale would be counted twice in the preview. getTextSize returns pixels, while
        // the preview sets sp.
        baseAll = t3.getTextSize() / (TextScaler.scaleBase);
        baseChats = t4.getTextSize() / (TextScaler.scaleBase);
        baseMN = t5.getTextSize() / (TextScaler.scaleBase);
        baseTB = t7.getTextSize() / (TextScaler.scaleBase);
        baseLV = t9.getTextSize() / (TextScaler.scaleBase);
        baseAvr = t11.getTextSize() / (TextScaler.scaleBase);

        // Applies the stored scales to the preview texts. t7 is not passed here, so the TB preview
        // starts at its layout size.
        TextScaler.applyTextViewScale(t3, false);
        TextScaler.applyTextViewScale(t4, true);
        TextScaler.applyMenuTextScale(t5);
        t9.setTextSize(TypedValue.COMPLEX_UNIT_SP, TextScaler.getWidgetTextSize());
        TextScaler.applyAvrTextScale(t11);

        // The six slider listeners below follow the same pattern. Each one updates its label,
        // stores the offset in TextScaler and resizes its preview text to base plus offset.
        seekBar4.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (seekBarCounter < 1) seekBarCounter++;
                else {
                    int trueRadius = fromProgress(progress);
                    t1.setText(String.valueOf(trueRadius));
                    TextScaler.layoutTextScaler = trueRadius;
                    // If the slider reads 20 (offset 5) and baseAll is 14, the preview is set to
                    // 19 sp.
                    t3.setTextSize(TypedValue.COMPLEX_UNIT_SP, baseAll + trueRadius);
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
        seekBar6.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (seekBarCounter < 1) seekBarCounter++;
                else {
                    int trueRadius = fromProgress(progress);
                    t2.setText(String.valueOf(trueRadius));
                    TextScaler.recyclerTextScaler = trueRadius;
                    t4.setTextSize(TypedValue.COMPLEX_UNIT_SP, baseChats + trueRadius);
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
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (seekBarCounter < 1) seekBarCounter++;
                else {
                    int trueRadius = fromProgress(progress);
                    t6.setText(String.valueOf(trueRadius));
                    TextScaler.menuScaler = trueRadius;
                    t5.setTextSize(TypedValue.COMPLEX_UNIT_SP, baseMN + trueRadius);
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
        seekBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (seekBarCounter < 1) seekBarCounter++;
                else {
                    int trueRadius = fromProgress(progress);
                    t8.setText(String.valueOf(trueRadius));
                    TextScaler.toolbarScaler = trueRadius;
                    t7.setTextSize(TypedValue.COMPLEX_UNIT_SP, baseTB + trueRadius);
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
        seekBar3.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (seekBarCounter < 1) seekBarCounter++;
                else {
                    int trueRadius = fromProgress(progress);
                    t10.setText(String.valueOf(trueRadius));
                    TextScaler.widgetScaler = trueRadius;
                    t9.setTextSize(TypedValue.COMPLEX_UNIT_SP, baseLV + trueRadius);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        seekBar5.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (seekBarCounter < 1) seekBarCounter++;
                else {
                    int trueRadius = fromProgress(progress);
                    t12.setText(String.valueOf(trueRadius));
                    TextScaler.avrTextScaler = trueRadius;
                    t11.setTextSize(TypedValue.COMPLEX_UNIT_SP, baseAvr + trueRadius);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item,
                context.getResources().getStringArray(R.array.spinnerTheme));
        adapter2.setDropDownViewResource(R.layout.custom_spinner);
        spinner3.setAdapter(adapter2);
        // The stored theme is used directly as a position, so the order of spinnerTheme entries
        // defines which value each theme is stored as.
        spinner3.setSelection(settings.theme);
        spinner3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // As with the columns spinner, the selection made by setSelection above is
                // skipped, and only later picks are saved.
                themeSelectionCounter++;
                if (themeSelectionCounter > 1) {
                    // The position itself is what gets stored, not the item text.
                    settings.setTheme(i);
                    AppState.appearanceChanged = true;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    @Override
    public void onDestroy() {
        // The last speech engine is released with the screen.
        if (tts != null) tts.shutdown();
        super.onDestroy();
    }

}
