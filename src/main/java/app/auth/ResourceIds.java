package app.auth;

public final class ResourceIds {
  /**
   * Compile-time constant, inlined into callers; changing it needs them recompiled.
   */
  public static final int pinDialogBackground = 2131230926;

  /**
   * Compile-time constants are inlined into callers, so recompile them after any change.
   */
  public static final int pinDialogLayout = 2131492918;

  public static final int mainActivityLayout = 2131492948;

  /**
   * Compile-time constant, inlined into callers; changing it needs them recompiled.
   */
  public static final int pinDialogTheme = 2131886094;
}
