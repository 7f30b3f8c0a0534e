// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.control;

import javax.baja.control.util.BNumericOverride;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.*;

public class BNumericWritable extends BNumericPoint {
  /**
   * This stub declares only in1, in8, in10 and fallback, unlike the real writable point, which has
   * the full priority array in1 through in16.
   */
  public static final Property in1 = newProperty(0, new BStatusNumeric(0, BStatus.nullStatus), null);
  public static final Property in8 = newProperty(0, new BStatusNumeric(0, BStatus.nullStatus), null);
  public static final Property in10 = newProperty(0, new BStatusNumeric(0, BStatus.nullStatus), null);
  public static final Property fallback = newProperty(0, new BStatusNumeric(0, BStatus.nullStatus), null);
  public static final Action emergencyOverride = newAction(256, BDouble.make(0), null);
  public static final Action emergencyAuto = newAction(256, null);
  public static final Action override = newAction(256, new BNumericOverride(), null);
  public static final Action auto = newAction(256, null);
  public static final Action set = newAction(256, BDouble.make(0), null);
  public void doEmergencyOverride(BDouble v) { write("in1", v, null); }
  public void doEmergencyAuto() { write("in1", null, null); }
  public void doOverride(BNumericOverride o) { write("in8", o.get("value"), o); }
  public void doAuto() { write("in8", null, null); }
  public void doSet(BDouble v) { write("fallback", v, null); }
  public static final Type TYPE = Sys.loadType(BNumericWritable.class);
  public Type getType() { return TYPE; }
}
