package app.consent.registrar;

import android.content.Context;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

/**
 * Stateless, so this one shared instance serves every request; each call to create builds a new
 * ConsentStatusProvider.
 */
final class ConsentComponentFactory implements ComponentFactory<ConsentProvider> {

  private static final ConsentComponentFactory INSTANCE = new ConsentComponentFactory();

  private ConsentComponentFactory() {
  }

  public static ComponentFactory<ConsentProvider> getInstance() {
    return INSTANCE;
  }

  @Override
  public ConsentProvider create(ComponentContainer container) {
    return new ConsentStatusProvider(container.get(Context.class));
  }
}
