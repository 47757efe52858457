package app.heartbeat;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** The library versions of the whole process, shared by every DefaultUserAgentPublisher. */
public class GlobalLibraryVersionRegistrar {

  private static volatile GlobalLibraryVersionRegistrar instance;

  private final Set<LibraryVersion> versions = new HashSet<>();

  public static GlobalLibraryVersionRegistrar getInstance() {
    if (instance == null) {
      synchronized (GlobalLibraryVersionRegistrar.class) {
        if (instance == null) {
          instance = new GlobalLibraryVersionRegistrar();
        }
      }
    }
    return instance;
  }

  Set<LibraryVersion> getRegisteredVersions() {
    synchronized (versions) {
      return Collections.unmodifiableSet(new HashSet<>(versions));
    }
  }
}
