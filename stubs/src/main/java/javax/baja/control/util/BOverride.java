// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.control.util;

import javax.baja.sys.*;

/** Argument of an override action: how long it lasts (0 = until auto) and the longest duration offered. */
public class BOverride extends BStruct {
  public static final Property duration = newProperty(0, BRelTime.DEFAULT, null);
  public static final Property maxOverrideDuration = newProperty(0, BRelTime.DEFAULT, null);
  public BRelTime getDuration() { return (BRelTime) get(duration); }
  public void setDuration(BRelTime v) { set(duration, v, null); }
  public BRelTime getMaxOverrideDuration() { return (BRelTime) get(maxOverrideDuration); }
  public void setMaxOverrideDuration(BRelTime v) { set(maxOverrideDuration, v, null); }
  public static final Type TYPE = Sys.loadType(BOverride.class);
  public Type getType() { return TYPE; }
}
