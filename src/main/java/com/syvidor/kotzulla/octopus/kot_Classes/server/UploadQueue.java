package com.syvidor.kotzulla.octopus.kot_Classes.server;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syvidor.kotzulla.octopus.kot_Classes.AppState;
import com.syvidor.kotzulla.octopus.kot_Classes.database.OctopusDatabase;
import com.syvidor.kotzulla.octopus.kot_Classes.database.OctopusWriter;
import com.syvidor.kotzulla.octopus.kot_Classes.settings.AccountSettings;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/** Загрузчик файлов на сервер */
public abstract class UploadQueue {
    public List<String> paths=new ArrayList<>();    //список путей на отправляемые файлы
    public int index=0; //индекс обработки на паре с paths(используется в Recursion Hell - для прохода всех файлов)
    private int successCount=0; //общий счётчик успешно завершённых загрузок
    public int errorCount=0;    //общий счётчик не завершённых загрузок
    public int pendingCount=0;  //сколько файлов нужно загрузить на сервер
    public int attemptCount=0;  //сколько попыток загрузки произведено
    public int skippedCount=0;  //сколько элементов пропущено во время загрузки

    Context context;
    private boolean markSentWhenDone;  //если true, по окончании очереди вызывается finishSync()

    public abstract void onFinished(int result); //вызывается после окончания работы

    public abstract void onStarted(); //вызывается на старте для каждого файла

    /**
     * onFinished is called from the constructor: -2 when credentials are missing, there is no
     * connection or the device is idle, -1 when nothing is queued.
     */
    public UploadQueue(Context context, boolean markSentWhenDone) {
        this.context = context;
        this.markSentWhenDone = markSentWhenDone;

        NetworkState ns=new NetworkState(context);

        if (ns.isCredentialsMissing()||!ns.isConnected()||ns.isDeviceIdle()){
            onFinished(-2);
            return;
        }

        loadPaths();

        if (paths.isEmpty()) onFinished(-1); else      {
            // Files go out one at a time from the last path to the first; each callback decrements
            // index and calls uploadNext, and the chain ends when index reaches -1.
            index=paths.size()-1;
            pendingCount=paths.size();
            uploadNext();
        }
    }

    /**
     * Reached only when markSentWhenDone is true; all avr files are marked sent before onFinished
     * gets the success count.
     */
    private void finishSync() {
        OctopusWriter writer = new OctopusWriter(context);
        writer.markAvrFilesSent();
        onFinished(successCount);
    }

    /** Загружает список файлов на отправку */
    private void loadPaths() {
        OctopusDatabase octopusDatabase = new OctopusDatabase(this.context);
        SQLiteDatabase db = octopusDatabase.getReadableDatabase();
        // Unsent files newer than the current timestamp minus 200000000, whose avr_done row has
        // completed and removed equal to 1; files with no avr_done row fail these conditions and
        // are left out.
        Cursor cursor = db.rawQuery("" +
                        "SELECT f.filepath " +
                        "FROM avr_files AS f " +
                        "LEFT JOIN avr_done AS d ON d.avr_id=f.avr_id " +
                        "WHERE f.sended=? AND f.time>? AND d.completed=? AND d.removed=?",
                new String[]{"0", String.valueOf(AppState.getCurrentTimestamp(this.context) - 200000000L), "1", "1"});
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                do {
                    // Rows with a null filepath are skipped, so paths can be shorter than the row
                    // count.
                    if (!cursor.isNull(cursor.getColumnIndex("filepath"))) {
                        paths.add(cursor.getString(cursor.getColumnIndex("filepath")));
                    }
                }
                while (cursor.moveToNext());
            }
        }
        cursor.close();
        db.close();
    }

    private void uploadNext() {
        // The bounds check also sends an empty or finished list straight to the end.
        if (index>-1&&index<paths.size()) {
            attemptCount++;
            onStarted();
            uploadFile(paths.get(index));
        } else if (markSentWhenDone){
            finishSync();
        } else
            onFinished(successCount);
    }

    private void uploadFile(final String path) {
        final File file=new File(path);

        if (file.exists()){

            AsyncHttpClient client=new AsyncHttpClient();

            RequestParams params=new RequestParams();

            try {
                AccountSettings settings=new AccountSettings(context);
                // On FileNotFoundException the remaining params are not set, yet the post below
                // still runs.
                params.put("data",file);
                params.put("service","octopus");
                params.put("username",settings.username);
                params.put("userpassword",settings.userPassword);
                params.put("action","filetransfer");

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            client.post(AppState.withPrefix("L29jdG9wdXMvYW5kcm9pZC9yZXF1ZXN0L2ZpbGV0cmFuc2Zlci5waHA="), params,new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // Не отправился
                    index--;

                    // Failed screenshots are not counted as errors; other failures are.
                    if (!path.contains("PI_SCR_"))   //если это скриншот, то не помечаем, что куча файлов не отправлена
                     errorCount++;

                    uploadNext();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    // Проверяет ответ и отмечает, что было, и уходит искать ещё
                    if (responseString.equals("1")) {
                        if (index>-1&&index<paths.size()) {
                            OctopusWriter writer = new OctopusWriter(context);

                            ContentValues values = new ContentValues();
                            values.put("sended", 1);

                            // paths.get(index) equals path here, since index moves only after this
                            // update.
                            writer.updateRows("avr_files", "filepath", paths.get(index), values);
                            successCount++;

                            // pendingCount drops only for screenshots; for other files it keeps
                            // the starting size.
                            if (path.contains("PI_SCR_"))
                                pendingCount--;
                        }
                    } else
                        if (!path.contains("PI_SCR_"))    //если код вернулся не 1, это не скриншот (тогда увеличим счётчик файлов не отправленных)
                        errorCount++;

                    // RECURSION HELL
                    index--;
                    uploadNext();
                }
            });

        }else {
            // A missing non-screenshot counts as both error and skipped; a missing screenshot only
            // leaves the pending count.
            if (!path.contains("PI_SCR_")) {
                errorCount++;
                skippedCount++;
            } else
                pendingCount--; //если это скриншот пропадает из ожиданий
            index--;
            uploadNext();
        }
    }
}
