// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.control;

import javax.baja.control.util.BOverride;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusBoolean;
import javax.baja.sys.*;

public class BBooleanWritable extends BBooleanPoint {
  /**
   * This stub declares only in1, in8, in10 and fallback, unlike the real writable point, which has
   * the full priority array in1 through in16.
   */
  public static final Property in1 = newProperty(0, new BStatusBoolean(false, BStatus.nullStatus), null);
  public static final Property in8 = newProperty(0, new BStatusBoolean(false, BStatus.nullStatus), null);
  public static final Property in10 = newProperty(0, new BStatusBoolean(false, BStatus.nullStatus), null);
  public static final Property fallback = newProperty(0, new BStatusBoolean(false, BStatus.nullStatus), null);
  public static final Action emergencyActive = newAction(256, null);
  public static final Action emergencyInactive = newAction(256, null);
  public static final Action emergencyAuto = newAction(256, null);
  public static final Action active = newAction(256, new BOverride(), null);
  public static final Action inactive = newAction(256, new BOverride(), null);
  public static final Action auto = newAction(256, null);
  public static final Action set = newAction(256, BBoolean.FALSE, null);
  public void doEmergencyActive() { write("in1", BBoolean.TRUE, null); }
  public void doEmergencyInactive() { write("in1", BBoolean.FALSE, null); }
  public void doEmergencyAuto() { write("in1", null, null); }
  public void doActive(BOverride o) { write("in8", BBoolean.TRUE, o); }
  public void doInactive(BOverride o) { write("in8", BBoolean.FALSE, o); }
  public void doAuto() { write("in8", null, null); }
  public void doSet(BBoolean v) { write("fallback", v, null); }
  public static final Type TYPE = Sys.loadType(BBooleanWritable.class);
  public Type getType() { return TYPE; }
}
