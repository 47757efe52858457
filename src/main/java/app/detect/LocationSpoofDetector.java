package app.detect;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;

/**
 * Tells whether the device's last known location came from a mock (test) provider.
 */
public class LocationSpoofDetector {

    /**
     * True when any provider's last known fix is flagged as mocked (API 18+). Without location
     * permission or a location service nothing can be read, and false is returned.
     */
    public static boolean isSpoofed(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) return false;
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) return false;
        try {
            for (String provider : lm.getAllProviders()) {
                Location location = lm.getLastKnownLocation(provider);
                if (location != null && location.isFromMockProvider()) return true;
            }
        } catch (SecurityException ignored) {
        }
        return false;
    }
}
