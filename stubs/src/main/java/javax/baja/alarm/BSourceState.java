// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.alarm;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BSourceState extends BAlarmState {
  public static final BSourceState normal = new BSourceState(0, "normal");
  public static final BSourceState offnormal = new BSourceState(1, "offnormal");
  public static final BSourceState fault = new BSourceState(2, "fault");
  public static final BSourceState alert = new BSourceState(3, "alert");

  private BSourceState(int o, String t) { super(o, t); }
  BAlarmState[] range() { return new BAlarmState[] {normal, offnormal, fault, alert}; }

  public static final Type TYPE = Sys.loadType(BSourceState.class);
  public Type getType() { return TYPE; }
}
