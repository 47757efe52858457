package app.consent.registrar;

import android.content.Context;

import com.google.firebase.components.e_2;
import com.google.firebase.components.g_2;

/**
 * Stateless, so this one shared instance serves every request; each call to a builds a new
 * ConsentStatusProvider.
 */
final class ConsentComponentFactory implements g_2 {

  private static final ConsentComponentFactory INSTANCE = new ConsentComponentFactory();

  private ConsentComponentFactory() {
  }

  public static g_2 getInstance() {
    return INSTANCE;
  }

  @Override
  public Object a(e_2 container) {
    return new ConsentStatusProvider(container.a(Context.class));
  }
}
