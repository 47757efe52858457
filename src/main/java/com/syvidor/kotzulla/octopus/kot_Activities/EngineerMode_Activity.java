package com.syvidor.kotzulla.octopus.kot_Activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.syvidor.kotzulla.octopus.R;
import com.syvidor.kotzulla.octopus.kot_Classes.settings.AppSettings;
import com.syvidor.kotzulla.octopus.kot_Classes.settings.AccountSettings;
import com.syvidor.kotzulla.octopus.kot_Classes.settings.VersionStore;
import com.syvidor.kotzulla.octopus.kot_Classes.ui.TextScaler;

import org.json.JSONException;

/**
 * Hidden engineer screen (20 taps in the settings): the settings, data versions and device state
 * as the app reports them to the server.
 */
public class EngineerMode_Activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new TextScaler().applyThemeToActivity(this);
        setContentView(R.layout.activity_engineer_mode);
        setTitle(R.string.start_engineer_mode);
        String text;
        try {
            text = "settings " + new AppSettings(this).toJson().toString(2)
                    + "\n\nversions " + new VersionStore(this).toJson().toString(2)
                    + "\n\ndevice " + new AccountSettings(this).buildInfoJson().toString(2);
        } catch (JSONException | NullPointerException e) {
            text = e.toString();
        }
        ((TextView) findViewById(R.id.engineer_text)).setText(text);
    }
}
