// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.ui.enums;

/** Enum constants, compared with ==. */
public final class BScrollBarPolicy {
  public static final BScrollBarPolicy asNeeded = new BScrollBarPolicy(0, "asNeeded"), always = new BScrollBarPolicy(1, "always"), never = new BScrollBarPolicy(2, "never");
  final int ordinal;
  final String tag;

  private BScrollBarPolicy(int ordinal, String tag) { this.ordinal = ordinal; this.tag = tag; }
  public int getOrdinal() { return ordinal; }
  public String getTag() { return tag; }
  public String toString() { return tag; }
  public static BScrollBarPolicy make(int ordinal) { return ordinal == 1 ? always : ordinal == 2 ? never : asNeeded; }
}
