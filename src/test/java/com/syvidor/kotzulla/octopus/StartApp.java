package com.syvidor.kotzulla.octopus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.syvidor.kotzulla.octopus.kot_Activities.Activity_AVR_Details;
import com.syvidor.kotzulla.octopus.kot_Activities.Activity_Main;
import com.syvidor.kotzulla.octopus.kot_Activities.Activity_Support_Registration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import server.OctopusServer;

/**
 * The start command (README): the server stand-in on 127.0.0.1, then the launcher under Robolectric
 * as on a fresh install: registration with the stand-in's address and a user, the PIN setup, the
 * first sync; each screen opened is saved under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void start() throws Exception {
        TestSupport.resetDatabase();
        // what the manifest's WorkManagerInitializer does on a device; Robolectric creates no providers
        WorkManager.initialize(context, new Configuration.Builder().build());
        OctopusServer server = TestSupport.startServer(null);
        try {
            // a fresh install: the launcher sends the user to registration
            Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Activity_Main first = Robolectric.buildActivity(Activity_Main.class, launcher).setup().get();
            Activity registration = Robolectric.buildActivity(Activity_Support_Registration.class,
                    shadowOf(first).getNextStartedActivity()).setup().get();
            ((EditText) registration.findViewById(R.id.reg_server)).setText("http://127.0.0.1:" + server.port() + "/");
            ((EditText) registration.findViewById(R.id.reg_username)).setText(System.getProperty("octopus.user", "ivanov"));
            ((EditText) registration.findViewById(R.id.reg_password)).setText(System.getProperty("octopus.password", "octopus"));
            save(registration.getWindow().getDecorView(), "registration");
            registration.findViewById(R.id.reg_save).performClick();

            // the main screen it starts asks for a new PIN, typed twice
            Activity_Main main = Robolectric.buildActivity(Activity_Main.class,
                    shadowOf(registration).getNextStartedActivity()).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            Dialog pinSetup = ShadowDialog.getLatestDialog();
            String pin = System.getProperty("octopus.pin", "24680");
            ((EditText) pinSetup.findViewById(R.id.pin_first_input)).setText(pin);
            ((EditText) pinSetup.findViewById(R.id.pin_second_input)).setText(pin);
            pinSetup.findViewById(R.id.pin_ok).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            // the first sync that Activity_Main started
            TestSupport.sync();
            save(main.getWindow().getDecorView(), "main");

            RecyclerView list = main.findViewById(R.id.rv_ActiveAvrs);
            list.findViewHolderForAdapterPosition(0).itemView.performClick();
            Intent details = shadowOf(main).getNextStartedActivity();
            if (details != null && details.getComponent().getClassName().equals(Activity_AVR_Details.class.getName())) {
                Activity_AVR_Details ticket = Robolectric.buildActivity(Activity_AVR_Details.class, details).setup().get();
                shadowOf(Looper.getMainLooper()).idle();
                save(ticket.getWindow().getDecorView(), "ticket");
            }
        } finally {
            server.stop();
        }
    }

    private static void save(View root, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file.getAbsolutePath());
    }
}
