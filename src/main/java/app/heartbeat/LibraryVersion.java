package app.heartbeat;

public interface LibraryVersion {
  String getLibraryName();

  String getVersion();
}
