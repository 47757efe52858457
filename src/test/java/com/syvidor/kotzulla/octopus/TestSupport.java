package com.syvidor.kotzulla.octopus;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.syvidor.kotzulla.octopus.kot_Classes.AppState;
import com.syvidor.kotzulla.octopus.kot_Classes.database.DatabaseManager;
import com.syvidor.kotzulla.octopus.kot_Classes.settings.AccountSettings;
import com.syvidor.kotzulla.octopus.kot_Services.kot_Intent_FullUpdateCycle;
import com.syvidor.kotzulla.octopus.kot_Services.kot_Service_BackgroundUpdate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import server.OctopusServer;

/** What the tests share. */
final class TestSupport {

    /**
     * DatabaseManager keeps its first helper in a static, while every test has a new app and
     * database: forget it so the next DatabaseManager.init takes this test's.
     */
    static void resetDatabase() throws Exception {
        Field instance = DatabaseManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** The server stand-in with its data file, on a free loopback port, keeping its state in stateFile. */
    static OctopusServer startServer(Path stateFile) throws Exception {
        OctopusServer server = new OctopusServer(Paths.get("stubs/server/data.json").toAbsolutePath(),
                stateFile != null ? stateFile : Files.createTempDirectory("octopus-server").resolve("state.json"));
        server.start(Integer.getInteger("octopus.port", 0));
        return server;
    }

    /** Credentials and server address as the registration stores them. */
    static void signIn(Context context, OctopusServer server, String user, String password) {
        AppState.urlPrefix = AppState.username = AppState.userPassword = "";
        new AccountSettings(context, "{\"server\":\"http://127.0.0.1:" + server.port() + "/\",\"username\":\"" + user
                + "\",\"userpassword\":\"" + password + "\"}");
    }

    /** Idles the main looper until done holds (10 s at most), replies from loopback arriving meanwhile. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Runs the background update until it stops, then the update cycle it started (null if none). */
    static Intent sync() throws Exception {
        ServiceController<kot_Service_BackgroundUpdate> service =
                Robolectric.buildService(kot_Service_BackgroundUpdate.class).create().startCommand(0, 1);
        waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
        Intent cycle = null;
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (next.getComponent().getClassName().equals(kot_Intent_FullUpdateCycle.class.getName())) cycle = next;
        }
        if (cycle != null)
            Robolectric.buildIntentService(kot_Intent_FullUpdateCycle.class, cycle).create().handleIntent();
        return cycle;
    }
}
