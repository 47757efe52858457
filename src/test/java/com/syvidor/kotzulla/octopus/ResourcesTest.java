package com.syvidor.kotzulla.octopus;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.auth.ResourceIds;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    @Test
    public void appResourcesLoadThroughR() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("Octopus", context.getString(R.string.app_name));
        // the ids that app/auth/ResourceIds holds keep their values
        assertEquals(ResourceIds.pinDialogLayout, R.layout.dialog_pin);
        assertEquals(ResourceIds.mainActivityLayout, R.layout.activity_main);
        assertEquals(ResourceIds.pinDialogTheme, R.style.Octopus_PinDialog);
        assertEquals(ResourceIds.pinDialogBackground, R.drawable.password_dialog_bg);
    }
}
