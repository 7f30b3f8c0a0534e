// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.sys;

public final class BFloat extends BSimple {
  private final float v;

  private BFloat(float v) { this.v = v; }

  public static BFloat make(float v) { return new BFloat(v); }
  public float getFloat() { return v; }
  public boolean equals(Object o) { return o instanceof BFloat && Float.compare(((BFloat) o).v, v) == 0; }
  public int hashCode() { return Float.hashCode(v); }
  public String toString() { return String.valueOf(v); }
  public String encodeToString() { return String.valueOf(v); }
  public BObject decodeFromString(String s) { return make(Float.parseFloat(s.trim())); }
  
  public static final BFloat DEFAULT = make((float) 0);
  public static final Type TYPE = Sys.loadType(BFloat.class);
  public Type getType() { return TYPE; }
}
