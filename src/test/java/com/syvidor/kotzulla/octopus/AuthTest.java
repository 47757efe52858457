package com.syvidor.kotzulla.octopus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.syvidor.kotzulla.octopus.kot_Classes.monitor.TimeChecker;
import com.syvidor.kotzulla.octopus.kot_Classes.sms.SmsSender;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import android.telephony.SmsManager;

import app.auth.EncryptedPrefs;
import app.auth.TextCodec;

@RunWith(RobolectricTestRunner.class)
public class AuthTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void textCodecRoundTripsAndHashesAsLowercaseHexMd5() {
        TextCodec codec = new TextCodec();
        String json = "{\"avr\":\"Замена блока питания\",\"n\":[1,2,3]}";
        String packed = codec.compress(json);
        assertTrue(packed.matches("[A-Za-z0-9+/=]+"));
        assertEquals(json, codec.decompress(packed));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", codec.hash("abc", "MD5"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void textCodecRejectsDataThatIsNotCompressed() {
        new TextCodec().decompress("bm90IHpsaWI=");
    }

    @Test
    public void timeCheckerFlagsADeviceClockSetBack() {
        TimeChecker checker = new TimeChecker(context);
        // The server says it is one hour later than the device clock shows.
        checker.syncBootTime(checker.getCreateTime() + 3600000L);
        assertFalse(new TimeChecker(context).verifyTime("A1", "arrive"));

        checker.syncBootTime(checker.getCreateTime());
        assertTrue(new TimeChecker(context).verifyTime("A1", "arrive"));
    }

    @Test
    public void smsReportFitsOneMessageAndCarriesItsHash() {
        SmsSender sender = new SmsSender(context, "+70000000000");
        long t = 1700000000000L;
        sender.prepareLogMessage("123456", t, t + 600000, t + 900000, t + 4500000, "C12");
        assertTrue(sender.sendPreparedSms());

        String sent = Shadows.shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText();
        String[] parts = sent.split(":", 2);
        TextCodec codec = new TextCodec();
        assertEquals(parts[0], codec.hash(parts[1], "MD5"));
        assertEquals("c:123456;" + t + ";" + (t + 600000) + ";" + (t + 900000) + ";" + (t + 4500000) + ";C12",
                codec.decompress(parts[1]));
    }

    @Test
    public void encryptedPrefsKeepsThePinAndGivesEmptyWhenAbsent() {
        EncryptedPrefs prefs = new EncryptedPrefs(context);
        assertEquals("", prefs.get("pc"));
        prefs.put("pc", "12345");
        assertEquals("12345", new EncryptedPrefs(context).get("pc"));
        assertFalse(context.getSharedPreferences("kotat_secure", Context.MODE_PRIVATE)
                .getString("pc", "").contains("12345"));
    }
}
