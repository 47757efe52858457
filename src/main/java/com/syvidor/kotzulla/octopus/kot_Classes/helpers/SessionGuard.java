package com.syvidor.kotzulla.octopus.kot_Classes.helpers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The PIN session as PinLockScreen keeps it in the "kotat" preferences: "lc" is the last unlock
 * time, "bl" the start of a block after three wrong PINs, which lasts 15 minutes.
 */
public class SessionGuard {
    private static final long BLOCK_DURATION_MS = 15 * 60 * 1000;

    public boolean locked;

    public SessionGuard(Context context) {
        long blockStart = context.getSharedPreferences("kotat", Context.MODE_PRIVATE).getLong("bl", 0);
        locked = Math.abs(blockStart - System.currentTimeMillis()) < BLOCK_DURATION_MS;
    }

    /**
     * A confirmed step counts as use of the unlocked session, so the PIN timeout runs from now.
     */
    public static void touch(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("kotat", Context.MODE_PRIVATE).edit();
        editor.putLong("lc", System.currentTimeMillis());
        editor.apply();
    }
}
