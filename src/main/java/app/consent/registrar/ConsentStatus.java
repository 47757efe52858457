package app.consent.registrar;

public enum ConsentStatus {
  NONE,
  SDK,
  GLOBAL,
  COMBINED
}
