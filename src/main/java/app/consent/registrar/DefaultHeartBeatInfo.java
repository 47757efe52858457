/*
 * Registers a HeartBeatInfo component that needs a Context. For each request it asks the shared
 * HeartBeatInfoStorage whether an SDK heartbeat and a global heartbeat are due, and folds both
 * answers into one HeartBeat value.
 */
package app.consent.registrar;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;
import com.google.firebase.heartbeatinfo.HeartBeatInfo;
import com.google.firebase.heartbeatinfo.HeartBeatInfo.HeartBeat;

public class DefaultHeartBeatInfo implements HeartBeatInfo {

  private HeartBeatInfoStorage storage;

  DefaultHeartBeatInfo(Context context) {
    this.storage = HeartBeatInfoStorage.getInstance(context);
  }

  public static Component<HeartBeatInfo> createComponent() {
    Component.Builder<HeartBeatInfo> builder = Component.builder(HeartBeatInfo.class);
    builder.add(Dependency.required(Context.class));
    builder.factory(HeartBeatInfoComponentFactory.getInstance());
    return builder.build();
  }

  @Override
  public HeartBeat getHeartBeatCode(String appName) {
    // One timestamp is taken so that both checks are judged at the same moment.
    long currentTimestamp = System.currentTimeMillis();

    boolean shouldSendSdk = this.storage.shouldSendSdkHeartBeat(appName, currentTimestamp);
    boolean shouldSendGlobal = this.storage.shouldSendGlobalHeartBeat(currentTimestamp);

    // Both due gives COMBINED, only global gives GLOBAL, only SDK gives SDK, and neither gives
    // NONE.
    if (shouldSendSdk && shouldSendGlobal) {
      return HeartBeat.COMBINED;
    }
    if (shouldSendGlobal) {
      return HeartBeat.GLOBAL;
    }
    if (shouldSendSdk) {
      return HeartBeat.SDK;
    }
    return HeartBeat.NONE;
  }
}
