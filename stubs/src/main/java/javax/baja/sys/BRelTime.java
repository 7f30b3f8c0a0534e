// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.sys;

public final class BRelTime extends BSimple {
  private final long ms;

  private BRelTime(long ms) { this.ms = ms; }

  public static BRelTime make(long ms) { return new BRelTime(ms); }
  public long getMillis() { return ms; }
  public boolean equals(Object o) { return o instanceof BRelTime && ((BRelTime) o).ms == ms; }
  public int hashCode() { return Long.hashCode(ms); }
  public String toString() { return String.valueOf(ms); }
  public String encodeToString() { return String.valueOf(ms); }
  public BObject decodeFromString(String s) { return make(Long.parseLong(s.trim())); }

  public static final BRelTime DEFAULT = make(0);
  public static final Type TYPE = Sys.loadType(BRelTime.class);
  public Type getType() { return TYPE; }
}
