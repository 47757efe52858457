package app.consent.registrar;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;
import com.google.firebase.heartbeatinfo.HeartBeatInfo;
import com.google.firebase.heartbeatinfo.HeartBeatInfo.HeartBeat;

public class ConsentStatusProvider implements HeartBeatInfo {

  private ConsentStore storage;

  ConsentStatusProvider(Context context) {
    this.storage = ConsentStore.forContext(context);
  }

  public static Component<HeartBeatInfo> createComponent() {
    Component.Builder<HeartBeatInfo> builder = Component.builder(HeartBeatInfo.class);
    builder.add(Dependency.required(Context.class));
    builder.factory(ConsentComponentFactory.getInstance());
    return builder.build();
  }

  @Override
  public HeartBeat getHeartBeatCode(String appName) {
    // One timestamp is read and passed to both checks, so both are judged at the same instant.
    long currentTimestamp = System.currentTimeMillis();

    boolean sdkConsented = this.storage.isSdkConsented(appName, currentTimestamp);
    boolean globalConsented = this.storage.isGlobalConsented(currentTimestamp);

    // COMBINED has to be tested first. After it at most one flag is true, so the order of the next
    // two checks does not change the result.
    if (sdkConsented && globalConsented) {
      return HeartBeat.COMBINED;
    }
    if (globalConsented) {
      return HeartBeat.GLOBAL;
    }
    if (sdkConsented) {
      return HeartBeat.SDK;
    }
    return HeartBeat.NONE;
  }
}
