// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.sys;

public final class Flags {
  public static final int READONLY = 1, TRANSIENT = 2, HIDDEN = 4, SUMMARY = 8, ASYNC = 16, OPERATOR = 256, METADATA = 16384;

  public static boolean isReadonly(BComplex c, Slot s) { return (c.getFlags(s) & READONLY) != 0; }
  public static boolean isHidden(BComplex c, Slot s) { return (c.getFlags(s) & HIDDEN) != 0; }
  public static boolean isOperator(BComplex c, Slot s) { return (c.getFlags(s) & OPERATOR) != 0; }
}
