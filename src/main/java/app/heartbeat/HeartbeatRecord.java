package app.heartbeat;

public interface HeartbeatRecord {
  String getSdkName();

  String getVersion();
}
