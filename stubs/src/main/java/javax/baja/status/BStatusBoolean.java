// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.status;

import javax.baja.sys.*;

public class BStatusBoolean extends BStatusValue {
  public static final Property value = newProperty(0, false, null);
  public BStatusBoolean() {}
  public BStatusBoolean(boolean v, BStatus s) { setValue(v); setStatus(s); }
  public boolean getValue() { return getBoolean(value); }
  public void setValue(boolean v) { setBoolean(value, v, null); }
  public BValue getValueValue() { return get(value); }
  public void setValueValue(BValue v) { set(value, v, null); }
  public static final Type TYPE = Sys.loadType(BStatusBoolean.class);
  public Type getType() { return TYPE; }
}
