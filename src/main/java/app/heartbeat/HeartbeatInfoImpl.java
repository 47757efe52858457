package app.heartbeat;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;
import com.google.firebase.platforminfo.UserAgentPublisher;

import java.util.Iterator;
import java.util.Set;

public class HeartbeatInfoImpl implements UserAgentPublisher {

  private final String userAgent;
  private final HeartbeatController globalInfo;

  HeartbeatInfoImpl(
      Set<HeartbeatRecord> heartbeatConsumers, HeartbeatController globalHeartbeatInfo) {
    // The part built from the records passed in is fixed here. The controller's records are read
    // again on every getUserAgent call.
    this.userAgent = buildUserAgent(heartbeatConsumers);
    globalInfo = globalHeartbeatInfo;
  }

  public static Component<UserAgentPublisher> createComponent() {
    Component.Builder<UserAgentPublisher> builder = Component.builder(UserAgentPublisher.class);
    builder.add(Dependency.setOf(HeartbeatRecord.class));
    builder.factory(HeartbeatComponentFactory.getInstance());
    return builder.build();
  }

  /**
   * Each record becomes "name/version", joined by single spaces with no trailing space. For
   * example, records (a, 1) and (b, 2) give "a/1 b/2". An empty set gives "". The order follows
   * the set's iteration order.
   */
  private static String buildUserAgent(Set<HeartbeatRecord> internalClients) {
    StringBuilder userAgent = new StringBuilder();
    for (Iterator<HeartbeatRecord> it = internalClients.iterator(); it.hasNext(); ) {
      HeartbeatRecord value = it.next();
      userAgent.append(value.getSdkName());
      userAgent.append('/');
      userAgent.append(value.getVersion());
      if (it.hasNext()) {
        userAgent.append(' ');
      }
    }
    return userAgent.toString();
  }

  @Override
  public String getUserAgent() {
    Set<HeartbeatRecord> globalHeartbeatInfo = globalInfo.getRecords();
    // When the controller has no records, no separator is added.
    if (globalHeartbeatInfo.isEmpty()) {
      return userAgent;
    } else {
      return userAgent + " " + buildUserAgent(globalInfo.getRecords());
    }
  }

}
