package com.syvidor.kotzulla.octopus;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.auth.ResourceIdsA;
import app.auth.ResourceIdsB;
import app.auth.ResourceIdsC;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    @Test
    public void appResourcesLoadThroughR() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("Octopus", context.getString(R.string.app_name));
        // the ids that app/auth/ResourceIds* hold keep their values
        assertEquals(ResourceIdsB.firstLayoutId, R.layout.dialog_pin);
        assertEquals(ResourceIdsB.secondLayoutId, R.layout.activity_main);
        assertEquals(ResourceIdsC.stringId, R.style.Octopus_PinDialog);
        assertEquals(ResourceIdsA.layoutId, R.drawable.password_dialog_bg);
    }
}
