package app.consent.registrar;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps when each SDK, and all of them together, last reported; a report is due again a day later.
 */
class HeartBeatInfoStorage {

  private static final long DAY_MS = 24L * 60 * 60 * 1000;
  private static final String GLOBAL = "fire-global";
  private static HeartBeatInfoStorage instance;

  private final SharedPreferences prefs;

  private HeartBeatInfoStorage(Context context) {
    prefs = context.getSharedPreferences("FirebaseAppHeartBeat", Context.MODE_PRIVATE);
  }

  static synchronized HeartBeatInfoStorage getInstance(Context context) {
    if (instance == null) {
      instance = new HeartBeatInfoStorage(context);
    }
    return instance;
  }

  synchronized boolean shouldSendSdkHeartBeat(String appName, long timestamp) {
    return isDue(appName, timestamp);
  }

  synchronized boolean shouldSendGlobalHeartBeat(long timestamp) {
    return isDue(GLOBAL, timestamp);
  }

  private boolean isDue(String key, long timestamp) {
    if (timestamp - prefs.getLong(key, -1) < DAY_MS && prefs.contains(key)) {
      return false;
    }
    prefs.edit().putLong(key, timestamp).apply();
    return true;
  }
}
