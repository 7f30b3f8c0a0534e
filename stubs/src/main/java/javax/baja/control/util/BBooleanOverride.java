// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.control.util;

import javax.baja.sys.*;

public class BBooleanOverride extends BOverride {
  public static final Property value = newProperty(0, false, null);
  public boolean getValue() { return getBoolean(value); }
  public void setValue(boolean v) { setBoolean(value, v, null); }
  public static final Type TYPE = Sys.loadType(BBooleanOverride.class);
  public Type getType() { return TYPE; }
}
