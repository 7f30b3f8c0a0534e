// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.status;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** Status bits: ok = 0, fault = 2, down = 4, overridden = 32, null = 64. */
public final class BStatus extends BSimple {
  public static final int FAULT = 2, DOWN = 4, OVERRIDDEN = 32, NULL = 64;
  private final int bits;

  private BStatus(int bits) { this.bits = bits; }

  public static BStatus make(int bits) { return bits == 0 ? ok : bits == FAULT ? fault : bits == NULL ? nullStatus : new BStatus(bits); }
  public static final BStatus ok = new BStatus(0), fault = new BStatus(FAULT), nullStatus = new BStatus(NULL), DEFAULT = ok;

  public boolean isOk() { return bits == 0; }
  public boolean isFault() { return (bits & FAULT) != 0; }
  public boolean isNull() { return (bits & NULL) != 0; }
  public boolean equals(Object o) { return o instanceof BStatus && ((BStatus) o).bits == bits; }
  public int hashCode() { return bits; }
  /**
   * Only fault and null print by name here, and any other bits print as one raw number, so down
   * prints as {4}; Niagara prints names such as down or overridden for those flags.
   */
  public String toString() { return bits == 0 ? "{ok}" : "{" + (isFault() ? "fault" : "") + (isNull() ? "null" : "") + ((bits & ~(FAULT | NULL)) != 0 ? bits : "") + "}"; }
  public String encodeToString() { return String.valueOf(bits); }
  public BObject decodeFromString(String s) { return make(Integer.parseInt(s)); }

  public static final Type TYPE = Sys.loadType(BStatus.class);
  public Type getType() { return TYPE; }
}
