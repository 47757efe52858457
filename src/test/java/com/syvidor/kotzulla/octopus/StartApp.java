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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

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
        OctopusServer server = TestSupport.startServer(null);
        try {
            TestSupport.signIn(context, server, System.getProperty("octopus.user", "ivanov"),
                    System.getProperty("octopus.password", "octopus"));
            // a PIN set and just entered, so the lock does not cover the screens
            new EncryptedPrefs(context).put("pc", "24680");
            context.getSharedPreferences("kotat", Context.MODE_PRIVATE).edit().putLong("lc", System.currentTimeMillis()).commit();

            Activity_Main main = Robolectric.buildActivity(Activity_Main.class).setup().get();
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
