/*
 * Shows a local image file, whose path comes in the "filepath" extra, in a zoomable PhotoView.
 * While the screen is up, the shared AppState.photoviewOpen flag is set to true. If the file
 * exists, a telemetry event carrying the path is sent and the image is loaded from a file URI.
 * Pausing or stopping outside a configuration change clears the flag and finishes the screen.
 */
package com.syvidor.kotzulla.octopus.kot_Activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.github.chrisbanes.photoview.PhotoView;
import com.syvidor.kotzulla.octopus.R;
import com.syvidor.kotzulla.octopus.kot_Classes.AppState;
import com.syvidor.kotzulla.octopus.kot_Classes.monitor.Telemetry;
import com.syvidor.kotzulla.octopus.kot_Classes.ui.TextScaler;

import java.io.File;

public class Activity_Support_Photoview extends AppCompatActivity {

    Context appContext;
    Intent intent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();
        new TextScaler().applyThemeToActivity(this);
        intent = getIntent();
        AppState.photoviewOpen = true;
        setContentView(R.layout.activity_support_photoview);
        try {

            // If the extra is missing, new File(null) throws a NullPointerException, and the catch
            // below closes the screen. A path that does not exist leaves the screen open with an
            // empty view.
            if (new File(intent.getStringExtra("filepath")).exists()) {



                PhotoView photoView = findViewById(R.id.imageView23);


                File file = new File(intent.getStringExtra("filepath"));


                new Telemetry(appContext, 18, intent.getStringExtra("filepath"), null, true);


                photoView.setImageURI(Uri.fromFile(file));

            }
        } catch (Exception e) {


            finish();


        }


    }


    @Override
    public void onPause() {
        super.onPause();
        // A rotation keeps both the flag and the activity, so the image view survives the
        // recreation.
        if (!this.isChangingConfigurations()) {
            AppState.photoviewOpen = false;
            finish();
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        if (!this.isChangingConfigurations()) {
            AppState.photoviewOpen = false;
            finish();
        }
    }


}
