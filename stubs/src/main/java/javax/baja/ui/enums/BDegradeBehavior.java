// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.ui.enums;

/** Enum constants, compared with ==. */
public final class BDegradeBehavior {
  public static final BDegradeBehavior none = new BDegradeBehavior(0, "none"), disable = new BDegradeBehavior(1, "disable"), hide = new BDegradeBehavior(2, "hide");
  final int ordinal;
  final String tag;

  private BDegradeBehavior(int ordinal, String tag) { this.ordinal = ordinal; this.tag = tag; }
  public int getOrdinal() { return ordinal; }
  public String getTag() { return tag; }
  public String toString() { return tag; }
}
