package app.auth;

public final class ResourceIdsB {
  /**
   * Compile-time constants are inlined into callers, so recompile them after any change.
   */
  public static final int firstLayoutId = 2131492918;

  public static final int secondLayoutId = 2131492948;
}
