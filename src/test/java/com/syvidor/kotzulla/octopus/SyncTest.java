package com.syvidor.kotzulla.octopus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.syvidor.kotzulla.octopus.kot_Classes.AppState;
import com.syvidor.kotzulla.octopus.kot_Classes.database.OctopusDatabase;
import com.syvidor.kotzulla.octopus.kot_Classes.database.OctopusWriter;
import com.syvidor.kotzulla.octopus.kot_Classes.server.ServerResponse;
import com.syvidor.kotzulla.octopus.kot_Classes.server.ServerUpdateParser;
import com.syvidor.kotzulla.octopus.kot_Schedulers.WorkScheduler;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import app.auth.TextCodec;
import server.OctopusServer;

/** The background update against the server stand-in (stubs/server) on a free loopback port. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    private Context context;
    private OctopusServer server;
    private Path stateFile;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetDatabase();
        context = RuntimeEnvironment.getApplication();
        stateFile = Files.createTempDirectory("octopus-server").resolve("state.json");
        server = TestSupport.startServer(stateFile);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private List<String> column(String sql) {
        List<String> out = new ArrayList<>();
        SQLiteDatabase db = new OctopusDatabase(context).getReadableDatabase();
        try (Cursor c = db.rawQuery(sql, null)) {
            while (c.moveToNext()) out.add(c.getString(0));
        }
        return out;
    }

    @Test
    public void backgroundUpdateBringsTheStandInsTickets() throws Exception {
        TestSupport.signIn(context, server, "ivanov", "octopus");
        TestSupport.sync();
        // the data file's tickets of ivanov, not petrov's; the books come with them
        assertEquals("[50001_1, 50002_1, 50003_1]", column("SELECT avr_id FROM avr_active ORDER BY avr_id").toString());
        assertEquals("[ООО Ромашка]", column("SELECT Client_Name FROM avr_active WHERE avr_id='50001_1'").toString());
        assertEquals("[Диагностика]", column("SELECT text FROM jobtypecodes WHERE code='J01'").toString());
        assertEquals("[Ремень подачи купюр]", column("SELECT Spare_Part_Name FROM CEstock WHERE Spare_Part_No='P-1001'").toString());
    }

    @Test
    public void doneReportIsKeptByTheStandInAndTheTicketLeaves() throws Exception {
        TestSupport.signIn(context, server, "ivanov", "octopus");
        TestSupport.sync();
        ContentValues done = new ContentValues();
        done.put("Date_Time_Finish", 1767270000000L);
        done.put("completed", 1);
        done.put("Work_Desc", "Заменён термопринтер");
        new OctopusWriter(context).updateRows("avr_done", "avr_id", "50002_1", done);

        TestSupport.sync();

        JSONObject ticket = new JSONObject(new String(Files.readAllBytes(stateFile), StandardCharsets.UTF_8))
                .getJSONObject("tickets").getJSONObject("50002_1");
        assertEquals("done", ticket.getString("status"));
        assertEquals("Заменён термопринтер", ticket.getJSONObject("report").getJSONObject("record").getString("Work_Desc"));
        // the server's "completed" answer marks the ticket removed in the app
        assertEquals("[1]", column("SELECT removed FROM avr_active WHERE avr_id='50002_1'").toString());
    }

    @Test
    public void schedulerEnqueuesThePeriodicUpdate() throws Exception {
        try {
            WorkManager.getInstance(context);
        } catch (IllegalStateException notYet) {
            WorkManager.initialize(context, new Configuration.Builder().build());
        }
        new WorkScheduler(context).schedulePeriodicTasks(true);
        WorkInfo update = WorkManager.getInstance(context).getWorkInfosForUniqueWork("fullupdate").get().get(0);
        assertEquals(WorkInfo.State.ENQUEUED, update.getState());
        assertTrue(update.getTags().contains(WorkScheduler.UpdateWorker.class.getName()));
    }

    @Test
    public void backgroundUpdateWithoutCredentialsStopsAtOnce() throws Exception {
        AppState.urlPrefix = AppState.username = AppState.userPassword = "";
        assertNull(TestSupport.sync());
    }

    @Test
    public void wrongPasswordIsRefusedAndNothingIsApplied() throws Exception {
        TestSupport.signIn(context, server, "ivanov", "wrong");
        assertNull(TestSupport.sync());
        assertTrue(column("SELECT avr_id FROM avr_active").isEmpty());
    }

    @Test
    public void updateWithABadHashIsRefused() throws Exception {
        TextCodec codec = new TextCodec();
        String data = codec.compress("{\"avr\":[{\"avr_id\":\"1_1\",\"AVR_No\":\"1\"}]}");
        ServerUpdateParser parser = new ServerUpdateParser(
                "{\"result\":\"1\",\"data\":\"" + data + "\",\"hash\":\"" + codec.hash(data + "x", "MD5") + "\"}", context);
        assertFalse(parser.isValid());
        assertTrue(column("SELECT avr_id FROM avr_active").isEmpty());
    }

    @Test
    public void resultCodesOfTheProtocol() {
        ServerResponse response = new ServerResponse(context);
        assertFalse(response.parseResponse("{\"result\":\"3\",\"code\":\"205\",\"data\":\"Message HASH error\"}"));
        assertEquals("Message HASH error", response.message);
        assertTrue(response.parseResponse("{\"result\":\"2\",\"data\":\"Обновите приложение\"}"));
        assertEquals("Обновите приложение", response.message);
        assertFalse(response.parseResponse("{\"data\":\"x\"}"));
        assertEquals("Ошибка связи (Wrong Message)", response.message);
        assertTrue(response.parseResponse("{\"result\":\"5\",\"data\":\"payload\"}"));
        assertEquals("payload", response.data);
    }
}
