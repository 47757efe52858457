package app.auth;

public final class ResourceIdsC {
  /**
   * Compile-time constant, inlined into callers; changing it needs them recompiled.
   */
  public static final int stringId = 2131886094;
}
