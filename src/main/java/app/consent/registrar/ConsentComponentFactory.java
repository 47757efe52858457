package app.consent.registrar;

import android.content.Context;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.heartbeatinfo.HeartBeatInfo;

/**
 * Stateless, so this one shared instance serves every request; each call to create builds a new
 * ConsentStatusProvider.
 */
final class ConsentComponentFactory implements ComponentFactory<HeartBeatInfo> {

  private static final ConsentComponentFactory INSTANCE = new ConsentComponentFactory();

  private ConsentComponentFactory() {
  }

  public static ComponentFactory<HeartBeatInfo> getInstance() {
    return INSTANCE;
  }

  @Override
  public HeartBeatInfo create(ComponentContainer container) {
    return new ConsentStatusProvider(container.get(Context.class));
  }
}
