package com.syvidor.kotzulla.octopus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.syvidor.kotzulla.octopus.kot_Activities.Activity_Main;
import com.syvidor.kotzulla.octopus.kot_Activities.Activity_Settings;
import com.syvidor.kotzulla.octopus.kot_Activities.Activity_Support_Registration;
import com.syvidor.kotzulla.octopus.kot_Classes.AppState;
import com.syvidor.kotzulla.octopus.kot_Classes.database.OctopusDatabase;
import com.syvidor.kotzulla.octopus.kot_Classes.server.NetworkState;
import com.syvidor.kotzulla.octopus.kot_Classes.settings.AppSettings;
import com.syvidor.kotzulla.octopus.kot_Classes.settings.AccountSettings;
import com.syvidor.kotzulla.octopus.kot_Services.kot_Intent_FullUpdateCycle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowDialog;

import app.auth.EncryptedPrefs;

/** The launcher: start, registration, PIN lock and the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        AppState.urlPrefix = AppState.username = AppState.userPassword = "";
        AppState.appearanceChanged = false;
        try {
            WorkManager.getInstance(context);
        } catch (IllegalStateException e) {
            WorkManager.initialize(context, new Configuration.Builder().build());
        }
    }

    /** Credentials as the registration page stores them (server from -Doctopus.server), and AVRs. */
    private void registerWithTickets() {
        new AccountSettings(context, "{\"server\":\"" + System.getProperty("octopus.server", "http://localhost:8080/")
                + "\",\"username\":\"ivanov\",\"userpassword\":\"pw\",\"servertime\":" + System.currentTimeMillis() + "}");
        AppState.urlPrefix = AppState.username = AppState.userPassword = "";
        String[][] rows = {{"A1", "1001", "ООО Ромашка", "ул. Ленина, 1", "Не включается", "1"},
                {"A2", "1002", "Банк Восток", "пр. Мира, 5", "Замятие купюр", "1"},
                {"A3", "1003", "Старый клиент", "ул. Садовая, 2", "Закрыта", "0"}};
        for (String[] r : rows) {
            ContentValues cv = new ContentValues();
            cv.put("avr_id", r[0]); cv.put("AVR_No", r[1]); cv.put("Client_Name", r[2]); cv.put("Dev_Addr", r[3]);
            cv.put("Problem_Desc", r[4]); cv.put("active", Integer.parseInt(r[5]));
            cv.put("Res_Time", System.currentTimeMillis() + 3000000L * (r[0].charAt(1) - '0'));
            new OctopusDatabase(context).getWritableDatabase().insert("avr_active", null, cv);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startsToTheActiveTicketsOfTheStoredUser() {
        registerWithTickets();
        Activity_Main main = Robolectric.buildActivity(Activity_Main.class).setup().get();
        idle();
        assertFalse(main.isFinishing());
        RecyclerView list = main.findViewById(R.id.rv_ActiveAvrs);
        assertEquals(2, list.getAdapter().getItemCount());
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals("1001", ((TextView) list.getChildAt(0).findViewById(R.id.item_AVR)).getText().toString());
    }

    @Test
    public void withoutCredentialsRegistrationOpensAndKeepsWhatIsEntered() {
        Activity_Main main = Robolectric.buildActivity(Activity_Main.class).setup().get();
        assertTrue(main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(Activity_Support_Registration.class.getName(), next.getComponent().getClassName());

        Activity registration = Robolectric.buildActivity(Activity_Support_Registration.class, next).setup().get();
        ((EditText) registration.findViewById(R.id.reg_server)).setText("http://localhost:8080/");
        ((EditText) registration.findViewById(R.id.reg_username)).setText("petrov");
        registration.findViewById(R.id.reg_save).performClick();
        assertFalse(registration.isFinishing()); // the password is missing
        ((EditText) registration.findViewById(R.id.reg_password)).setText("secret");
        registration.findViewById(R.id.reg_save).performClick();
        assertEquals(Activity_Main.class.getName(), shadowOf(registration).getNextStartedActivity().getComponent().getClassName());

        AppState.urlPrefix = AppState.username = AppState.userPassword = "";
        assertFalse(new NetworkState(context).isCredentialsMissing());
        assertEquals("petrov", AppState.username);
    }

    @Test
    public void locationTurnedOffAtStartOpensTheWarningPage() {
        registerWithTickets();
        shadowOf(context.getSystemService(LocationManager.class)).setLocationEnabled(false);
        Activity_Main main = Robolectric.buildActivity(Activity_Main.class).setup().get();
        Intent checks;
        do {
            checks = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!checks.getComponent().getClassName().equals(kot_Intent_FullUpdateCycle.class.getName()));
        Robolectric.buildIntentService(kot_Intent_FullUpdateCycle.class, checks).create().handleIntent();
        idle();

        Intent warning = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Activity_Support_Registration.class.getName(), warning.getComponent().getClassName());
        assertEquals(2, warning.getIntExtra("page", 0));
        assertEquals(main.getResources().getStringArray(R.array.start_security_warnings)[1], warning.getStringExtra("message"));
    }

    @Test
    public void wrongPinIsRefusedAndTheThirdBlocksTheApp() {
        registerWithTickets();
        new EncryptedPrefs(context).put("pc", "24680");
        ((ShadowBiometricManager) Shadow.extract(context.getSystemService(BiometricManager.class))).setCanAuthenticate(false);
        Activity_Main main = Robolectric.buildActivity(Activity_Main.class).setup().get();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText pin = dialog.findViewById(R.id.pin_first_input);
        pin.setText("11111");
        assertEquals("Неверный PIN", ((TextView) dialog.findViewById(R.id.pin_message)).getText().toString());
        assertTrue(dialog.isShowing());
        pin.setText("22222");
        pin.setText("33333");
        idle();
        assertFalse(dialog.isShowing());
        assertTrue(main.isFinishing());
        // The block outlives the screen: the next start closes at once.
        assertTrue(Robolectric.buildActivity(Activity_Main.class).setup().get().isFinishing());
    }

    @Test
    public void aLongerPinTypedDigitByDigitUnlocksAndAClearedPinAsksForANewOne() {
        registerWithTickets();
        new EncryptedPrefs(context).put("pc", "2468013");
        ((ShadowBiometricManager) Shadow.extract(context.getSystemService(BiometricManager.class))).setCanAuthenticate(false);
        var main = Robolectric.buildActivity(Activity_Main.class).setup();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText pin = dialog.findViewById(R.id.pin_first_input);
        for (char digit : "2468013".toCharArray()) pin.append(String.valueOf(digit));
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(main.get().isFinishing());

        // the PIN is cleared while the screen stays open: coming back asks for a new one
        new app.auth.PinLockScreen(context).resetLock();
        main.pause().resume();
        idle();
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.pin_second_input).getVisibility());
    }

    @Test
    public void phoneShowsOnARowThatHeldATicketWithoutOne() {
        registerWithTickets();
        ContentValues phone = new ContentValues();
        phone.put("Client_Contacts", "+79001234567");
        new OctopusDatabase(context).getWritableDatabase().update("avr_active", phone, "avr_id=?", new String[]{"A2"});
        Activity_Main main = Robolectric.buildActivity(Activity_Main.class).setup().get();
        idle();
        RecyclerView list = main.findViewById(R.id.rv_ActiveAvrs);
        for (String query : new String[]{"", "1002"}) {
            main.filterAvrs(query);
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
        }
        assertEquals("1002", ((TextView) list.getChildAt(0).findViewById(R.id.item_AVR)).getText().toString());
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.sub_item_Phone).getVisibility());
    }

    @Test
    public void settingsChangedOnTheSettingsScreenAreKept() {
        Activity_Settings settings = Robolectric.buildActivity(Activity_Settings.class).setup().get();
        idle();
        ((EditText) settings.findViewById(R.id.info_server)).setText("http://localhost:9090/");
        settings.findViewById(R.id.serverSave).performClick();
        assertEquals("http://localhost:9090/", new AccountSettings(context).server);

        ((ViewPager) settings.findViewById(R.id.settings_pager)).setCurrentItem(1);
        idle();
        settings.findViewById(R.id.checkBox5).performClick();
        assertTrue(new AppSettings(context).aae);
    }
}
