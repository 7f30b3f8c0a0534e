// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.sys;

public final class BLong extends BSimple {
  private final long v;

  private BLong(long v) { this.v = v; }

  public static BLong make(long v) { return new BLong(v); }
  public long getLong() { return v; }
  public boolean equals(Object o) { return o instanceof BLong && ((BLong) o).v == v; }
  public int hashCode() { return Long.hashCode(v); }
  public String toString() { return String.valueOf(v); }
  public String encodeToString() { return String.valueOf(v); }
  public BObject decodeFromString(String s) { return make(Long.parseLong(s.trim())); }
  
  public static final BLong DEFAULT = make((long) 0);
  public static final Type TYPE = Sys.loadType(BLong.class);
  public Type getType() { return TYPE; }
}
