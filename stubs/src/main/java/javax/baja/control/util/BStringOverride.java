// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.control.util;

import javax.baja.sys.*;

public class BStringOverride extends BOverride {
  public static final Property value = newProperty(0, "", null);
  public String getValue() { return getString(value); }
  public void setValue(String v) { setString(value, v, null); }
  public static final Type TYPE = Sys.loadType(BStringOverride.class);
  public Type getType() { return TYPE; }
}
