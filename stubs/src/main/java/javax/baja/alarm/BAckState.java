// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.alarm;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BAckState extends BAlarmState {
  public static final BAckState acked = new BAckState(0, "acked");
  public static final BAckState unacked = new BAckState(1, "unacked");
  public static final BAckState ackPending = new BAckState(2, "ackPending");

  private BAckState(int o, String t) { super(o, t); }
  BAlarmState[] range() { return new BAlarmState[] {acked, unacked, ackPending}; }

  public static final Type TYPE = Sys.loadType(BAckState.class);
  public Type getType() { return TYPE; }
}
