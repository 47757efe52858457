/*
 * Shows one image file, named by a path in the launch intent, and lets the user filter it on the
 * GPU, draw colored strokes over it, and save, share or delete it. View mode shows the file in a
 * zoomable PhotoView. Edit mode hides that view and shows the GPUImage surface with a drawing
 * overlay, color buttons, filter spinner and stroke slider. The spinner and four sliders all feed
 * applyFilter, which rebuilds the gpuImage filter from the current slider values. Saving merges
 * any drawing into the filtered image, then a SaveTask writes the result over the original file
 * off the main thread. Save and delete report to the caller through the activity result, and the
 * activity finishes itself when paused or stopped unless the configuration is changing or a share
 * is in progress.
 */
package com.syvidor.kotzulla.octopus.kot_Activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.material.snackbar.Snackbar;
import com.syvidor.kotzulla.octopus.R;
import com.syvidor.kotzulla.octopus.kot_Classes.AppState;
import com.syvidor.kotzulla.octopus.kot_Classes.helpers.ImageFileHelper;
import com.syvidor.kotzulla.octopus.kot_Classes.monitor.Telemetry;
import com.syvidor.kotzulla.octopus.kot_Classes.ui.TextScaler;

import java.io.File;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToonFilter;

public class Activity_Support_PhotoviewAdvanced extends AppCompatActivity {

    ProgressBar progressBar;
    Intent launchIntent;
    Intent resultIntent;
    ImageButton shareButton;
    ImageButton saveButton;
    ImageButton deleteButton;
    Spinner filterSpinner;
    ImageButton whiteButton;
    ImageButton cyanButton;
    ImageButton greenButton;
    ImageButton yellowButton;
    ImageButton redButton;
    SeekBar seekBar1;
    SeekBar seekBar2;
    SeekBar seekBar3;
    SeekBar seekBar4;
    SeekBar strokeWidthSeekBar;
    ImageButton showToolsButton;
    ImageButton hideToolsButton;
    ImageButton clearPaintButton;
    TextView labelText1;
    TextView labelText2;
    TextView labelText3;
    TextView labelText4;
    GPUImage gpuImage;
    Paint paint;
    PhotoView photoView;
    GLSurfaceView glSurfaceView;
    /**
     * Stays null unless onCreate finds the file on disk. While it is null, the tools button, share
     * and save all do nothing.
     */
    File imageFile = null;
    Context context;
    /**
     * Set when the share chooser is started and cleared again in onResume. While it is true,
     * onPause and onStop keep the activity alive.
     */
    boolean sharing = false;
    /**
     * Transparent drawing layer, sized to gpuImage's scaled image so it can be merged with the
     * filtered bitmap on save. It is created on the first move event or by clearPaint.
     */
    Bitmap paintBitmap;
    ImageView paintView = null;
    /**
     * True once a stroke has been drawn since the last clearPaint. Save merges the overlay only
     * when it is set, and the clear button is shown only while it is set.
     */
    boolean hasDrawn = false;
    /**
     * -1 in lastX or lastY means no earlier touch point has been recorded yet, so the first move
     * only stores its position. clearPaint does not reset them.
     */
    int lastX = -1;
    int lastY = -1;
    /**
     * Both values are in milliseconds. A move arriving more than touchDelay after lastTouchTime
     * begins a new stroke instead of joining the last point.
     */
    long lastTouchTime = 0;
    long touchDelay = 200;

    /**
     * Gives every color button its own color as tint. The click handlers call this first and then
     * tint the chosen button black to mark it as selected.
     */
    private void resetButtonColors() {
        redButton.setColorFilter(Color.RED);
        yellowButton.setColorFilter(Color.YELLOW);
        greenButton.setColorFilter(Color.GREEN);
        cyanButton.setColorFilter(Color.CYAN);
        whiteButton.setColorFilter(Color.WHITE);
    }

    /**
     * Picks the filter by the spinner item's text, shows the sliders that filter uses, and reads
     * their current progress through scaleProgress. Any unknown text falls to the default branch,
     * which hides the sliders and reloads the file into gpuImage and photoView; this is the only
     * place in the activity where the file is loaded into either view.
     */
    private void applyFilter() {
        String value = filterSpinner.getSelectedItem().toString();
        switch (value) {
            case "Brightness":
                configureSliders(1, new String[]{"Brightness"});
                // Progress 1000 gives 1.0 - 1.0 = 0, and progress 500 gives -0.5.
                float brightness = scaleProgress(seekBar1.getProgress()) - 1.0f;
                gpuImage.setFilter(new GPUImageBrightnessFilter(brightness));
                return;
            case "Contrast":
                configureSliders(1, new String[]{"Contrast"});
                // Progress 500 gives 0.5 * 2 = 1.0, and progress 1000 gives 2.0.
                float contrast = scaleProgress(seekBar1.getProgress()) * 2.0f;
                gpuImage.setFilter(new GPUImageContrastFilter(contrast));
                return;
            case "Sharpen":
                configureSliders(1, new String[]{"Sharpness"});
                // The progress is multiplied by 4 before scaling. Progress 1000 gives 4.0 - 4.0 =
                // 0, progress 1500 gives 2.0, and progress 0 gives -4.0.
                float sharpness = scaleProgress(seekBar1.getProgress() * 4) - 4.0f;
                gpuImage.setFilter(new GPUImageSharpenFilter(sharpness));
                return;
            case "Saturation":
                configureSliders(1, new String[]{"Saturation"});
                float saturation = scaleProgress(seekBar1.getProgress());
                gpuImage.setFilter(new GPUImageSaturationFilter(saturation));
                return;
            case "RGB":
                configureSliders(3, new String[]{"Red", "Green", "Blue"});
                // Each channel uses its own slider. Progress 1000 gives 1.0 per channel, and 500
                // gives 0.5.
                float r = scaleProgress(seekBar1.getProgress());
                float g = scaleProgress(seekBar2.getProgress());
                float b = scaleProgress(seekBar3.getProgress());
                gpuImage.setFilter(new GPUImageRGBFilter(r, g, b));
                return;
            case "Color Inversion":
                configureSliders(0, null);
                gpuImage.setFilter(new GPUImageColorInvertFilter());
                return;
            case "Monochrome":
                configureSliders(0, null);
                gpuImage.setFilter(new GPUImageMonochromeFilter());
                return;
            case "Toon":
                configureSliders(2, new String[]{"Threshold", "Quantization"});
                // Threshold comes from the first slider and quantization from the second, both
                // scaled the same way: progress 1000 gives 1.0.
                float threshold = scaleProgress(seekBar1.getProgress());
                float quantization = scaleProgress(seekBar2.getProgress());
                gpuImage.setFilter(new GPUImageToonFilter(threshold, quantization));
                return;
            default:
                configureSliders(0, null);
                if (imageFile != null) {
                    gpuImage.setImage(imageFile);
                    photoView.setImageURI(Uri.fromFile(imageFile));
                }
                return;
        }
    }

    /**
     * Shows the first count sliders and labels and hides the rest. labels must have at least count
     * entries; null is only allowed when count is outside 1 to 4, because those counts take the
     * default branch.
     */
    private void configureSliders(int count, String[] labels) {
        switch (count) {
            case 1:
                seekBar1.setVisibility(View.VISIBLE);
                seekBar2.setVisibility(View.GONE);
                seekBar3.setVisibility(View.GONE);
                seekBar4.setVisibility(View.GONE);
                labelText1.setText(labels[0]);
                labelText1.setVisibility(View.VISIBLE);
                labelText2.setVisibility(View.GONE);
                labelText3.setVisibility(View.GONE);
                break;
            case 2:
                seekBar1.setVisibility(View.VISIBLE);
                seekBar2.setVisibility(View.VISIBLE);
                seekBar3.setVisibility(View.GONE);
                seekBar4.setVisibility(View.GONE);
                labelText1.setText(labels[0]);
                labelText2.setText(labels[1]);
                labelText1.setVisibility(View.VISIBLE);
                labelText2.setVisibility(View.VISIBLE);
                labelText3.setVisibility(View.GONE);
                break;
            case 3:
                seekBar1.setVisibility(View.VISIBLE);
                seekBar2.setVisibility(View.VISIBLE);
                seekBar3.setVisibility(View.VISIBLE);
                seekBar4.setVisibility(View.GONE);
                labelText1.setText(labels[0]);
                labelText2.setText(labels[1]);
                labelText3.setText(labels[2]);
                labelText1.setVisibility(View.VISIBLE);
                labelText2.setVisibility(View.VISIBLE);
                labelText3.setVisibility(View.VISIBLE);
                break;
            // Returns early so labelText4 stays visible. Every other branch breaks out to the line
            // below, which hides it.
            case 4:
                seekBar1.setVisibility(View.VISIBLE);
                seekBar2.setVisibility(View.VISIBLE);
                seekBar3.setVisibility(View.VISIBLE);
                seekBar4.setVisibility(View.VISIBLE);
                labelText1.setText(labels[0]);
                labelText2.setText(labels[1]);
                labelText3.setText(labels[2]);
                labelText4.setText(labels[3]);
                labelText1.setVisibility(View.VISIBLE);
                labelText2.setVisibility(View.VISIBLE);
                labelText3.setVisibility(View.VISIBLE);
                labelText4.setVisibility(View.VISIBLE);
                return;
            default:
                seekBar1.setVisibility(View.GONE);
                seekBar2.setVisibility(View.GONE);
                seekBar3.setVisibility(View.GONE);
                seekBar4.setVisibility(View.GONE);
                labelText1.setVisibility(View.GONE);
                labelText2.setVisibility(View.GONE);
                labelText3.setVisibility(View.GONE);
                break;
        }
        labelText4.setVisibility(View.GONE);
    }

    /**
     * setProgress calls the seek bar listeners when a value changes, so this can run applyFilter
     * once per changed slider.
     */
    private void setAllProgress(int progress) {
        seekBar1.setProgress(progress);
        seekBar2.setProgress(progress);
        seekBar3.setProgress(progress);
        seekBar4.setProgress(progress);
    }

    /**
     * Edit mode puts the GL surface and the drawing overlay in place of photoView and shows the
     * drawing and saving tools. Any exception from a view call is swallowed, so the change stops
     * partway without an error.
     */
    private void setEditMode(boolean enabled) {
        try {
            if (enabled) {
                redButton.setVisibility(View.VISIBLE);
                yellowButton.setVisibility(View.VISIBLE);
                greenButton.setVisibility(View.VISIBLE);
                cyanButton.setVisibility(View.VISIBLE);
                whiteButton.setVisibility(View.VISIBLE);
                saveButton.setVisibility(View.VISIBLE);
                filterSpinner.setVisibility(View.VISIBLE);
                paintView.setVisibility(View.VISIBLE);
                glSurfaceView.setVisibility(View.VISIBLE);
                photoView.setVisibility(View.INVISIBLE);
                strokeWidthSeekBar.setVisibility(View.VISIBLE);
            } else {
                redButton.setVisibility(View.INVISIBLE);
                yellowButton.setVisibility(View.INVISIBLE);
                greenButton.setVisibility(View.INVISIBLE);
                cyanButton.setVisibility(View.INVISIBLE);
                whiteButton.setVisibility(View.INVISIBLE);
                saveButton.setVisibility(View.INVISIBLE);
                saveButton.setVisibility(View.INVISIBLE);
                filterSpinner.setVisibility(View.INVISIBLE);
                paintView.setVisibility(View.INVISIBLE);
                glSurfaceView.setVisibility(View.INVISIBLE);
                photoView.setVisibility(View.VISIBLE);
                strokeWidthSeekBar.setVisibility(View.INVISIBLE);
                // Hides all filter sliders when leaving edit mode. The filter itself stays set on
                // gpuImage.
                configureSliders(0, null);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Sends the path and id back with RESULT_OK and closes the activity. The delete action passes
     * the launch values through, with -1 as the id when none was given.
     */
    public void finishWithResult(String path, int id) {
        resultIntent = new Intent();
        resultIntent.putExtra("filepath", path);
        resultIntent.putExtra("id", id);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    /**
     * While a save runs, the progress bar takes the save button's place so the save cannot be
     * started twice from the UI.
     */
    public void setProgressVisible(boolean visible) {
        if (visible) {
            progressBar.setVisibility(View.VISIBLE);
            saveButton.setVisibility(View.INVISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
            saveButton.setVisibility(View.VISIBLE);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is the one kept for toasts, the file provider and the helpers,
        // including those used by SaveTask.
        context = getApplicationContext();
        new TextScaler().applyThemeToActivity(this);
        launchIntent = getIntent();
        // Set here and cleared only in onPause or onStop when they finish the activity.
        AppState.photoviewOpen = true;
        setContentView(R.layout.activity_support_photoview2);

        glSurfaceView = (GLSurfaceView) findViewById(R.id.surfaceView);
        try {
            // A missing "filepath" extra makes new File throw, and the catch then finishes the
            // activity. If the path exists only as a name on disk that isn't there, imageFile and
            // gpuImage stay null and the viewer opens with the tools disabled.
            File infile = new File(launchIntent.getStringExtra("filepath"));
            if (infile.exists()) {
                imageFile = new File(launchIntent.getStringExtra("filepath"));
                new Telemetry(context, 17, launchIntent.getStringExtra("filepath"), null, true);

                gpuImage = new GPUImage(this);
                this.gpuImage.setGLSurfaceView(glSurfaceView);
                // CENTER_INSIDE scales the image to fit the surface without cropping; getScaleSize
                // later reports that fitted size for the drawing overlay.
                this.gpuImage.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
            }
        } catch (Exception ignored) {
            finish();
            return;
        }

        // Starts as a red stroke 5 pixels wide; the end of onCreate marks the red button as
        // selected to match.
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.RED);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(5f);

        progressBar = (ProgressBar) findViewById(R.id.progressBar7);
        strokeWidthSeekBar = (SeekBar) findViewById(R.id.seekBar7);

        redButton = (ImageButton) findViewById(R.id.imageButton4);
        yellowButton = (ImageButton) findViewById(R.id.imageButton5);
        greenButton = (ImageButton) findViewById(R.id.imageButton6);
        cyanButton = (ImageButton) findViewById(R.id.imageButton7);
        whiteButton = (ImageButton) findViewById(R.id.imageButton8);
        showToolsButton = (ImageButton) findViewById(R.id.imageButton10);
        hideToolsButton = (ImageButton) findViewById(R.id.imageButton11);

        showToolsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without an image file gpuImage was never made, so there is nothing to edit.
                if (imageFile != null) setEditMode(true);
            }
        });
        hideToolsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEditMode(false);
            }
        });

        photoView = (PhotoView) findViewById(R.id.photo_view);
        strokeWidthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The width is progress plus 2, so progress 0 still draws a 2-pixel line and
                // progress 3 gives the starting width of 5.
                paint.setStrokeWidth(progress + 2);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // All five color handlers follow the same steps: set the stroke color, restore every
        // button's tint, then tint this button black.
        redButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paint.setColor(Color.RED);
                resetButtonColors();
                redButton.setColorFilter(Color.BLACK);
            }
        });
        yellowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paint.setColor(Color.YELLOW);
                resetButtonColors();
                yellowButton.setColorFilter(Color.BLACK);
            }
        });
        greenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paint.setColor(Color.GREEN);
                resetButtonColors();
                greenButton.setColorFilter(Color.BLACK);
            }
        });
        cyanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paint.setColor(Color.CYAN);
                resetButtonColors();
                cyanButton.setColorFilter(Color.BLACK);
            }
        });
        whiteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paint.setColor(Color.WHITE);
                resetButtonColors();
                whiteButton.setColorFilter(Color.BLACK);
            }
        });

        shareButton = findViewById(R.id.share_button);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imageFile != null) {
                    // The file is shared as a content URI from the FileProvider with a read grant,
                    // so the receiving app can open it without file access of its own.
                    Uri photoURI = FileProvider.getUriForFile(
                            context,
                            "com.syvidor.kotzulla.octopus.fileprovider",
                            imageFile);
                    // keeps the activity alive while the chooser is in front
                    sharing = true;
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
                    // The wildcard type lets any app that accepts a stream be offered in the
                    // chooser.
                    shareIntent.setType("*/*");
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(shareIntent, "Выберите получателя"));
                }
            }
        });
        clearPaintButton = findViewById(R.id.clear_paint);
        clearPaintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearPaint();
            }
        });
        paintView = findViewById(R.id.imageView34);
        // Draws straight line segments between successive move events into paintBitmap and shows
        // the bitmap in paintView after each segment.
        paintView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // The overlay view is resized to the bitmap's size, so a touch point in the
                    // view is the same pixel in the bitmap.
                    if (paintBitmap == null) {
                        ViewGroup.LayoutParams params = paintView.getLayoutParams();
                        params.width = gpuImage.getScaleSize()[0];
                        params.height = gpuImage.getScaleSize()[1];
                        paintView.setLayoutParams(params);

                        paintBitmap = Bitmap.createBitmap(gpuImage.getScaleSize()[0], gpuImage.getScaleSize()[1], Bitmap.Config.ARGB_8888);
                    }
                    // On the first stroke after a clear, this shows the clear button and empties
                    // the view so that only the new bitmap is displayed.
                    if (!hasDrawn) {
                        hasDrawn = true;
                        clearPaintButton.setVisibility(View.VISIBLE);
                        paintView.setImageBitmap(null);
                    }
                    if (lastX != -1 && lastY != -1) {
                        Canvas canvas = new Canvas(paintBitmap);
                        canvas.drawColor(Color.TRANSPARENT);
                        // For example, with the last point at (90, 40) fifty milliseconds ago and
                        // a move to (100, 50), the segment runs from (90, 40) to (100, 50). After
                        // 300 milliseconds the segment starts and ends at (100, 50), which is a
                        // dot.
                        long currentTime = System.currentTimeMillis();
                        float startX;
                        float startY;
                        // after a pause longer than touchDelay a new stroke starts at the current point
                        if ((currentTime - lastTouchTime) > touchDelay) {
                            startX = (int) event.getX();
                            startY = (int) event.getY();
                        } else {
                            startX = lastX;
                            startY = lastY;
                        }
                        canvas.drawLine(startX, startY, (int) event.getX(), (int) event.getY(), paint);
                        lastX = (int) event.getX();
                        lastY = (int) event.getY();
                        lastTouchTime = System.currentTimeMillis();
                        paintView.setImageBitmap(paintBitmap);
                    } else {
                        lastX = (int) event.getX();
                        lastY = (int) event.getY();
                    }
                }
                // Consuming every event, ACTION_DOWN included, keeps the following move events
                // coming to this listener.
                return true;
            }
        });
        labelText1 = (TextView) findViewById(R.id.sb1t);
        labelText2 = (TextView) findViewById(R.id.sb2t);
        labelText3 = (TextView) findViewById(R.id.sb3t);
        labelText4 = (TextView) findViewById(R.id.sb4t);

        seekBar1 = (SeekBar) findViewById(R.id.sb1);
        seekBar2 = (SeekBar) findViewById(R.id.sb2);
        seekBar3 = (SeekBar) findViewById(R.id.sb3);
        seekBar4 = (SeekBar) findViewById(R.id.sb4);

        // Each of the four sliders rebuilds the whole filter on every progress change, reading all
        // visible sliders again rather than only the one that moved.
        seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                applyFilter();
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
                applyFilter();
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
                applyFilter();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        seekBar4.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                applyFilter();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        saveButton = findViewById(R.id.save_button);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The save runs only after it is confirmed through the snackbar action; if the
                // snackbar is dismissed, nothing is saved.
                Snackbar snackBar = Snackbar.make(findViewById(R.id.mainlyaout), "Вы точно хотите", Snackbar.LENGTH_LONG);
                snackBar.setBackgroundTint(TextScaler.getPrimaryDarkColor(context));
                snackBar.setAction("СОХРАНИТЬ?", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (imageFile != null) {
                            ImageFileHelper imageHelper = new ImageFileHelper(context);
                            if (hasDrawn) {
                                // Burn the drawing into the filtered image before saving. The filter
                                // is in the merged image now, so it is reset to not apply it twice.
                                Bitmap image = imageHelper.mergeBitmaps(gpuImage.getBitmapWithFilterApplied(), paintBitmap, true);
                                // If the merge fails, the user gets an error toast, the drawing
                                // and filter stay as they were, and no save task starts.
                                if (image == null) {
                                    Toast.makeText(context, "Ошибка сохранения файла", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                clearPaint();
                                gpuImage.setImage(image);
                                gpuImage.setFilter(new GPUImageFilter());
                            }
                            // Without a drawing, the current filter is still applied, because
                            // SaveTask renders gpuImage with its filter.
                            new SaveTask().execute();
                        }
                    }
                });
                snackBar.show();
            }
        });

        deleteButton = findViewById(R.id.delete_button);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion also waits for the snackbar action. The activity only returns the path
                // and id; it does not touch the file itself.
                Snackbar snackBar = Snackbar.make(findViewById(R.id.mainlyaout), "Вы точно хотите", Snackbar.LENGTH_LONG);
                snackBar.setBackgroundTint(TextScaler.getPrimaryDarkColor(context));
                snackBar.setAction("УДАЛИТЬ?", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // the caller deletes the file named in the result
                        finishWithResult(launchIntent.getStringExtra("filepath"), launchIntent.getIntExtra("id", -1));
                    }
                });
                snackBar.show();
            }
        });

        filterSpinner = (Spinner) findViewById(R.id.spinner2);
        filterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reset every slider to 1000, which scaleProgress turns into 1.0, before applying
                // the newly selected filter. The brightness and sharpen formulas give 0 at that
                // value.
                setAllProgress(1000);
                applyFilter();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Start in view mode, with the sliders hidden and red marked as the stroke color.
        configureSliders(0, null);
        resetButtonColors();
        redButton.setColorFilter(Color.BLACK);
        setEditMode(false);
    }

    /**
     * Replaces the drawing with a new blank bitmap of the current scaled size and hides the clear
     * button until the next stroke. It needs gpuImage, so it assumes an image file was loaded.
     */
    public void clearPaint() {
        hasDrawn = false;
        ViewGroup.LayoutParams params = paintView.getLayoutParams();
        params.width = gpuImage.getScaleSize()[0];
        params.height = gpuImage.getScaleSize()[1];
        paintView.setLayoutParams(params);

        paintBitmap = Bitmap.createBitmap(gpuImage.getScaleSize()[0], gpuImage.getScaleSize()[1], Bitmap.Config.ARGB_8888);
        paintView.setImageBitmap(null);
        clearPaintButton.setVisibility(View.GONE);
    }

    /**
     * Maps slider steps to filter units at 0.001 per step: 1000 becomes 1.0 and 250 becomes 0.25.
     */
    public float scaleProgress(int progress) {
        return progress * 0.001f;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!this.isChangingConfigurations() && !sharing) {
            AppState.photoviewOpen = false;
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from the chooser ends the sharing grace period, so the next pause finishes the
        // activity again.
        sharing = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Repeats the onPause check, so a stop that follows a share still keeps the activity alive
        // until onResume clears the flag.
        if (!this.isChangingConfigurations() && !sharing) {
            AppState.photoviewOpen = false;
            finish();
        }
    }

    /**
     * Writes the filtered image over the original file off the main thread. onPreExecute and
     * onPostExecute run on the main thread and switch the progress bar on and off around the
     * write.
     */
    public class SaveTask extends AsyncTask<Void, Void, Void> {
        boolean saved = false;

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                ImageFileHelper imageHelper = new ImageFileHelper(context);
                // The last argument is false. saveBitmap gives "" when the write fails, and an
                // exception leaves saved false too; onPostExecute then reports the error.
                saved = !imageHelper.saveBitmap(gpuImage.getBitmapWithFilterApplied(), imageFile.getPath(), false).equals("");
            } catch (Exception ignored) {
            }
            return null;
        }

        /**
         * Hides the progress bar, then shows an error toast on failure, or on success updates the
         * result and shows the saved image. Any exception in these steps is swallowed.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                setProgressVisible(false);
                if (!saved) {
                    Toast.makeText(context, "Ошибка сохранения файла", Toast.LENGTH_SHORT).show();
                    return;
                }
                resultIntent = new Intent();
                // Sets the result to id -4 without finishing, so the user can keep viewing or
                // editing after the save.
                resultIntent.putExtra("id", -4);
                setResult(RESULT_OK, resultIntent);
                // photoView is rendered again from gpuImage, so view mode shows the filtered and
                // merged result rather than the old file.
                photoView.setImageBitmap(gpuImage.getBitmapWithFilterApplied());
            } catch (Exception ignored) {
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                setProgressVisible(true);
            } catch (Exception ignored) {
            }
        }
    }
}
