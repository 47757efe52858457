package com.syvidor.kotzulla.octopus.kot_Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.syvidor.kotzulla.octopus.R;
import com.syvidor.kotzulla.octopus.kot_Classes.AppState;
import com.syvidor.kotzulla.octopus.kot_Classes.settings.AccountSettings;
import com.syvidor.kotzulla.octopus.kot_Classes.ui.TextScaler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extra "page": 2 shows the warning in extra "message"; any other page takes the server, user name
 * and password and then starts the main screen.
 */
public class Activity_Support_Registration extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new TextScaler().applyThemeToActivity(this);
        setContentView(R.layout.activity_support_registration);

        TextView title = findViewById(R.id.reg_title);
        if (getIntent().getIntExtra("page", 1) == 2) {
            title.setText(R.string.start_warning);
            findViewById(R.id.reg_page).setVisibility(View.GONE);
            findViewById(R.id.warning_page).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.reg_message)).setText(getIntent().getStringExtra("message"));
            findViewById(R.id.reg_close).setOnClickListener(v -> finish());
            return;
        }

        title.setText(R.string.start_registration);
        final EditText server = findViewById(R.id.reg_server);
        final EditText username = findViewById(R.id.reg_username);
        final EditText password = findViewById(R.id.reg_password);
        server.setText(AppState.urlPrefix);
        findViewById(R.id.reg_save).setOnClickListener(v -> {
            String serverText = server.getText().toString().trim(), userText = username.getText().toString().trim(), passwordText = password.getText().toString();
            if (serverText.isEmpty() || userText.isEmpty() || passwordText.isEmpty()) {
                Toast.makeText(this, R.string.start_fill_all, Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                new AccountSettings(getApplicationContext(), new JSONObject().put("server", serverText).put("username", userText).put("userpassword", passwordText).toString());
            } catch (JSONException ignored) {
            }
            startActivity(new Intent(this, Activity_Main.class));
            finish();
        });
    }
}
