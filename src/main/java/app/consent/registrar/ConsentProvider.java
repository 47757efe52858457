package app.consent.registrar;

public interface ConsentProvider {
  ConsentStatus getStatus(String appName);
}
