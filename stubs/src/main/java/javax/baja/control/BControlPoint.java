// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.control;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import javax.baja.control.ext.BAbstractProxyExt;
import javax.baja.control.ext.BNullProxyExt;
import javax.baja.control.util.BOverride;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusValue;
import javax.baja.sys.*;

/**
 * A point with an out value. Writables add the priority levels in1 (emergency), in8 (override),
 * in10 (input, link target) and fallback (set): out follows the first level whose status is not null.
 */
public abstract class BControlPoint extends BComponent {
  public static final Property facets = newProperty(0, BFacets.NULL, null);
  public static final Property proxyExt = newProperty(0, new BNullProxyExt(), null);
  public BAbstractProxyExt getProxyExt() { return (BAbstractProxyExt) get(proxyExt); }
  public BStatusValue getOutStatusValue() { return (BStatusValue) get("out"); }

  /** A point whose proxy ext stands for a point of another station runs that point's actions there (on a copy of arg). */
  public BValue invoke(Action a, BValue arg, Context cx) {
    BComponent r = getProxyExt().getRemotePoint();
    Action ra = r == null ? null : r.getAction(a.getName());
    return ra == null ? super.invoke(a, arg, cx) : r.invoke(ra, arg == null ? null : arg.newCopy(true), cx);
  }

  private static final String[] LEVELS = { "in1", "in8", "in10", "fallback" };
  private static final Timer TIMER = new Timer("overrideExpiry", true);
  private Object overrideToken;

  /**
   * Out is set here straight from four levels, in1, in8, in10 and fallback, while Niagara
   * writables weigh in1 to in16 plus fallback.
   */
  protected void changed(Property p, Context cx) {
    if (get("fallback") == null || !Arrays.asList(LEVELS).contains(p.getName())) return;
    for (String n : LEVELS) {
      BStatusValue v = (BStatusValue) get(n);
      if (!v.getStatus().isNull() || n.equals("fallback")) {
        BStatusValue o = (BStatusValue) getOutStatusValue().newCopy();
        o.setValueValue(v.getValueValue());
        o.setStatus(v.getStatus());
        set("out", o);
        return;
      }
    }
  }

  /** Writes a level (raw null releases it); an override with a positive duration is released when it expires. */
  protected void write(String level, BValue raw, BOverride o) {
    BStatusValue v = (BStatusValue) get(level).newCopy();
    if (raw != null) v.setValueValue(raw);
    v.setStatus(raw == null ? BStatus.nullStatus : BStatus.ok);
    Object t = new Object();
    if (level.equals("in8")) overrideToken = t;
    set(level, v);
    long d = o == null ? 0 : o.getDuration().getMillis();
    // Expiry runs on this timer only, while Niagara writables also show it in an
    // overrideExpiration slot, which is absent here.
    if (d > 0) TIMER.schedule(new TimerTask() { public void run() { if (overrideToken == t) write(level, null, null); } }, d);
  }

  public static final Type TYPE = Sys.loadType(BControlPoint.class);
  public Type getType() { return TYPE; }
}
