package app.heartbeat;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** The records of the whole process, shared by every HeartbeatInfoImpl. */
public class HeartbeatController {

  private static volatile HeartbeatController instance;

  private final Set<HeartbeatRecord> records = new HashSet<>();

  public static HeartbeatController getInstance() {
    if (instance == null) {
      synchronized (HeartbeatController.class) {
        if (instance == null) {
          instance = new HeartbeatController();
        }
      }
    }
    return instance;
  }

  Set<HeartbeatRecord> getRecords() {
    synchronized (records) {
      return Collections.unmodifiableSet(new HashSet<>(records));
    }
  }
}
