package app.consent.registrar;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps when each SDK, and all of them together, last reported; a report is due again a day later.
 */
class ConsentStore {

  private static final long DAY_MS = 24L * 60 * 60 * 1000;
  private static final String GLOBAL = "fire-global";
  private static ConsentStore instance;

  private final SharedPreferences prefs;

  private ConsentStore(Context context) {
    prefs = context.getSharedPreferences("FirebaseAppHeartBeat", Context.MODE_PRIVATE);
  }

  static synchronized ConsentStore forContext(Context context) {
    if (instance == null) {
      instance = new ConsentStore(context);
    }
    return instance;
  }

  synchronized boolean isSdkConsented(String appName, long timestamp) {
    return isDue(appName, timestamp);
  }

  synchronized boolean isGlobalConsented(long timestamp) {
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
