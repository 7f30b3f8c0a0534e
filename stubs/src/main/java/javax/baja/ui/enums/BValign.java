// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.ui.enums;

/** Enum constants, compared with ==. */
public final class BValign {
  public static final BValign top = new BValign(0, "top"), center = new BValign(1, "center"), bottom = new BValign(2, "bottom"), fill = new BValign(3, "fill");
  final int ordinal;
  final String tag;

  private BValign(int ordinal, String tag) { this.ordinal = ordinal; this.tag = tag; }
  public int getOrdinal() { return ordinal; }
  public String getTag() { return tag; }
  public String toString() { return tag; }
}
