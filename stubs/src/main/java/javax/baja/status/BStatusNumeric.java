// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.status;

import javax.baja.sys.*;

public class BStatusNumeric extends BStatusValue {
  public static final Property value = newProperty(0, 0d, null);
  public BStatusNumeric() {}
  public BStatusNumeric(double v, BStatus s) { setValue(v); setStatus(s); }
  public double getValue() { return getDouble(value); }
  public void setValue(double v) { setDouble(value, v, null); }
  public BValue getValueValue() { return get(value); }
  public void setValueValue(BValue v) { set(value, v, null); }
  public static final Type TYPE = Sys.loadType(BStatusNumeric.class);
  public Type getType() { return TYPE; }
}
