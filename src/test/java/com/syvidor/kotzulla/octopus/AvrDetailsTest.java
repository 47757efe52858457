package com.syvidor.kotzulla.octopus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.syvidor.kotzulla.octopus.kot_Activities.Activity_AVR_Details;
import com.syvidor.kotzulla.octopus.kot_Activities.Activity_AVR_MediumClose;
import com.syvidor.kotzulla.octopus.kot_Activities.Activity_PI_browser;
import com.syvidor.kotzulla.octopus.kot_Classes.database.OctopusDatabase;
import com.syvidor.kotzulla.octopus.kot_Classes.database.OctopusWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import server.OctopusServer;

/** A synced ticket's screen: its card, records and device history, medium close and checklist. */
@RunWith(RobolectricTestRunner.class)
public class AvrDetailsTest {
    private static final String AVR = "50001_1";
    private Context context;
    private OctopusServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetDatabase();
        context = RuntimeEnvironment.getApplication();
        server = TestSupport.startServer(null);
        TestSupport.signIn(context, server, "ivanov", "octopus");
        TestSupport.sync();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Activity_AVR_Details open(String avrId) {
        return Robolectric.buildActivity(Activity_AVR_Details.class,
                new Intent(context, Activity_AVR_Details.class).putExtra("avr_id", avrId)).setup().get();
    }

    private static String text(Activity_AVR_Details details, int id) {
        return ((TextView) details.findViewById(id)).getText().toString();
    }

    private String value(String sql, String... args) {
        try (Cursor c = new OctopusDatabase(context).getReadableDatabase().rawQuery(sql, args)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private static int rows(Activity_AVR_Details details, int list) {
        RecyclerView rv = details.findViewById(list);
        return rv.getAdapter().getItemCount();
    }

    @Test
    public void syncedTicketShowsItsNumberClientAndAddress() {
        Activity_AVR_Details details = open(AVR);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("50001", text(details, R.id.tvDetails_AVR_No));
        assertEquals("ООО Ромашка", text(details, R.id.tvDetails_Client_Name));
        assertEquals("Москва, ул. Тверская, 7", text(details, R.id.tvDetails_Dev_Addr));
    }

    @Test
    public void unknownTicketClosesTheScreen() {
        assertTrue(open("99999_1").isFinishing());
    }

    @Test
    public void recordsAndDeviceHistoryAreFetchedFromTheServer() throws Exception {
        new OctopusWriter(context).clearTable("avr_recs");
        Activity_AVR_Details details = open(AVR);
        BottomNavigationView pages = details.findViewById(R.id.navigation1);
        pages.setSelectedItemId(R.id.navigation_recs);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, rows(details, R.id.recview_act_additional));
        details.findViewById(R.id.bt_tab_details_spareincome_add).performClick();
        TestSupport.waitFor(() -> rows(details, R.id.recview_act_additional) == 1);

        // nothing stored for the serial: the history page asks the server by itself
        pages.setSelectedItemId(R.id.navigation_history);
        shadowOf(Looper.getMainLooper()).idle();
        TestSupport.waitFor(() -> rows(details, R.id.history_recycler) == 1);
        assertEquals("Загружено с сервера", text(details, R.id.history_status));
    }

    @Test
    public void recordsRefreshedTwiceAreKeptOnce() throws Exception {
        Activity_AVR_Details details = open(AVR);
        ((BottomNavigationView) details.findViewById(R.id.navigation1)).setSelectedItemId(R.id.navigation_recs);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 2; i++) {
            String before = value("SELECT max(gettime) FROM avr_recs");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16)); // past the refresh button's cooldown
            details.findViewById(R.id.bt_tab_details_spareincome_add).performClick();
            TestSupport.waitFor(() -> !before.equals(value("SELECT max(gettime) FROM avr_recs")));
        }
        assertEquals("1", value("SELECT count(*) FROM avr_recs"));
    }

    @Test
    public void mediumCloseSentToTheServerMarksTheTicket() throws Exception {
        long dayAgo = System.currentTimeMillis() - 86400000L;
        ContentValues times = new ContentValues();
        times.put("Date_Time_TripTo", dayAgo);
        times.put("Date_Time_Arrive", dayAgo + 1000);
        times.put("Date_Time_Start", dayAgo + 2000);
        times.put("Compelete_code", "PART");
        new OctopusWriter(context).updateRows("avr_done", "avr_id", AVR, times);
        Activity_AVR_MediumClose screen = Robolectric.buildActivity(Activity_AVR_MediumClose.class,
                new Intent(context, Activity_AVR_MediumClose.class).putExtra("avr_id", AVR)).setup().get();

        // the finish time is picked: date, then time
        screen.findViewById(R.id.addFinish).performClick();
        for (int i = 0; i < 2; i++) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        ((EditText) screen.findViewById(R.id.workdesc)).setText("Нужна запчасть, приеду завтра");
        screen.findViewById(R.id.button8).performClick();

        TestSupport.waitFor(() -> "1".equals(value("SELECT medium FROM avr_active WHERE avr_id=?", AVR)));
    }

    @Test
    public void checklistScreenshotIsQueuedForUploadAndTheChecklistMarkedDone() {
        Activity_PI_browser checklist = Robolectric.buildActivity(Activity_PI_browser.class,
                new Intent(context, Activity_PI_browser.class).putExtra("avr_id", AVR)).setup().get();
        checklist.findViewById(R.id.pi_screenshot).performClick();

        assertEquals("0", value("SELECT sended FROM avr_files WHERE avr_id=? AND original_filename=?", AVR, "PI_SCR_" + AVR + ".jpg"));
        assertEquals("2", value("SELECT pi FROM avr_done WHERE avr_id=?", AVR));
        assertTrue(checklist.isFinishing());
    }
}
