// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.sys;

import javax.baja.data.BIDataValue;

public final class BString extends BSimple implements BIDataValue {
  private final String v;

  private BString(String v) { this.v = v == null ? "" : v; }

  public static BString make(String v) { return new BString(v); }
  public String getString() { return v; }
  public boolean equals(Object o) { return o instanceof BString && ((BString) o).v.equals(v); }
  public int hashCode() { return v.hashCode(); }
  public String toString() { return v; }
  public String encodeToString() { return v; }
  public BObject decodeFromString(String s) { return make(s); }

  public static final BString DEFAULT = make("");
  public static final Type TYPE = Sys.loadType(BString.class);
  public Type getType() { return TYPE; }
}
