// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.alarm;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** Alarm class: a child component of the alarm service, looked up by slot name. */
public class BAlarmClass extends BComponent {
  public static final Type TYPE = Sys.loadType(BAlarmClass.class);
  public Type getType() { return TYPE; }
}
