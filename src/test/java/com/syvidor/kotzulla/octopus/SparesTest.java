package com.syvidor.kotzulla.octopus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.engine.CameraEngine;
import com.otaliastudios.cameraview.engine.offset.Angles;
import com.otaliastudios.cameraview.frame.ByteBufferFrameManager;
import com.otaliastudios.cameraview.frame.FrameProcessor;
import com.otaliastudios.cameraview.size.Size;
import com.syvidor.kotzulla.octopus.kot_Activities.Activity_AVR_Details;
import com.syvidor.kotzulla.octopus.kot_Activities.Activity_Scanner;
import com.syvidor.kotzulla.octopus.kot_Activities.Activity_Support_Spare_Income;
import com.syvidor.kotzulla.octopus.kot_Classes.AppState;
import com.syvidor.kotzulla.octopus.kot_Classes.database.DataSyncWriter;
import com.syvidor.kotzulla.octopus.kot_Classes.database.OctopusDatabase;
import com.syvidor.kotzulla.octopus.kot_Classes.database.OctopusWriter;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.ServiceTicket;
import com.syvidor.kotzulla.octopus.kot_Classes.settings.AppSettings;
import com.syvidor.kotzulla.octopus.kot_UI.Fragments.avr.ClientRequestFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import server.OctopusServer;

/** Spare parts taken in and requested, the checklist, client requests and the scanner (barcodes and text). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SparesTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetDatabase();
        context = RuntimeEnvironment.getApplication();
        AppState.urlPrefix = AppState.username = AppState.userPassword = "";
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The ticket's screen, work on it started (the pages are unlocked), on the given tab. */
    private Activity_AVR_Details open(String avrId, int tab) throws Exception {
        new DataSyncWriter(context).insertActiveAvrs(Collections.singletonList(new ServiceTicket(new JSONObject()
                .put("avr_id", avrId).put("AVR_No", avrId.split("_")[0]).put("Client_Name", "ООО Ромашка"))));
        ContentValues started = new ContentValues();
        started.put("Date_Time_Start", 1767260000000L);
        new OctopusWriter(context).updateRows("avr_done", "avr_id", avrId, started);
        Activity_AVR_Details details = Robolectric.buildActivity(Activity_AVR_Details.class,
                new Intent(context, Activity_AVR_Details.class).putExtra("avr_id", avrId)).setup().get();
        details.selectPage(tab);
        idle();
        return details;
    }

    private List<String> rows(String sql, String... args) {
        List<String> out = new ArrayList<>();
        SQLiteDatabase db = new OctopusDatabase(context).getReadableDatabase();
        try (Cursor c = db.rawQuery(sql, args)) {
            while (c.moveToNext()) {
                StringBuilder row = new StringBuilder();
                for (int i = 0; i < c.getColumnCount(); i++) row.append(i > 0 ? "|" : "").append(c.getString(i));
                out.add(row.toString());
            }
        }
        db.close();
        return out;
    }

    private static View row(View parent, int recyclerId, int position) {
        RecyclerView list = parent.findViewById(recyclerId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void spareTakenInIsSavedWithItsSerial() throws Exception {
        ContentValues part = new ContentValues();
        part.put("Spare_Part_Name", "Термопринтер");
        part.put("Cross_No_1C", "C-100");
        new OctopusWriter(context).insertRow("serial_control_spare_income", part);
        Activity_AVR_Details details = open("1001_1", 2);

        details.findViewById(R.id.bt_tab_details_spareincome_add).performClick();
        ShadowActivity shadow = shadowOf(details);
        Intent pick = shadow.peekNextStartedActivityForResult().intent;
        assertEquals(Activity_Support_Spare_Income.class.getName(), pick.getComponent().getClassName());
        Activity_Support_Spare_Income picker = Robolectric.buildActivity(Activity_Support_Spare_Income.class, pick).setup().get();
        row(picker.getWindow().getDecorView(), R.id.recview_supp_spare_income, 0).performClick();
        shadow.receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
        ((EditText) row(details.getWindow().getDecorView(), R.id.recview_spare_income, 0)
                .findViewById(R.id.textSpareIncome_et_sn)).setText("SN-55");

        assertEquals("[Термопринтер|SN-55|Bad|ООО Ромашка]", rows("SELECT Spare_Part_Name, serialnumber, quality, client"
                + " FROM used_spares_incomes WHERE avr_id=?", "1001_1").toString());
    }

    @Test
    public void serialTypedAfterADeleteIsSavedOnItsOwnSpareOnly() throws Exception {
        for (String serial : new String[]{"NS", "SN-2", "SN-3"}) {
            ContentValues spare = new ContentValues();
            spare.put("avr_id", "1001_1");
            spare.put("serialnumber", serial);
            spare.put("Incomed", 1);
            new OctopusWriter(context).insertRow("used_spares_incomes", spare);
        }
        View decor = open("1001_1", 2).getWindow().getDecorView();
        row(decor, R.id.recview_spare_income, 0).findViewById(R.id.file_delete).performClick();

        // the row of the deleted part without a serial now holds one with a serial
        assertTrue(row(decor, R.id.recview_spare_income, 0).findViewById(R.id.textSpareIncome_et_sn).isEnabled());
        ((EditText) row(decor, R.id.recview_spare_income, 1).findViewById(R.id.textSpareIncome_et_sn)).setText("SN-9");
        assertEquals("[SN-2, SN-9]", rows("SELECT serialnumber FROM used_spares_incomes WHERE avr_id=? ORDER BY id",
                "1001_1").toString());
    }

    @Test
    public void spareRequestNeedsACodeOrAnArticleNotBoth() throws Exception {
        Activity_AVR_Details details = open("1001_1", 2);
        ((BottomNavigationView) details.findViewById(R.id.navigation3)).setSelectedItemId(R.id.navigation_request);
        idle();
        EditText code = details.findViewById(R.id.etDetails_SpareReq_code);
        EditText art = details.findViewById(R.id.etDetails_SpareReq_art);
        ((EditText) details.findViewById(R.id.etDetails_SpareReq_qty)).setText("2");
        View add = details.findViewById(R.id.btDetails_SpareReq_AddBtn);

        code.setText("C-7");
        add.performClick();
        art.setText("A-8");
        add.performClick();
        code.setText("");
        add.performClick();

        assertEquals("[C-7||2, |A-8|2]", rows("SELECT code, art, qty FROM used_spares_request WHERE avr_id=? ORDER BY id",
                "1001_1").toString());
        RecyclerView list = details.findViewById(R.id.recview6);
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void quantityTypedAfterADeleteIsSavedOnItsOwnRequestOnly() throws Exception {
        Activity_AVR_Details details = open("1001_1", 2);
        ((BottomNavigationView) details.findViewById(R.id.navigation3)).setSelectedItemId(R.id.navigation_request);
        idle();
        ((EditText) details.findViewById(R.id.etDetails_SpareReq_qty)).setText("2");
        for (String code : new String[]{"C-1", "C-2", "C-3"}) {
            ((EditText) details.findViewById(R.id.etDetails_SpareReq_code)).setText(code);
            details.findViewById(R.id.btDetails_SpareReq_AddBtn).performClick();
        }
        View decor = details.getWindow().getDecorView();
        row(decor, R.id.recview6, 0).findViewById(R.id.file_delete).performClick();
        ((EditText) row(decor, R.id.recview6, 1).findViewById(R.id.editSRQty)).setText("5");

        assertEquals("[C-2|2, C-3|5]", rows("SELECT code, qty FROM used_spares_request WHERE avr_id=? ORDER BY id",
                "1001_1").toString());
    }

    @Test
    public void spareRequestStaysLockedOnARefreshWhileAnotherTicketIsOpen() throws Exception {
        new DataSyncWriter(context).insertActiveAvrs(Collections.singletonList(new ServiceTicket(new JSONObject()
                .put("avr_id", "1002_1").put("AVR_No", "1002").put("Client_Name", "ООО Лютик"))));
        ContentValues arrived = new ContentValues();
        arrived.put("Date_Time_Arrive", 1767250000000L);
        new OctopusWriter(context).updateRows("avr_done", "avr_id", "1002_1", arrived);
        Activity_AVR_Details details = open("1001_1", 2);
        ((BottomNavigationView) details.findViewById(R.id.navigation3)).setSelectedItemId(R.id.navigation_request);
        idle();

        details.onWorkStarted();

        assertEquals(false, details.findViewById(R.id.etDetails_SpareReq_code).isEnabled());
        assertEquals(View.INVISIBLE, details.findViewById(R.id.btDetails_SpareReq_AddBtn).getVisibility());
        ((BottomNavigationView) details.findViewById(R.id.navigation3)).setSelectedItemId(R.id.navigation_income);
        idle();
        details.onWorkStarted();
        assertEquals(View.INVISIBLE, details.findViewById(R.id.bt_tab_details_spareincome_add).getVisibility());
    }

    private void checklistItem(String avrId) {
        ContentValues item = new ContentValues();
        item.put("id", 5);
        item.put("name", "Кабель питания");
        item.put("descr", "Проверить крепление");
        new OctopusWriter(context).insertRow("checklist_items", item);
        ContentValues entry = new ContentValues();
        entry.put("avr_id", avrId);
        entry.put("avr_id_cid", avrId + "_5");
        entry.put("id", 5);
        entry.put("value", 0);
        entry.put("type", "0");
        new OctopusWriter(context).insertRow("avr_checklist", entry);
    }

    @Test
    public void checklistAnswerIsSaved() throws Exception {
        checklistItem("1001_1");
        Activity_AVR_Details details = open("1001_1", 3);

        View item = row(details.getWindow().getDecorView(), R.id.recview_checklist, 0);
        item.findViewById(R.id.checkitem_rb_yes).performClick();
        ((EditText) item.findViewById(R.id.checkitem_comment)).setText("затянут");

        assertEquals("[2|затянут]", rows("SELECT value, comment FROM avr_checklist WHERE avr_id=?", "1001_1").toString());
    }

    @Test
    public void checkAllButtonsShowOnlyWhenTheServerAllowsThem() throws Exception {
        checklistItem("1001_1");
        Activity_AVR_Details details = open("1001_1", 3);
        assertEquals(View.GONE, details.findViewById(R.id.checklist_checkall).getVisibility());

        new AppSettings("{\"autoCheckEnabled\":\"1\"}", context);
        details = open("1001_1", 3);
        details.findViewById(R.id.checklist_checkall).performClick();

        assertEquals("[1|auto]", rows("SELECT value, comment FROM avr_checklist WHERE avr_id=?", "1001_1").toString());
    }

    @Test
    public void needToGoRequestReachesTheServerAndItsAnswerIsKept() throws Exception {
        OctopusServer server = TestSupport.startServer(null);
        try {
            TestSupport.signIn(context, server, "ivanov", "octopus");
            Activity_AVR_Details details = open("50001_1", 3);
            // ClientConnectFragment always shows the checklist, so the page is placed here
            details.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.avr_details_container, new ClientRequestFragment()).commitNow();
            EditText comment = details.findViewById(R.id.et_tab_avr_client_req_issue_comment);
            comment.setText("Грубил инженеру");

            details.findViewById(R.id.ib_tab_avr_client_req_needtogo).performClick();
            for (int i = 0; i < 250 && rows("SELECT avr_id FROM client_requests").isEmpty(); i++) {
                Thread.sleep(20);
                idle();
            }

            assertEquals("[2|Уезжайте, клиент перенёс работы]", rows("SELECT Need_To_Go_Status, Need_To_Go_Response_Text"
                    + " FROM client_requests WHERE avr_id=?", "50001_1").toString());
            // the answer redraws the page; the report comment typed before it and not sent stays
            assertEquals("Грубил инженеру", comment.getText().toString());
        } finally {
            server.stop();
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void scannedBarcodeIsListedCopiedAndStored() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity_Scanner scanner = Robolectric.buildActivity(Activity_Scanner.class).setup().get();
        // a preview frame (NV21: the luminance plane first) holding a QR code, as the camera gives it
        int w = 240, h = 160;
        BitMatrix code = new QRCodeWriter().encode("SN-4711", BarcodeFormat.QR_CODE, 120, 120);
        byte[] nv21 = new byte[w * h * 3 / 2];
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                nv21[y * w + x] = (byte) (x >= 60 && x < 180 && y >= 20 && y < 140 && code.get(x - 60, y - 20) ? 0 : 255);
        ByteBufferFrameManager frames = new ByteBufferFrameManager(1, null);
        frames.setUp(ImageFormat.NV21, new Size(w, h), new Angles());
        Field processors = CameraView.class.getDeclaredField("mFrameProcessors");
        processors.setAccessible(true);
        for (FrameProcessor p : (List<FrameProcessor>) processors.get(scanner.findViewById(R.id.camera)))
            p.process(frames.getFrame(nv21, 1));
        idle();

        ListView list = scanner.findViewById(R.id.listview);
        assertEquals("SN-4711", list.getItemAtPosition(0));
        list.performItemClick(null, 0, 0);
        assertEquals("[SN-4711]", rows("SELECT text FROM scanned_data").toString());
    }

    @Test
    public void textModeListsTheTextOfAPicture() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity_Scanner scanner = Robolectric.buildActivity(Activity_Scanner.class).setup().get();
        scanner.findViewById(R.id.toggleButton).performClick();
        // a photo of a printed label, as the camera hands it over (JPEG)
        Bitmap label = Bitmap.createBitmap(480, 120, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(label);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(40);
        canvas.drawText("SN 4711-AB", 40, 75, paint);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        label.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        Constructor<PictureResult.Stub> stub = PictureResult.Stub.class.getDeclaredConstructor();
        stub.setAccessible(true);
        PictureResult.Stub picture = stub.newInstance();
        picture.data = jpeg.toByteArray();
        Field callbacks = CameraView.class.getDeclaredField("mCameraCallbacks");
        callbacks.setAccessible(true);
        ((CameraEngine.Callback) callbacks.get(scanner.findViewById(R.id.camera))).dispatchOnPictureTaken(picture);
        idle();

        assertEquals("SN 4711-AB", ((ListView) scanner.findViewById(R.id.listview)).getItemAtPosition(0));
    }
}
