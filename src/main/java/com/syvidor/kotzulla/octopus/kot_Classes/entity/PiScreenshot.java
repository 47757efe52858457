package com.syvidor.kotzulla.octopus.kot_Classes.entity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.widget.Toast;

import app.auth.ClipboardCopier;
import com.syvidor.kotzulla.octopus.kot_Activities.Activity_PI_browser;
import com.syvidor.kotzulla.octopus.kot_Classes.AppState;
import com.syvidor.kotzulla.octopus.kot_Classes.database.DatabaseManager;
import com.syvidor.kotzulla.octopus.kot_Classes.database.OctopusDatabase;
import com.syvidor.kotzulla.octopus.kot_Classes.database.OctopusRepository;
import com.syvidor.kotzulla.octopus.kot_Classes.helpers.ImageFileHelper;
import com.syvidor.kotzulla.octopus.kot_Classes.settings.AppSettings;

/**
 * Screenshot handling for one avrId; the file name and every database row touched here are keyed
 * by that id.
 */
public class PiScreenshot {
    Context context;

    String avrId = "";

    public static class WorkTimes {
        public String arriveTime = "";
        public String startTime = "";
        public String endTime = "";
        public String workDescription = "";


        /**
         * Copies workDescription.
         */
        public void copyDescription(Context context) {
            new ClipboardCopier(context, workDescription, false);
            Toast.makeText(context, "Данные описания работ скопированы в буфер обмена", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * One file per avrId, e.g. avrId "123" gives "PI_SCR_123.jpg". UploadQueue recognises
     * screenshots by the "PI_SCR_" part, so the prefix must stay.
     */
    private String screenshotName() {
        return "PI_SCR_" + avrId + ".jpg";
    }

    public PiScreenshot(Context context, String avrId) {
        this.context=context;
        this.avrId=avrId;

    }

    public void uploadScreenshot() {
        String screenName=screenshotName();

        ImageFileHelper imageHelper = new ImageFileHelper(context);
        String sourcePath=imageHelper.getOutputFile(screenName,false);

        // The record is created with sent already set to 1; markUnsent later finds it by avrId and
        // this same file name.
        AvrFile file=new AvrFile(context, sourcePath,avrId,2,screenName, AppState.getCurrentTimestamp(context));
        file.sent=1;

        file.saveIfNew(context);
    }

    public void openBrowser() {

        Intent i = new Intent(context, Activity_PI_browser.class);
        i.putExtra("avr_id", avrId);
        context.startActivity(i);
    }

    public void openBrowserAuto(int mode) {

        Intent i = new Intent(context, Activity_PI_browser.class);
        // NEW_TASK allows starting from a non-activity context; the browser is kept out of recents
        // and receives mode as "auto".
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        i.putExtra("avr_id", avrId);
        i.putExtra("auto", mode);
        context.startActivity(i);
    }

    public WorkTimes getWorkTimes() {
        OctopusRepository repository=new OctopusRepository(context);

        AvrRecord avrDone=repository.getAvrDone(avrId);

        WorkTimes result=new WorkTimes();

        // Times come out as HH:mm, e.g. 09:05.
        result.arriveTime=AppState.formatWithPattern("HH:mm",avrDone.arriveTime,false);

        result.startTime=AppState.formatWithPattern("HH:mm",avrDone.startTime,false);
        result.endTime=AppState.formatWithPattern("HH:mm",avrDone.finishTime,false);
        result.workDescription=avrDone.workDesc;

        return result;
    }

    public void saveScreenshot(Bitmap bitmap) {
        ImageFileHelper imageFileHelper = new ImageFileHelper(context);
        String photo_path = imageFileHelper.getOutputFile(screenshotName(),true);
        imageFileHelper.saveBitmap(bitmap, photo_path, true);
    }

    public int getPiMode() {
        return new AppSettings(context).piMode;
    }

    public void sendMessage(String message) {

        new ScheduledTask(context, avrId, message).save();
    }

    public void markUnsent() {
        ContentValues values = new ContentValues();
        values.put("sended", 0);

        // init runs before getInstance on every call; open and release must stay paired.
        DatabaseManager.init(new OctopusDatabase(context));

        SQLiteDatabase db = DatabaseManager.getInstance().open();
        // Only the screenshot row of this avrId is reset, so UploadQueue picks it up again.
        db.updateWithOnConflict("avr_files", values, "avr_id=? AND original_filename=?", new String[]{avrId, screenshotName()}, SQLiteDatabase.CONFLICT_IGNORE);
        DatabaseManager.getInstance().release();
    }

    public void markPi(int state) {
        ContentValues values = new ContentValues();
        values.put("pi", state);

        DatabaseManager.init(new OctopusDatabase(context));

        SQLiteDatabase db = DatabaseManager.getInstance().open();

        // The pi state goes to both tables so it is kept whichever of them holds this avrId.
        db.updateWithOnConflict("avr_active", values, "avr_id=?", new String[]{avrId}, SQLiteDatabase.CONFLICT_IGNORE);

        db.updateWithOnConflict("avr_done", values, "avr_id=?", new String[]{avrId}, SQLiteDatabase.CONFLICT_IGNORE);
        DatabaseManager.getInstance().release();
    }
}
