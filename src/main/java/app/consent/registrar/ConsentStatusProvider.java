package app.consent.registrar;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

public class ConsentStatusProvider implements ConsentProvider {

  private ConsentStore storage;

  ConsentStatusProvider(Context context) {
    this.storage = ConsentStore.forContext(context);
  }

  public static Component<ConsentProvider> createComponent() {
    Component.Builder<ConsentProvider> builder = Component.builder(ConsentProvider.class);
    builder.add(Dependency.required(Context.class));
    builder.factory(ConsentComponentFactory.getInstance());
    return builder.build();
  }

  @Override
  public ConsentStatus getStatus(String appName) {
    // One timestamp is read and passed to both checks, so both are judged at the same instant.
    long currentTimestamp = System.currentTimeMillis();

    boolean sdkConsented = this.storage.isSdkConsented(appName, currentTimestamp);
    boolean globalConsented = this.storage.isGlobalConsented(currentTimestamp);

    // COMBINED has to be tested first. After it at most one flag is true, so the order of the next
    // two checks does not change the result.
    if (sdkConsented && globalConsented) {
      return ConsentStatus.COMBINED;
    }
    if (globalConsented) {
      return ConsentStatus.GLOBAL;
    }
    if (sdkConsented) {
      return ConsentStatus.SDK;
    }
    return ConsentStatus.NONE;
  }
}
