/*
 * Activity that only inflates the support modal layout and has no behaviour of its own.
 */
package com.syvidor.kotzulla.octopus.kot_Activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.syvidor.kotzulla.octopus.R;

public class Activity_Support_Modal extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support_modal);
    }
}
