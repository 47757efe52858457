package app.heartbeat;

import runtime.RuntimeVersion;

public final class LibraryVersionProvider {

  /**
   * Returns null instead of throwing when the runtime class cannot be loaded, so callers must
   * handle null.
   */
  public static String getVersion() {
    try {
      return RuntimeVersion.CURRENT.toString();
    } catch (NoClassDefFoundError ignored) {
      // the runtime library is not on the classpath
      return null;
    }
  }
}
