// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.ui.enums;

/** Enum constants, compared with ==. */
public final class BButtonStyle {
  public static final BButtonStyle normal = new BButtonStyle(0, "normal"), toolBar = new BButtonStyle(1, "toolBar");
  final int ordinal;
  final String tag;

  private BButtonStyle(int ordinal, String tag) { this.ordinal = ordinal; this.tag = tag; }
  public int getOrdinal() { return ordinal; }
  public String getTag() { return tag; }
  public String toString() { return tag; }
}
