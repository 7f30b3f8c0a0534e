// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.sys;

import javax.baja.data.BIDataValue;

/** Only the two instances TRUE and FALSE exist. */
public final class BBoolean extends BSimple implements BIDataValue {
  public static final BBoolean TRUE = new BBoolean(true), FALSE = new BBoolean(false), DEFAULT = FALSE;
  private final boolean v;

  private BBoolean(boolean v) { this.v = v; }

  public static BBoolean make(boolean v) { return v ? TRUE : FALSE; }
  public static BBoolean make(String s) { return make("true".equalsIgnoreCase(s.trim())); }
  public boolean getBoolean() { return v; }
  public static String toString(boolean v, Context cx) {
    BObject t = cx == null ? null : cx.getFacet(v ? "trueText" : "falseText");
    return t != null ? t.toString() : String.valueOf(v);
  }
  public String toString() { return String.valueOf(v); }
  public String toString(Context cx) { return toString(v, cx); }
  public String encodeToString() { return String.valueOf(v); }
  public BObject decodeFromString(String s) { return make(s); }

  public static final Type TYPE = Sys.loadType(BBoolean.class);
  public Type getType() { return TYPE; }
}
