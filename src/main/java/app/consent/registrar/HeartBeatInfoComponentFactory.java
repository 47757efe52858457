package app.consent.registrar;

import android.content.Context;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.heartbeatinfo.HeartBeatInfo;

/**
 * Stateless, so this one shared instance serves every request; each call to create builds a new
 * DefaultHeartBeatInfo.
 */
final class HeartBeatInfoComponentFactory implements ComponentFactory<HeartBeatInfo> {

  private static final HeartBeatInfoComponentFactory INSTANCE = new HeartBeatInfoComponentFactory();

  private HeartBeatInfoComponentFactory() {
  }

  public static ComponentFactory<HeartBeatInfo> getInstance() {
    return INSTANCE;
  }

  @Override
  public HeartBeatInfo create(ComponentContainer container) {
    return new DefaultHeartBeatInfo(container.get(Context.class));
  }
}
