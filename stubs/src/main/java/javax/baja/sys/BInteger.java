// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.sys;

public final class BInteger extends BSimple {
  private final int v;

  private BInteger(int v) { this.v = v; }

  public static BInteger make(int v) { return new BInteger(v); }
  public int getInt() { return v; }
  public boolean equals(Object o) { return o instanceof BInteger && ((BInteger) o).v == v; }
  public int hashCode() { return v; }
  public String toString() { return String.valueOf(v); }
  public String encodeToString() { return String.valueOf(v); }
  public BObject decodeFromString(String s) { return make(Integer.parseInt(s.trim())); }
  public static final BInteger MAX_VALUE = make(Integer.MAX_VALUE);
  public static final BInteger DEFAULT = make((int) 0);
  public static final Type TYPE = Sys.loadType(BInteger.class);
  public Type getType() { return TYPE; }
}
