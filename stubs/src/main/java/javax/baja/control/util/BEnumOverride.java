// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.control.util;

import javax.baja.sys.*;

public class BEnumOverride extends BOverride {
  public static final Property value = newProperty(0, BDynamicEnum.DEFAULT, null);
  public BDynamicEnum getValue() { return (BDynamicEnum) get(value); }
  public void setValue(BDynamicEnum v) { set(value, v, null); }
  public static final Type TYPE = Sys.loadType(BEnumOverride.class);
  public Type getType() { return TYPE; }
}
