// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.status;

import javax.baja.sys.*;

public class BStatusEnum extends BStatusValue {
  public static final Property value = newProperty(0, BDynamicEnum.DEFAULT, null);
  public BStatusEnum() {}
  public BStatusEnum(BEnum v, BStatus s) { setValue(v); setStatus(s); }
  public BEnum getValue() { return (BEnum) get(value); }
  public BEnum getEnum() { return getValue(); }
  public void setValue(BEnum v) { set(value, v, null); }
  public BValue getValueValue() { return get(value); }
  public void setValueValue(BValue v) { set(value, v, null); }
  public static final Type TYPE = Sys.loadType(BStatusEnum.class);
  public Type getType() { return TYPE; }
}
