package com.syvidor.kotzulla.octopus;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.syvidor.kotzulla.octopus.kot_Activities.Activity_AVR_Details;
import com.syvidor.kotzulla.octopus.kot_Activities.Activity_Main;
import com.syvidor.kotzulla.octopus.kot_Classes.settings.AppSettings2;
import com.syvidor.kotzulla.octopus.kot_Services.kot_Intent_FullUpdateCycle;
import com.syvidor.kotzulla.octopus.kot_Services.kot_Service_BackgroundUpdate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import app.auth.EncryptedPrefs;
import server.OctopusServer;

/**
 * The start command (README): the server stand-in on 127.0.0.1, then the launcher under Robolectric
 * with a registered user; the first sync runs, and each screen opened is saved under target/screens.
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
        OctopusServer server = new OctopusServer(Paths.get("stubs/server/data.json").toAbsolutePath(),
                Files.createTempDirectory("octopus-server").resolve("state.json"));
        server.start(Integer.getInteger("octopus.port", 0));
        try {
            new AppSettings2(context, "{\"server\":\"http://127.0.0.1:" + server.port() + "/\",\"username\":\""
                    + System.getProperty("octopus.user", "ivanov") + "\",\"userpassword\":\""
                    + System.getProperty("octopus.password", "octopus") + "\"}");
            // a PIN set and just entered, so the lock does not cover the screens
            new EncryptedPrefs(context).put("pc", "24680");
            context.getSharedPreferences("kotat", Context.MODE_PRIVATE).edit().putLong("lc", System.currentTimeMillis()).commit();

            Activity_Main main = Robolectric.buildActivity(Activity_Main.class).setup().get();
            runStartedServices();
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

    /** Runs the background update the app started until it stops, then the update cycle it hands on to. */
    private void runStartedServices() throws Exception {
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            String name = next.getComponent().getClassName();
            if (name.equals(kot_Service_BackgroundUpdate.class.getName())) {
                ServiceController<kot_Service_BackgroundUpdate> service =
                        Robolectric.buildService(kot_Service_BackgroundUpdate.class, next).create().startCommand(0, 1);
                for (int i = 0; i < 500 && !shadowOf(service.get()).isStoppedBySelf(); i++) {
                    Thread.sleep(20);
                    shadowOf(Looper.getMainLooper()).idle();
                }
            } else if (name.equals(kot_Intent_FullUpdateCycle.class.getName())) {
                Robolectric.buildIntentService(kot_Intent_FullUpdateCycle.class, next).create().handleIntent();
            }
            shadowOf(Looper.getMainLooper()).idle();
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
