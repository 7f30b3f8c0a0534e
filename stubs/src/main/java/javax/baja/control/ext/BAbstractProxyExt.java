// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.control.ext;

import javax.baja.sys.*;

/** Connects a control point to a driver; the owning point is the parent. */
public abstract class BAbstractProxyExt extends BComponent {
  /** Stand-in: the point of another station that the owning point stands for, whose actions it runs there; none here. */
  public BComponent getRemotePoint() { return null; }

  public static final Type TYPE = Sys.loadType(BAbstractProxyExt.class);
  public Type getType() { return TYPE; }
}
