package app.auth;

public final class ResourceIdsA {
  /**
   * Compile-time constant, inlined into callers; changing it needs them recompiled.
   */
  public static final int layoutId = 2131230926;
}
