package app.heartbeat;

/**
 * Stateless single shared instance. Each call builds a HeartbeatInfoImpl from the HeartbeatRecord
 * set and the shared controller.
 */
final class HeartbeatComponentFactory implements com.google.firebase.components.g_2 {

  private static final HeartbeatComponentFactory INSTANCE = new HeartbeatComponentFactory();

  private HeartbeatComponentFactory() {
  }

  public static com.google.firebase.components.g_2 getInstance() {
    return INSTANCE;
  }

  @Override
  public Object a(com.google.firebase.components.e_2 container) {
    return new HeartbeatInfoImpl(
        container.d(HeartbeatRecord.class), HeartbeatController.getInstance());
  }
}
