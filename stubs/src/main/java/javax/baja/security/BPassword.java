// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.security;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BPassword extends BSimple {
  private final String value;

  private BPassword(String value) { this.value = value == null ? "" : value; }

  public static BPassword make(String v) { return new BPassword(v); }
  public String getValue() { return value; }
  public boolean validate(String s) { return value.equals(s); }
  public boolean equals(Object o) { return o instanceof BPassword && ((BPassword) o).value.equals(value); }
  public int hashCode() { return value.hashCode(); }
  public String toString() { return "****"; }
  /**
   * This stub gives back the plain stored text, while Niagara runs the password through a password
   * encoder.
   */
  public String encodeToString() { return value; }
  public BObject decodeFromString(String s) { return make(s); }

  public static final BPassword DEFAULT = make("");
  public static final Type TYPE = Sys.loadType(BPassword.class);
  public Type getType() { return TYPE; }
}
