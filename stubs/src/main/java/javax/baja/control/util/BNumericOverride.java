// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.control.util;

import javax.baja.sys.*;

public class BNumericOverride extends BOverride {
  public static final Property value = newProperty(0, 0d, null);
  public double getValue() { return getDouble(value); }
  public void setValue(double v) { setDouble(value, v, null); }
  public static final Type TYPE = Sys.loadType(BNumericOverride.class);
  public Type getType() { return TYPE; }
}
