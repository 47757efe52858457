/*
 * Scans barcodes from a live camera feed and, in a manual mode, recognizes barcodes or English
 * text from a still picture, showing each result as a red overlay and in a list whose items copy
 * to the clipboard when tapped. onCreate wires the views and camera, then calls startScanning,
 * whose frame processor passes each frame to recognizeImage. Detector successes go through
 * showResults and playBeep. In manual or text mode stopScanning removes the processor, and a
 * finished autofocus or the shot button takes a picture that onPictureTaken sends to the text
 * recognizer or to a barcode detector built with createBarcodeOptions. The fields scanning, mode
 * and the frame size are shared by these callbacks, while onResume opens the camera and onPause
 * closes it and finishes the screen.
 */
package com.syvidor.kotzulla.octopus.kot_Activities;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.AudioManager;
import android.media.MediaActionSound;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.ml.vision.FirebaseVision;
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcode;
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcodeDetector;
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcodeDetectorOptions;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.common.FirebaseVisionImageMetadata;
import com.google.firebase.ml.vision.text.FirebaseVisionText;
import com.syvidor.kotzulla.octopus.R;
import com.syvidor.kotzulla.octopus.kot_Classes.AppState;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.ScannedData;
import com.syvidor.kotzulla.octopus.kot_Classes.monitor.Telemetry;
import com.syvidor.kotzulla.octopus.kot_Classes.settings.AppSettings;
import com.syvidor.kotzulla.octopus.kot_Classes.ui.CustomToast;
import com.syvidor.kotzulla.octopus.kot_Classes.ui.TextScaler;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.controls.Audio;
import com.otaliastudios.cameraview.controls.Flash;
import com.otaliastudios.cameraview.controls.Mode;
import com.otaliastudios.cameraview.controls.Preview;
import com.otaliastudios.cameraview.frame.Frame;
import com.otaliastudios.cameraview.frame.FrameProcessor;
import com.otaliastudios.cameraview.gesture.Gesture;
import com.otaliastudios.cameraview.gesture.GestureAction;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import app.auth.ClipboardCopier;

import java.util.ArrayList;
import java.util.List;

public class Activity_Scanner extends AppCompatActivity {
    /**
     * One detected value together with its bounding box, in the pixel coordinates of the frame or
     * picture it came from.
     */
    public static class ScanResult {
        public String text = "";
        public Rect bounds;

        public ScanResult(String text, Rect bounds) {
            this.text = text;
            this.bounds = bounds;
        }
    }

    Activity activity;
    private Context context;
    AppSettings settings;
    Switch scanSwitch;
    FloatingActionButton shotButton;
    FloatingActionButton flashButton;
    ProgressBar progressBar;
    ImageView resultImage;
    ListView resultList;
    TextView statusText;
    ImageButton clipboardButton;
    ArrayAdapter<String> adapter;
    ToggleButton modeToggle;

    /**
     * Torch state as this screen last set it; the flash button reads this rather than asking the
     * camera.
     */
    boolean flashOn = false;
    boolean processing;


    FirebaseVisionBarcodeDetector detector;
    FirebaseVisionImageMetadata imageMetadata;
    FirebaseVisionImage visionImage;
    CameraView cameraView;

    /**
     * Size of the first live frame, recorded once by the frame processor; showResults draws
     * nothing while either stays 0.
     */
    int frameHeight = 0;
    int frameWidth = 0;
    /**
     * 100000 marks the scale as not yet computed; showResults replaces it on its first run and
     * never again.
     */
    float scaleX = 100000;
    float scaleY = 100000;

    /**
     * True while live frame processing runs; when false, a finished autofocus or the shot button
     * takes a picture instead.
     */
    boolean scanning = true;
    /**
     * Time of the last beep in AppState.getCurrentTimestamp units, set in onCreate so the first
     * live beep also waits out the 2000-unit gap.
     */
    long lastBeepTime = 0;
    // made at the first beep and released in onDestroy
    MediaActionSound sound;

    /**
     * 1 is barcode mode with the mode toggle checked, 2 is text recognition from pictures.
     */
    int mode = 1;

    /**
     * Vertical pixel shift transformRect applies to live-scan boxes; onCreate may replace it for
     * QA testers according to the device maker.
     */
    float rotationOffset = -285;


    /**
     * Limits the picture-path detector to the listed formats; the live path uses the detector with
     * default options from onCreate.
     */
    private FirebaseVisionBarcodeDetectorOptions createBarcodeOptions() {

        FirebaseVisionBarcodeDetectorOptions.Builder optionsBuilder = new FirebaseVisionBarcodeDetectorOptions.Builder();
        // barcode formats to detect
        optionsBuilder.setBarcodeFormats(512, 32, 64, 1, 2, 8, 128, 256);

        return optionsBuilder.build();
    }

    /**
     * Draws a red box and a text line per result on a fresh transparent bitmap sized to
     * resultImage, then replaces the overlay and the list. With drawRect false (picture path)
     * boxes are drawn unchanged; with true (live path) a shifted box is drawn only for QA testers,
     * so other users see only text.
     */
    private void showResults(List<ScanResult> results, boolean drawRect) {

        // Until a live frame has set the frame size, results are neither drawn nor listed.
        if(frameWidth==0 || frameHeight==0)return;
        // Computed once, e.g. a 1280-pixel-wide frame over a 640-pixel view gives 2.0.
        if(scaleX==100000)scaleX = ((float) frameWidth) / resultImage.getWidth();
        if(scaleY==100000)scaleY  =((float) frameHeight)/ resultImage.getHeight();

        // A new bitmap per call means only the latest batch of results stays on screen.
        Bitmap overlay = Bitmap.createBitmap(resultImage.getWidth(), resultImage.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(overlay);
        canvas.drawColor(Color.TRANSPARENT);

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.RED);
        paint.setStrokeWidth(5);
        paint.setAntiAlias(true);

        Paint textPaint = new Paint();
        textPaint.setColor(Color.RED);
        textPaint.setTextSize(32f);
        textPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

        // Text baselines step down 36 pixels: the first result at y=36, the second at 72, the
        // third at 108.
        float textY = 18*2f;


        List<String> textList = new ArrayList<>();
        for (ScanResult result : results) {
            if (!drawRect) {
                canvas.drawRect(result.bounds, paint);
            }
            else if (drawRect && settings.qaTester==1){
                RectF shifted = transformRect(result.bounds);
                canvas.drawRect(shifted, paint);
            }

            textList.add(result.text);
            canvas.drawText(result.text, 10, textY, textPaint);
            textY+=18*2f;
        }

        resultImage.setImageBitmap(overlay);
        // Replaces the list contents with the same values drawn above.
        showTextList(textList);
    }


    /**
     * Only moves the box vertically by rotationOffset; with -285 a box spanning y 500 to 600 ends
     * up at 215 to 315.
     */
    private RectF transformRect(Rect rect)
    {
        RectF result = new RectF(rect);

        Matrix matrix = new Matrix();
        matrix.setTranslate(0,rotationOffset);
        matrix.mapRect(result);


        return result;
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Clears the orientation lock set in onResume before leaving.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        finish();
        return true;
    }

    /**
     * Turns on live mode: checks the switch, shows the spinner and the automatic-mode hint, then
     * registers a processor that feeds frames to the detector.
     */
    private void startScanning() {
        scanSwitch.setChecked(true);
        scanning= true;
        progressBar.setVisibility(View.VISIBLE);
        showModeHint(0);

        cameraView.addFrameProcessor(new FrameProcessor() {
            @Override
            public void process(Frame frame) {
                // Checked per frame so frames arriving after stopScanning sets the flag are
                // ignored.
                if(scanning) {
                    processing = true;

                    // Size is captured only once, from the first frame, and kept for overlay
                    // drawing.
                    if (frameHeight==0) frameHeight = frame.getSize().getHeight();
                    if (frameWidth==0) frameWidth = frame.getSize().getWidth();


                    // Metadata is rebuilt for every frame from that frame's own size and the value
                    // from frame.getFormat().
                    imageMetadata = new FirebaseVisionImageMetadata.Builder()
                            .setRotation(1)
                            .setFormat(frame.getFormat())
                            .setHeight(frame.getSize().getHeight())
                            .setWidth(frame.getSize().getWidth())
                            .build();

                    // The frame data is used as a byte array with the metadata built just above.
                    visionImage = FirebaseVisionImage.fromByteArray((byte[]) frame.getData(), imageMetadata);


                    recognizeImage(visionImage);
                }
            }
        });
    }



    /**
     * Turns off live mode and removes every frame processor; callers that need a different hint
     * set it after this call.
     */
    private void stopScanning() {
        scanning = false;
        progressBar.setVisibility(View.INVISIBLE);
        cameraView.clearFrameProcessors();
        scanSwitch.setChecked(false);
        showModeHint(1);
    }


    /**
     * Runs the default detector asynchronously, keeps only barcodes with a non-empty raw value
     * and, if any remain, draws them with the live-path transform and plays a rate-limited beep.
     * Failures are ignored; completion clears processing.
     */
    public void recognizeImage(FirebaseVisionImage image)
    {
        detector.detectInImage(image).addOnSuccessListener(new OnSuccessListener<List<FirebaseVisionBarcode>>() {
            @Override
            public void onSuccess(List<FirebaseVisionBarcode> barcodes) {
                List<ScanResult> result = new ArrayList<>();
                for (FirebaseVisionBarcode barcode : barcodes) {
                    String rawValue = barcode.getRawValue();
                    if (rawValue!=null && !rawValue.equals("")) {
                        result.add(new ScanResult(barcode.getRawValue(), barcode.getBoundingBox()));
                    }
                }

                if (result.size() > 0) {
                    showResults(result, true);
                    playBeep(false);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {

            }
        }).addOnCompleteListener(new OnCompleteListener<List<FirebaseVisionBarcode>>() {

            @Override
            public void onComplete(Task<List<FirebaseVisionBarcode>> task) {
                processing = false;
            }
        });


    }


    /**
     * Called when a list item is tapped. An empty string is ignored; otherwise the value is
     * copied, confirmed with a toast and stored as ScannedData.
     */
    public void copyToClipboard(String result)
    {
        if(result.equals("")) return;
        new ClipboardCopier(context, result, false);
        CustomToast toast = new CustomToast(activity,"Сканер", "Скопировано в буфер обмена:\n" + result);
        toast.showPrimary(true);

        new ScannedData(context, result);

    }


    /**
     * A short beep plays only if more than 2000 units passed since the last one, e.g. last at
     * 10000 and now 11500 is skipped, 12001 plays. longSound bypasses the gap. lastBeepTime moves
     * even when the ringer mode silences the sound. The MediaActionSound is created on first use.
     */
    public void playBeep(boolean longSound) {

        if((AppState.getCurrentTimestamp(context) - lastBeepTime > 2000) || longSound) {
            AudioManager manager = (AudioManager) getSystemService(AUDIO_SERVICE);
            if(manager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                if (sound == null) sound = new MediaActionSound();
                sound.play(MediaActionSound.FOCUS_COMPLETE);
            }
            lastBeepTime = AppState.getCurrentTimestamp(context);
        }
    }

    public void showTextList(List<String> stringList)
    {
        // An empty list keeps the previous items visible.
        if(stringList.size()<=0)return;

        // This is the array adapter, it takes the context of the activity as a
        // first parameter, the type of list view as a second parameter and your
        // array as a third parameter.
         adapter = new ArrayAdapter<>(
                this,
                android.R.layout.simple_list_item_1,
                stringList );

        resultList.setAdapter(adapter);
    }



    /**
     * 0 is the automatic-scan hint, 1 the manual hint, 2 the text-mode hint; any other value
     * clears the text.
     */
    public void showModeHint(int mode)
    {
        String hint = "";
        switch(mode) {
            case 0:
                hint = "Тап по экрану в автоматическом режиме помогает камере сфокусироваться на нужном объекте. В этом режиме распознается базовые БАР коды.";
                break;
            case 1:
                hint = "Тап по экрану в ручном режиме фокусирует камеру и запускает процесс распознавания. В ручном режиме распознается большее количество видов БАР кодов.";
                break;
            case 2: hint = "Режим распознавания текста. Тапните по экрану чтобы начать распознавание текста. К сожалению распознается только английский текст.";break;
        }
        statusText.setText(hint);
    }


    /**
     * Theme goes before setContentView; views are found before their listeners use them; the
     * detector and camera are set up before startScanning, which is called last because it touches
     * the switch, spinner, status text and camera.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this.getApplicationContext();
        activity = this;
        new TextScaler().applyThemeToActivity(this);
        setContentView(R.layout.activity_scanner2);
        AppState.scannerOpen = true;

        settings = new AppSettings(context);

        lastBeepTime = AppState.getCurrentTimestamp(context);


        // The action bar can be absent for this theme; the back arrow is then skipped.
        try {
            ActionBar actionBar = this.getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
        }

        new Telemetry(this,  8, null, null, true);


        // Only QA testers get a device-specific shift, and only they see live-scan boxes.
        if(settings.qaTester==1)
        {
            String manufacturer = Build.MANUFACTURER;
            if(manufacturer.contains("Xiaomi"))
            {
                rotationOffset = -370;
            }
            else if (manufacturer.contains("samsung"))
            {
                rotationOffset = -285;
            }
        }



        statusText = (TextView) findViewById(R.id.textView29);

        progressBar = (ProgressBar) findViewById(R.id.progressBar2);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.getIndeterminateDrawable().setColorFilter(TextScaler.getAccentColor(context), PorterDuff.Mode.MULTIPLY);

        resultImage = (ImageView) findViewById(R.id.watermark);

        resultList = (ListView) findViewById(R.id.listview);
        // Tapping a result copies its text.
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                String result = (String) parent.getItemAtPosition(position);
                copyToClipboard(result);
            }
        });


        shotButton = (FloatingActionButton) findViewById(R.id.shotbtn);
        // Hidden at start because the screen opens in live barcode mode.
        shotButton.setVisibility(View.INVISIBLE);
        shotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pictures are taken only when live scanning is off.
                if(!scanning) cameraView.takePicture();

            }
        });

        flashButton = (FloatingActionButton) findViewById(R.id.flashbutton);
        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // flashOn flips only if setFlash did not throw, so it follows the last successful
                // change.
                if(flashOn)
                {
                    try {
                        cameraView.setFlash(Flash.OFF);
                        flashOn = false;
                    }
                    catch (Exception e)
                    {

                    }
                }
                else
                {
                    try {
                        cameraView.setFlash(Flash.TORCH);
                        flashOn = true;
                    }
                    catch (Exception e)
                    {

                    }
                }
            }
        });

        if(TextScaler.useTextScaler==1)
        {
            TextScaler.applyTextViewScale(statusText,false);
        }


        scanSwitch = (Switch) findViewById(R.id.switch1);
        scanSwitch.setChecked(true);
        // In barcode mode the switch toggles live and manual scanning and shows the shot button in
        // manual. In text mode it is forced back off with a warning, since text is only read from
        // pictures.
        scanSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               if(mode==1) {
                   if (scanSwitch.isChecked()) {
                       startScanning();
                       shotButton.setVisibility(View.INVISIBLE);
                   } else {
                       stopScanning();
                       shotButton.setVisibility(View.VISIBLE);
                   }
               }
               else {
                   scanSwitch.setChecked(false);
                   scanning = false;
                   CustomToast toast = new CustomToast(activity, "ВНИМАНИЕ", "Нельзя распознавать текст в автоматическом режиме");
                   toast.showWarning(true);
               }
            }
        });

        modeToggle = (ToggleButton) findViewById(R.id.toggleButton);
        modeToggle.setChecked(true);
        // Going from mode 1 to 2 stops live scanning, shows the shot button and then sets the text
        // hint, which must come after stopScanning or its manual hint would stay. Going back
        // restarts live scanning, which also rechecks the switch.
        modeToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mode ==1){
                    modeToggle.setChecked(false);
                    mode = 2;
                    shotButton.setVisibility(View.VISIBLE);

                    stopScanning();
                    showModeHint(2);
                }
                else
                {
                    modeToggle.setChecked(true);
                    mode = 1;
                    shotButton.setVisibility(View.INVISIBLE);
                    startScanning();

                }

            }
        });


        clipboardButton = (ImageButton) findViewById(R.id.scanner_clipboard);
        clipboardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears both the result list and the overlay.
                resultList.setAdapter(null);
                resultImage.setImageBitmap(null);
            }
        });


        // Default-option detector, used only by live frames in recognizeImage.
        detector = FirebaseVision.getInstance().getVisionBarcodeDetector();



        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        cameraView = (CameraView) findViewById(R.id.camera);


        // Tap focuses, pinch zooms; in manual modes the tap also leads to a picture through
        // onAutoFocusEnd.
        cameraView.setMode(Mode.PICTURE);
        cameraView.setAudio(Audio.OFF);
        cameraView.setPictureSnapshotMetering(true);
        cameraView.setAutoFocusResetDelay(1000);
        cameraView.setPreview(Preview.GL_SURFACE);
        cameraView.mapGesture(Gesture.TAP, GestureAction.AUTO_FOCUS);
        cameraView.mapGesture(Gesture.PINCH, GestureAction.ZOOM);

        // Fires a picture after any autofocus in manual modes, even when focusing failed, since
        // successful is not checked.
        cameraView.addCameraListener(new CameraListener() {
            @Override
            public void onAutoFocusEnd(boolean successful, PointF point) {
                if(!scanning)cameraView.takePicture();
            }

            @Override
            public void onAutoFocusStart(PointF p) {
            }

        });

        cameraView.addCameraListener(new CameraListener() {
            @Override
            public void onPictureTaken(PictureResult picture) {

                // The picture bytes are decoded into a bitmap before recognition, unlike live
                // frames, which use raw frame data.
                Bitmap bmp = BitmapFactory.decodeByteArray(picture.getData(), 0, picture.getData().length);
                FirebaseVisionImage image = FirebaseVisionImage.fromBitmap(bmp);

                Task task;
                // Mode 2 sends the picture to text recognition. Any other mode runs barcode
                // detection with createBarcodeOptions.
                if (mode==2)
                {

                   // All recognized text goes into the list as one item; no overlay is drawn in
                   // text mode.
                   task = FirebaseVision.getInstance().getOnDeviceTextRecognizer().processImage(image).addOnSuccessListener(new OnSuccessListener<FirebaseVisionText>() {
                        @Override
                        public void onSuccess(FirebaseVisionText texts) {
                            List<String> text = new ArrayList<>();

                            text.add(texts.getText());
                            showTextList(text);
                            playBeep(true);
                        }
                    });

                    task.addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            CustomToast toast = new CustomToast(activity, "Не распознано", "");
                            toast.showWarning(true);
                        }
                    });

                }
                else {

                    // A fresh detector with the restricted formats is used per picture; an empty
                    // result shows a warning, otherwise boxes are drawn unchanged from picture
                    // coordinates.
                    task = FirebaseVision.getInstance().getVisionBarcodeDetector(createBarcodeOptions()).detectInImage(image).addOnSuccessListener(new OnSuccessListener<List<FirebaseVisionBarcode>>() {
                        @Override
                        public void onSuccess(List<FirebaseVisionBarcode> barcodes) {

                            List<ScanResult> result = new ArrayList<>();

                            List<String> textList = new ArrayList<>();

                            for (FirebaseVisionBarcode barcode : barcodes) {
                                result.add(new ScanResult(barcode.getRawValue(), barcode.getBoundingBox()));
                                textList.add(barcode.getRawValue());
                            }

                            if (textList.size() <= 0) {
                                CustomToast toast = new CustomToast(activity, "Не распознано", "");
                                toast.showWarning(true);
                                return;
                            } else {

                                showResults(result, false);
                                playBeep(true);
                            }
                        }
                    });

                    task.addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            CustomToast toast = new CustomToast(activity, "Не распознано", "");
                            toast.showWarning(true);
                        }
                    });



                }


            }
        });
        // Opens in live barcode mode, matching mode 1 and the checked switch.
        startScanning();
    }

    /**
     * Frees the camera and any beep sound, and clears the orientation lock and the scanner-open
     * flag.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        cameraView.destroy();
        if (sound != null) sound.release();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        // scannerOpen is set true in onCreate, so it stays true only while this screen exists.
        AppState.scannerOpen = false;

        finish();

    }


    /**
     * Leaving the screen closes the camera and finishes the activity instead of keeping it paused,
     * so the scanner starts fresh next time.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        cameraView.close();

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        AppState.scannerOpen = false;
        finish();

    }

    @Override
    protected void onResume() {
        super.onResume();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        cameraView.open();
    }
}
