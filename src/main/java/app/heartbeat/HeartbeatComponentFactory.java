package app.heartbeat;

/**
 * Stateless single shared instance. Each call builds a HeartbeatInfoImpl from the HeartbeatRecord
 * set and the shared controller.
 */
final class HeartbeatComponentFactory implements com.google.firebase.components.ComponentFactory<com.google.firebase.platforminfo.UserAgentPublisher> {

  private static final HeartbeatComponentFactory INSTANCE = new HeartbeatComponentFactory();

  private HeartbeatComponentFactory() {
  }

  public static com.google.firebase.components.ComponentFactory<com.google.firebase.platforminfo.UserAgentPublisher> getInstance() {
    return INSTANCE;
  }

  @Override
  public com.google.firebase.platforminfo.UserAgentPublisher create(com.google.firebase.components.ComponentContainer container) {
    return new HeartbeatInfoImpl(
        container.setOf(HeartbeatRecord.class), HeartbeatController.getInstance());
  }
}
