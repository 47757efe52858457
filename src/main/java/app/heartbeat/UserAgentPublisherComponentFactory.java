package app.heartbeat;

/**
 * Stateless single shared instance. Each call builds a DefaultUserAgentPublisher from the
 * LibraryVersion set and the shared registrar.
 */
final class UserAgentPublisherComponentFactory implements com.google.firebase.components.ComponentFactory<com.google.firebase.platforminfo.UserAgentPublisher> {

  private static final UserAgentPublisherComponentFactory INSTANCE = new UserAgentPublisherComponentFactory();

  private UserAgentPublisherComponentFactory() {
  }

  public static com.google.firebase.components.ComponentFactory<com.google.firebase.platforminfo.UserAgentPublisher> getInstance() {
    return INSTANCE;
  }

  @Override
  public com.google.firebase.platforminfo.UserAgentPublisher create(com.google.firebase.components.ComponentContainer container) {
    return new DefaultUserAgentPublisher(
        container.setOf(LibraryVersion.class), GlobalLibraryVersionRegistrar.getInstance());
  }
}
