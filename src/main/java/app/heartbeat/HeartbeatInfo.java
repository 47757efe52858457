package app.heartbeat;

public interface HeartbeatInfo {
  String getUserAgent();
}
