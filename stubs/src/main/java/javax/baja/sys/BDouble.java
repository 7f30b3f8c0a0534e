// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.sys;

public final class BDouble extends BSimple {
  private final double v;

  private BDouble(double v) { this.v = v; }

  public static BDouble make(double v) { return new BDouble(v); }
  public double getDouble() { return v; }
  public boolean equals(Object o) { return o instanceof BDouble && Double.compare(((BDouble) o).v, v) == 0; }
  public int hashCode() { return Double.hashCode(v); }
  public String toString() { return v == Double.POSITIVE_INFINITY ? "+inf" : v == Double.NEGATIVE_INFINITY ? "-inf" : String.valueOf(v); }
  /**
   * Infinity encodes as Java's "Infinity", not as "+inf" or "-inf" as in a real Niagara BDouble.
   */
  public String encodeToString() { return String.valueOf(v); }
  public BObject decodeFromString(String s) { return make(s.equals("+inf") ? Double.POSITIVE_INFINITY : s.equals("-inf") ? Double.NEGATIVE_INFINITY : Double.parseDouble(s.trim())); }
  public static final BDouble POSITIVE_INFINITY = make(Double.POSITIVE_INFINITY), NEGATIVE_INFINITY = make(Double.NEGATIVE_INFINITY), NaN = make(Double.NaN);
  public static final BDouble DEFAULT = make((double) 0);
  public static final Type TYPE = Sys.loadType(BDouble.class);
  public Type getType() { return TYPE; }
}
