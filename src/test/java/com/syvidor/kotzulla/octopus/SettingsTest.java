package com.syvidor.kotzulla.octopus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.location.Location;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.syvidor.kotzulla.octopus.kot_Classes.AppState;
import com.syvidor.kotzulla.octopus.kot_Classes.database.OctopusDatabase;
import com.syvidor.kotzulla.octopus.kot_Classes.location.LocationThrottle;
import com.syvidor.kotzulla.octopus.kot_Classes.server.NetworkState;
import com.syvidor.kotzulla.octopus.kot_Classes.settings.AppSettings;
import com.syvidor.kotzulla.octopus.kot_Classes.settings.AccountSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The settings keep what they save, and the other readers of the same preferences find it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        AppState.urlPrefix = AppState.username = AppState.userPassword = AppState.currentLocation = "";
    }

    @Test
    public void userSettingsAreKeptAndFoundByNetworkState() {
        new AccountSettings(context, "{\"username\":\"ivanov\",\"userpassword\":\"pw1\",\"server\":\"http://localhost:8080/\",\"userid\":\"42\"}");
        AppState.urlPrefix = AppState.username = AppState.userPassword = "";

        AccountSettings stored = new AccountSettings(context);
        assertEquals("ivanov", stored.username);
        assertEquals("pw1", stored.userPassword);
        assertEquals("42", stored.userId);
        assertEquals(32, stored.appHash.length());

        assertFalse(new NetworkState(context).isCredentialsMissing());
        assertEquals("ivanov", AppState.username);
        assertEquals("pw1", AppState.userPassword);
        assertEquals("http://localhost:8080/L3g=", AppState.withPrefix("L3g="));
    }

    @Test
    public void serverSettingsAndSettersAreKept() {
        new AppSettings("{\"AUTHper\":3600,\"SMSNumber\":\"+7900\",\"logs\":\"0\"}", context);
        new AppSettings(context).setTheme(1);

        AppSettings stored = new AppSettings(context);
        assertEquals(3600L, stored.authPeriod);
        assertEquals("+7900", stored.smsNumber);
        assertEquals("0", stored.logs);
        assertEquals(1, stored.theme);
        assertEquals(1, AppState.theme);
    }

    @Test
    public void serverConnectsAreLimitedToOnePer15Seconds() {
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        assertTrue(new AppSettings(context).canConnectToServer());
        assertFalse(new AppSettings(context).canConnectToServer());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(16));
        assertTrue(new AppSettings(context).canConnectToServer());
    }

    @Test
    public void onlyAChangedStorageForcesAnUpdate() {
        final List<Integer> actions = new ArrayList<>();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                actions.add(intent.getIntExtra("action", -1));
            }
        }, new IntentFilter("FCM"));

        new AccountSettings(context, "{\"storage\":\"CE-1\"}");
        new AccountSettings(context, "{\"storage\":\"CE-1\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(70), actions);
        assertEquals("CE-1", new AccountSettings(context).storage);
    }

    @Test
    public void aLocationFixBecomesTheCurrentLocation() {
        ShadowSystemClock.advanceBy(Duration.ofHours(1));
        Location fix = new Location("gps");
        fix.setLatitude(55.5);
        fix.setLongitude(37.25);
        new AccountSettings(context).handleLocations(Collections.singletonList(fix));

        assertEquals("55.5,37.25", AppState.currentLocation);
        assertEquals("55.5,37.25", new AccountSettings(context).readCurrentLocation());
        LocationThrottle throttle = new LocationThrottle(context);
        assertFalse(throttle.isIntervalElapsed(300000L));
        ShadowSystemClock.advanceBy(Duration.ofMinutes(6));
        assertTrue(throttle.isIntervalElapsed(300000L));
        assertNotEquals(0, new AccountSettings(context).lastLocationUpdate);
    }

    @Test
    public void secondFixWithinTheDelayIsNotStoredAgain() throws Exception {
        TestSupport.resetDatabase();
        ShadowSystemClock.advanceBy(Duration.ofHours(1));
        Location fix = new Location("gps");
        fix.setLatitude(55.5);
        fix.setLongitude(37.25);
        AccountSettings settings = new AccountSettings(context);
        settings.handleLocations(Collections.singletonList(fix));
        settings.handleLocations(Collections.singletonList(fix));

        try (Cursor rows = new OctopusDatabase(context).getReadableDatabase().rawQuery("SELECT id FROM user_locations", null)) {
            assertEquals(1, rows.getCount());
        }
    }
}
