// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.ui.enums;

/** Enum constants, compared with ==. */
public final class BHalign {
  public static final BHalign left = new BHalign(0, "left"), center = new BHalign(1, "center"), right = new BHalign(2, "right"), fill = new BHalign(3, "fill");
  final int ordinal;
  final String tag;

  private BHalign(int ordinal, String tag) { this.ordinal = ordinal; this.tag = tag; }
  public int getOrdinal() { return ordinal; }
  public String getTag() { return tag; }
  public String toString() { return tag; }
}
