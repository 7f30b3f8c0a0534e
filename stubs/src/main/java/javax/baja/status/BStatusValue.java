// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.status;

import javax.baja.sys.*;

/** A value with a status; a null status means "no value" (an inactive priority level). */
public abstract class BStatusValue extends BStruct {
  public static final Property status = newProperty(0, BStatus.ok, null);
  public BStatus getStatus() { return (BStatus) get(status); }
  public void setStatus(BStatus v) { set(status, v, null); }
  public abstract BValue getValueValue();
  public abstract void setValueValue(BValue v);
  public String toString() { return toString(null); }
  public String toString(Context cx) { return getValueValue() + (getStatus().isOk() ? "" : " " + getStatus()); }
  public static final Type TYPE = Sys.loadType(BStatusValue.class);
  public Type getType() { return TYPE; }
}
