// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.sys;

import java.util.Timer;
import java.util.TimerTask;

public final class Clock {
  private static final Timer timer = new Timer("Clock", true);

  private Clock() {}

  public static BAbsTime time() { return BAbsTime.now(); }
  public static long millis() { return System.currentTimeMillis(); }

  /** Invokes the action on the target every period until the ticket is cancelled. */
  public static Ticket schedulePeriodically(BComponent target, BRelTime period, Action action, BValue arg) {
    Ticket t = new Ticket();
    long p = Math.max(1, period.getMillis());
    timer.schedule(t.task = new TimerTask() { public void run() { target.invoke(action, arg); } }, p, p);
    return t;
  }

  public static class Ticket {
    TimerTask task;
    public void cancel() { task.cancel(); }
  }
}
