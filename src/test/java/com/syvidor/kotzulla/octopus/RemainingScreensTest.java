package com.syvidor.kotzulla.octopus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.messaging.RemoteMessage;
import com.syvidor.kotzulla.octopus.kot_Activities.Activity_Books;
import com.syvidor.kotzulla.octopus.kot_Activities.Activity_CompletedAvrs;
import com.syvidor.kotzulla.octopus.kot_Activities.Activity_Notify_History;
import com.syvidor.kotzulla.octopus.kot_Classes.AppState;
import com.syvidor.kotzulla.octopus.kot_Classes.database.DatabaseManager;
import com.syvidor.kotzulla.octopus.kot_Classes.database.OctopusWriter;
import com.syvidor.kotzulla.octopus.kot_Services.kot_Service_BackgroundUpdate;
import com.syvidor.kotzulla.octopus.kot_Services.kot_Service_Messaging;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RemainingScreensTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.resetDatabase();
    }

    private void insert(String table, Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        new OctopusWriter(context).insertRow(table, values);
    }

    private int count(String table) {
        Cursor cursor = DatabaseManager.getInstance().open().rawQuery("SELECT * FROM " + table, null);
        int n = cursor.getCount();
        cursor.close();
        DatabaseManager.getInstance().release();
        return n;
    }

    private void confirmSnackbar(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void completedTicketsAreListedAndDeleteAllRemovesTheSentOnes() {
        insert("avr_active", "avr_id", "A1", "AVR_No", "100", "active", 0);
        insert("avr_active", "avr_id", "A2", "AVR_No", "200", "active", 0);
        insert("avr_done", "avr_id", "A1", "completed", 1, "removed", 1);
        insert("avr_done", "avr_id", "A2", "completed", 1, "removed", 1);
        insert("avr_files", "avr_id", "A2", "sended", 0);
        Activity activity = Robolectric.setupActivity(Activity_CompletedAvrs.class);
        RecyclerView list = activity.findViewById(R.id.rv_Completedavrs);
        assertEquals(2, list.getAdapter().getItemCount());

        activity.findViewById(R.id.action_button).performClick();
        confirmSnackbar(activity);

        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(1, count("avr_active"));
    }

    @Test
    public void completedTicketsLoadedInTheBackgroundChangeTheListOnlyWithItsNotice() {
        insert("avr_active", "avr_id", "A1", "AVR_No", "100", "active", 0);
        insert("avr_done", "avr_id", "A1", "completed", 1, "removed", 1);
        List<Runnable> background = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        AppState.qaTester = 5;
        try {
            Activity activity = Robolectric.setupActivity(Activity_CompletedAvrs.class);
            RecyclerView list = activity.findViewById(R.id.rv_Completedavrs);
            background.forEach(Runnable::run);
            // the query has run, but the list is not told before the main thread takes the result
            assertEquals(0, list.getAdapter().getItemCount());
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, list.getAdapter().getItemCount());
        } finally {
            AppState.qaTester = 0;
        }
    }

    @Test
    public void smsOfferIsNotLeftOnARowThatNowHoldsATicketWithItsSms() {
        insert("avr_active", "avr_id", "A1", "AVR_No", "100", "active", 0, "removed", 0, "smsed", 0, "Date_Time_Finish", 2);
        insert("avr_active", "avr_id", "A2", "AVR_No", "200", "active", 0, "removed", 0, "smsed", 1, "Date_Time_Finish", 1);
        AppState.smsClose = 1;
        AppState.smsNumber = "+79001234567";
        try {
            Activity_CompletedAvrs activity = Robolectric.setupActivity(Activity_CompletedAvrs.class);
            RecyclerView list = activity.findViewById(R.id.rv_Completedavrs);
            for (String query : new String[]{"", "200"}) {
                activity.filterAvrs(query);
                list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 480, 800);
            }
            assertEquals(false, list.getChildAt(0).findViewById(R.id.sub_item_Checklist_text).hasOnClickListeners());
        } finally {
            AppState.smsClose = 0;
            AppState.smsNumber = "";
        }
    }

    @Test
    public void booksShowTheSyncedCodeBooks() {
        insert("jobtypecodes", "code", "J1", "text", "Repair");
        insert("jobtypecodes", "code", "J2", "text", "Clean");
        Activity activity = Robolectric.setupActivity(Activity_Books.class);
        ViewPager pager = activity.findViewById(R.id.container);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = pager.getChildAt(0).findViewById(R.id.recycler);
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void viewedNotificationsAreCleared() {
        insert("notify_hostory", "title", "T", "text", "hello", "time", 1, "viewed", 0);
        Activity activity = Robolectric.setupActivity(Activity_Notify_History.class);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.clear));
        confirmSnackbar(activity);
        assertEquals(0, count("notify_hostory"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textView31).getVisibility());
    }

    @Test
    public void pushedUpdateIsStoredAndStartsASync() {
        kot_Service_Messaging service = Robolectric.setupService(kot_Service_Messaging.class);
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("type", "update")));
        assertEquals(1, count("fcm_messages"));
        assertEquals(kot_Service_BackgroundUpdate.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }
}
