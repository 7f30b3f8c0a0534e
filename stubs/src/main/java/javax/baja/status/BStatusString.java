// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.status;

import javax.baja.sys.*;

public class BStatusString extends BStatusValue {
  public static final Property value = newProperty(0, "", null);
  public BStatusString() {}
  public BStatusString(String v, BStatus s) { setValue(v); setStatus(s); }
  public String getValue() { return getString(value); }
  public void setValue(String v) { setString(value, v, null); }
  public BValue getValueValue() { return get(value); }
  public void setValueValue(BValue v) { set(value, v, null); }
  public static final Type TYPE = Sys.loadType(BStatusString.class);
  public Type getType() { return TYPE; }
}
