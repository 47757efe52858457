/*
 * Builds a user-agent string of name/version pairs. One part comes from the LibraryVersion set the
 * component receives, and a second part comes from the global registrar. createComponent declares
 * the set dependency and leaves construction to the factory.
 */
package app.heartbeat;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;
import com.google.firebase.platforminfo.UserAgentPublisher;

import java.util.Iterator;
import java.util.Set;

public class DefaultUserAgentPublisher implements UserAgentPublisher {

  private final String userAgent;
  private final GlobalLibraryVersionRegistrar globalInfo;

  DefaultUserAgentPublisher(
      Set<LibraryVersion> heartbeatConsumers, GlobalLibraryVersionRegistrar globalHeartbeatInfo) {
    // The part built from the records passed in is fixed here. The registrar's versions are read
    // again on every getUserAgent call.
    this.userAgent = buildUserAgent(heartbeatConsumers);
    globalInfo = globalHeartbeatInfo;
  }

  public static Component<UserAgentPublisher> createComponent() {
    Component.Builder<UserAgentPublisher> builder = Component.builder(UserAgentPublisher.class);
    builder.add(Dependency.setOf(LibraryVersion.class));
    builder.factory(UserAgentPublisherComponentFactory.getInstance());
    return builder.build();
  }

  /**
   * Entries are joined as name/version with single spaces and none after the last; entries a 1.0
   * and b 2.1 give "a/1.0 b/2.1", and an empty set gives an empty string. The order follows the
   * set's iterator.
   */
  private static String buildUserAgent(Set<LibraryVersion> internalClients) {
    StringBuilder userAgent = new StringBuilder();
    for (Iterator<LibraryVersion> it = internalClients.iterator(); it.hasNext(); ) {
      LibraryVersion value = it.next();
      userAgent.append(value.getLibraryName());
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
    Set<LibraryVersion> globalHeartbeatInfo = globalInfo.getRegisteredVersions();
    // When the registrar has no versions, no separator is added.
    if (globalHeartbeatInfo.isEmpty()) {
      return userAgent;
    } else {
      // The registrar is queried a second time here to build the appended part.
      return userAgent + " " + buildUserAgent(globalInfo.getRegisteredVersions());
    }
  }

}
