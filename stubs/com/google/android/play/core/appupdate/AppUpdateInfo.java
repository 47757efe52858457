// Stand-in for Play Core's AppUpdateInfo: always "no update available" (UPDATE_NOT_AVAILABLE = 1).
package com.google.android.play.core.appupdate;

public class AppUpdateInfo {
    public int updateAvailability() {
        return 1;
    }

    public int updatePriority() {
        return 0;
    }

    public boolean isUpdateTypeAllowed(int updateType) {
        return false;
    }
}
