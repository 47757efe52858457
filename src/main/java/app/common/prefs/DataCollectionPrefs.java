/*
 * Decides once, at construction, whether data collection is on, and holds that answer in an
 * AtomicBoolean that isEnabled reads. The answer comes first from a private preferences file named
 * with the given key suffix, then from the app manifest's meta-data, and otherwise defaults to
 * true.
 */
package app.common.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.firebase.events.Publisher;

import java.util.concurrent.atomic.AtomicBoolean;

public class DataCollectionPrefs {

  private final Context appContext;

  private final AtomicBoolean enabled;

  private final SharedPreferences prefs;

  private final Publisher eventLogger;

  public DataCollectionPrefs(Context context, String keysuffix, Publisher eventLogger) {
    this.appContext = getSafeContext(context);
    this.prefs =
        appContext.getSharedPreferences(
            "com.google.firebase.common.prefs:" + keysuffix, Context.MODE_PRIVATE);
    this.eventLogger = eventLogger;
    this.enabled = new AtomicBoolean(loadDefaultEnabled());
  }

  /**
   * On Android N and later, the preferences are opened in device-protected storage, which can be
   * read before the user first unlocks the device; a context already in that storage is used as it
   * is.
   */
  private static Context getSafeContext(Context appContext) {
    Context storageContext;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !androidx.core.content.ContextCompat.isDeviceProtectedStorage(appContext)) {
      storageContext = androidx.core.content.ContextCompat.createDeviceProtectedStorageContext(appContext);
    } else {
      storageContext = appContext;
    }
    return storageContext;
  }

  /**
   * A stored preference wins over the manifest; a stored false returns false even if the manifest
   * meta-data says true.
   */
  private boolean loadDefaultEnabled() {
    if (prefs.contains("firebase_data_collection_default_enabled")) {
      return prefs.getBoolean("firebase_data_collection_default_enabled", true);
    }

    try {
      PackageManager pm = appContext.getPackageManager();
      if (pm != null) {
        ApplicationInfo applicationInfo =
            pm.getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
        if (applicationInfo != null
            && applicationInfo.metaData != null
            && applicationInfo.metaData.containsKey("firebase_data_collection_default_enabled")) {
          return applicationInfo.metaData.getBoolean("firebase_data_collection_default_enabled");
        }
      }
    } catch (PackageManager.NameNotFoundException e) {
    }
    // Reached when neither source has the key or the package lookup throws NameNotFoundException.
    return true;
  }

  public boolean isEnabled() {
    return enabled.get();
  }
}
