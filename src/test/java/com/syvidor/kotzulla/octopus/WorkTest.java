package com.syvidor.kotzulla.octopus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvidor.kotzulla.octopus.kot_Activities.Activity_AVR_Details;
import com.syvidor.kotzulla.octopus.kot_Activities.Activity_Support_CauseCodesList;
import com.syvidor.kotzulla.octopus.kot_Activities.Activity_Support_PhotoviewAdvanced;
import com.syvidor.kotzulla.octopus.kot_Activities.Activity_Support_Spares;
import com.syvidor.kotzulla.octopus.kot_Activities.Activity_Support_WorkCodesList;
import com.syvidor.kotzulla.octopus.kot_Classes.AppState;
import com.syvidor.kotzulla.octopus.kot_Classes.database.OctopusDatabase;
import com.syvidor.kotzulla.octopus.kot_Classes.database.OctopusWriter;
import com.syvidor.kotzulla.octopus.kot_Classes.helpers.ImageFileHelper;
import com.syvidor.kotzulla.octopus.kot_Classes.location.LocationThrottle;
import com.syvidor.kotzulla.octopus.kot_Services.kot_Intent_FilePhotoHandler;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import server.OctopusServer;

/** The work tab of a ticket: the trip steps, the work report and its pickers, and photos. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WorkTest {
    private static final String AVR = "50001_1";
    private Context context;
    private OctopusServer server;
    private Path stateFile;
    private Activity_AVR_Details details;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetDatabase();
        context = RuntimeEnvironment.getApplication();
        stateFile = Files.createTempDirectory("octopus-server").resolve("state.json");
        server = TestSupport.startServer(stateFile);
        TestSupport.signIn(context, server, "ivanov", "octopus");
        TestSupport.sync();
        AppState.currentLocation = "55.7601,37.6187";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void update(String table, String column, String value, ContentValues values) {
        new OctopusWriter(context).updateRows(table, column, value, values);
    }

    private String value(String sql) {
        SQLiteDatabase db = new OctopusDatabase(context).getReadableDatabase();
        try (Cursor c = db.rawQuery(sql, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** The ticket's screen on its work tab; page 0 is the trip, 1 the report, 2 the photos. */
    private void openWorkPage(int page) {
        details = Robolectric.buildActivity(Activity_AVR_Details.class,
                new Intent(context, Activity_AVR_Details.class).putExtra("avr_id", AVR)).setup().get();
        details.selectPage(1);
        shadowOf(Looper.getMainLooper()).idle();
        int[] items = {R.id.navigation_traffic, R.id.navigation_done, R.id.navigation_passwords};
        ((com.google.android.material.bottomnavigation.BottomNavigationView) details.findViewById(R.id.navigation2)).setSelectedItemId(items[page]);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a step's time with a fresh GPS fix, then its accept button. */
    private void step(int timeView, int acceptButton) {
        new LocationThrottle(context).recordUpdate(AppState.currentLocation);
        details.findViewById(timeView).performClick();
        details.findViewById(acceptButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tripWalkedToFinishRecordsItsFourTimesAndTheServerGetsThem() throws Exception {
        ContentValues report = new ContentValues();
        report.put("Work_Desc", "Заменён ремень подачи #замена_ремня");
        report.put("Compelete_code", "OK");
        update("avr_done", "avr_id", AVR, report);
        new OctopusWriter(context).insertRow("used_jobtypecodes", values("avr_id", AVR, "code", "J02"));
        new OctopusWriter(context).insertRow("used_cause_codes", values("avr_id", AVR, "code", "C11"));
        openWorkPage(0);

        step(R.id.tvDetails_Traffic_OutTime, R.id.ibDetails_Traffic_TripTo_Accept);
        step(R.id.tvDetails_Traffic_Arrival_Time, R.id.ibDetails_Traffic_Arrival_Accept);
        step(R.id.tvDetails_Traffic_Start_Time, R.id.ibDetails_Traffic_Start_Accept);
        step(R.id.tvDetails_Traffic_Finish_Time, R.id.ibDetails_Traffic_Finish_Accept);

        long[] times = new long[4];
        String[] columns = {"Date_Time_TripTo", "Date_Time_Arrive", "Date_Time_Start", "Date_Time_Finish"};
        for (int i = 0; i < 4; i++) {
            times[i] = Long.parseLong(value("SELECT " + columns[i] + " FROM avr_done WHERE avr_id='" + AVR + "'"));
            assertTrue(times[i] > 0 && (i == 0 || times[i] >= times[i - 1]));
        }
        assertEquals("1", value("SELECT completed FROM avr_done WHERE avr_id='" + AVR + "'"));
        assertTrue(details.isFinishing());
        // each step was posted as "trafficv4"; the stand-in keeps the last one
        TestSupport.waitFor(() -> {
            try {
                JSONObject traffic = new JSONObject(new String(Files.readAllBytes(stateFile), StandardCharsets.UTF_8))
                        .getJSONObject("tickets").getJSONObject(AVR).getJSONObject("traffic");
                return traffic.getString("avr_state").equals("4") && traffic.getString("df").equals(String.valueOf(times[3]));
            } catch (Exception e) {
                return false;
            }
        });
    }

    /** The ticket's trip as far as the work start, all three times now. */
    private ContentValues started() {
        long now = AppState.getCurrentTimestamp(context);
        ContentValues started = new ContentValues();
        for (String column : new String[]{"Date_Time_TripTo", "Date_Time_Arrive", "Date_Time_Start"})
            started.put(column, now);
        return started;
    }

    @Test
    public void finishWithoutWorkDescriptionIsRefused() {
        ContentValues started = started();
        started.put("Compelete_code", "OK");
        update("avr_done", "avr_id", AVR, started);
        openWorkPage(0);

        new LocationThrottle(context).recordUpdate(AppState.currentLocation);
        details.findViewById(R.id.tvDetails_Traffic_Finish_Time).performClick();

        assertEquals(View.GONE, details.findViewById(R.id.finish_controls_group).getVisibility());
        assertEquals("0", value("SELECT completed FROM avr_done WHERE avr_id='" + AVR + "'"));
    }

    @Test
    public void reportOfAStartedTicketShowsTheHashtagsOfItsClient() {
        update("avr_done", "avr_id", AVR, started());
        openWorkPage(1);
        assertEquals(View.VISIBLE, details.findViewById(R.id.hashtagsgroup).getVisibility());
    }

    @Test
    public void reportOfACompletedTicketStaysLockedAfterARefresh() {
        ContentValues completed = started();
        completed.put("completed", 1);
        update("avr_done", "avr_id", AVR, completed);
        openWorkPage(1);

        details.onWorkStarted();

        RecyclerView works = details.findViewById(R.id.recview_WorkTypes);
        assertTrue(((app.avr.adapter.WorkTypeAdapter) works.getAdapter()).isReadOnly);
        assertEquals(false, details.findViewById(R.id.delayTime).hasOnClickListeners());
    }

    private static ContentValues values(String... pairs) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) v.put(pairs[i], pairs[i + 1]);
        return v;
    }

    /** Runs the picker the report page started, lets pick act on it, and hands its answer back. */
    private <T extends Activity> void pick(int button, Class<T> picker, java.util.function.Consumer<T> pickAction) {
        details.findViewById(button).performClick();
        Intent request = shadowOf(details).getNextStartedActivityForResult().intent;
        T screen = Robolectric.buildActivity(picker, request).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        pickAction.accept(screen);
        shadowOf(details).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickFirstRow(Activity screen, int list) {
        RecyclerView rv = screen.findViewById(list);
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
    }

    @Test
    public void pickedWorkCodeCauseCodeAndSpareAreSaved() {
        update("avr_done", "avr_id", AVR, values("Date_Time_Start", String.valueOf(AppState.getCurrentTimestamp(context))));
        openWorkPage(1);

        pick(R.id.btDetails_Jobs_UsedWorks, Activity_Support_WorkCodesList.class, s -> clickFirstRow(s, R.id.rvWorkCodesList));
        pick(R.id.btDetails_Jobs_UsedCauses, Activity_Support_CauseCodesList.class, s -> {
            ExpandableListView list = s.findViewById(R.id.lvCauseCodes);
            list.expandGroup(0);
            list.performItemClick(null, 1, 0);
        });
        pick(R.id.btDetails_Jobs_UsedSpares, Activity_Support_Spares.class, s -> clickFirstRow(s, R.id.rvSupportSpareList));

        assertEquals("J01", value("SELECT code FROM used_jobtypecodes WHERE avr_id='" + AVR + "'"));
        assertEquals("C11", value("SELECT code FROM used_cause_codes WHERE avr_id='" + AVR + "'"));
        assertEquals("P-1001", value("SELECT Spare_Part_No FROM used_spares WHERE avr_id='" + AVR + "'"));
        assertEquals("3", value("SELECT Qty_Spare FROM CEstock WHERE Spare_Part_No='P-1001'"));
        assertEquals(1, ((RecyclerView) details.findViewById(R.id.recview_JobSpares)).getAdapter().getItemCount());
    }

    @Test
    public void workCodesDeletedOneAfterTheOtherAreBothRemoved() {
        update("avr_done", "avr_id", AVR, started());
        openWorkPage(1);
        pick(R.id.btDetails_Jobs_UsedWorks, Activity_Support_WorkCodesList.class, s -> clickFirstRow(s, R.id.rvWorkCodesList));
        pick(R.id.btDetails_Jobs_UsedWorks, Activity_Support_WorkCodesList.class, s -> clickFirstRow(s, R.id.rvWorkCodesList));
        RecyclerView list = details.findViewById(R.id.recview_WorkTypes);
        for (int i = 0; i < 2; i++) {
            list.measure(0, 0);
            list.layout(0, 0, 1000, 2000);
            // the second row has moved up without being bound again
            list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.file_delete).performClick();
        }

        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(null, value("SELECT code FROM used_jobtypecodes WHERE avr_id='" + AVR + "'"));
    }

    @Test
    public void cameraPhotoHandedToTheFileHandlerLandsInAvrFiles() throws Exception {
        openWorkPage(2);
        details.findViewById(R.id.bt_tab_details_add_photo).performClick();
        Intent camera = shadowOf(details).getNextStartedActivityForResult().intent;
        // the camera app writes its picture to the file the page named
        try (FileOutputStream out = new FileOutputStream(details.photoPath)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(details).receiveResult(camera, Activity.RESULT_OK, null);
        Intent handler;
        do {
            handler = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!handler.getComponent().getClassName().equals(kot_Intent_FilePhotoHandler.class.getName()));
        Robolectric.buildIntentService(kot_Intent_FilePhotoHandler.class, handler).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(details.photoPath, value("SELECT filepath FROM avr_files WHERE avr_id='" + AVR + "' AND type=0"));
        assertEquals(1, ((RecyclerView) details.findViewById(R.id.recview_act_photo)).getAdapter().getItemCount());
    }

    @Test
    public void photoFileTheCameraLeftEmptyIsLeftAsItIs() throws Exception {
        File photo = File.createTempFile(AVR, ".jpg");
        new ImageFileHelper(context).fixOrientationAndSave(photo.getPath(), true);
        assertEquals(0, photo.length());
    }

    @Test
    public void photoEditorOfAMissingFileTakesATapOnToolsAndAStroke() {
        ActivityController<Activity_Support_PhotoviewAdvanced> editor = Robolectric.buildActivity(Activity_Support_PhotoviewAdvanced.class,
                new Intent(context, Activity_Support_PhotoviewAdvanced.class).putExtra("filepath", context.getFilesDir() + "/gone.jpg")).setup();
        editor.get().findViewById(R.id.imageButton10).performClick();
        View window = editor.get().getWindow().getDecorView();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP})
            window.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, window.getWidth() / 2f, window.getHeight() / 2f, 0));
        editor.pause().stop().destroy();
    }
}
