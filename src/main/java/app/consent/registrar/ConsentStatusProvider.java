package app.consent.registrar;

import android.content.Context;

import com.google.firebase.components.d_2;
import com.google.firebase.components.n;

public class ConsentStatusProvider implements ConsentProvider {

  private ConsentStore storage;

  ConsentStatusProvider(Context context) {
    this.storage = ConsentStore.forContext(context);
  }

  public static d_2<ConsentProvider> createComponent() {
    d_2.b builder = d_2.a(ConsentProvider.class);
    builder.b(n.g(Context.class));
    builder.f(ConsentComponentFactory.getInstance());
    return builder.d();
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
