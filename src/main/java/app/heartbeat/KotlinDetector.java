package app.heartbeat;

import kotlin.KotlinVersion;

public final class KotlinDetector {

  /**
   * Returns null instead of throwing when the runtime class cannot be loaded, so callers must
   * handle null.
   */
  public static String getVersion() {
    try {
      return KotlinVersion.CURRENT.toString();
    } catch (NoClassDefFoundError ignored) {
      // the runtime library is not on the classpath
      return null;
    }
  }
}
