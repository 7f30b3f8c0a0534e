// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.sys;

/** An icon is only its image ord; nothing is loaded. */
public final class BIcon extends BSimple {
  private final String ord;

  private BIcon(String ord) { this.ord = ord; }

  public static BIcon make(String ord) { return new BIcon(ord); }
  public static BIcon std(String file) { return make("module://icons/x16/" + file); }
  public String getOrd() { return ord; }
  public boolean equals(Object o) { return o instanceof BIcon && ((BIcon) o).ord.equals(ord); }
  public int hashCode() { return ord.hashCode(); }
  public String toString() { return ord; }
  public String encodeToString() { return ord; }
  public BObject decodeFromString(String s) { return make(s); }

  public static final Type TYPE = Sys.loadType(BIcon.class);
  public Type getType() { return TYPE; }
}
