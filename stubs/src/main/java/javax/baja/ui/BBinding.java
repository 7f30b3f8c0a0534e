// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.ui;

import javax.baja.naming.BOrd;
import javax.baja.naming.OrdTarget;
import javax.baja.sys.Property;
import javax.baja.ui.enums.BDegradeBehavior;

/** Binds its parent widget to the object its ord resolves to. */
public class BBinding extends javax.baja.sys.BComponent {
  public static final Property ord = newProperty(0, BOrd.NULL, null);
  /**
   * A plain field in this stub, always none, with no way to change it; in Niagara, degradeBehavior
   * is a settable property.
   */
  BDegradeBehavior degradeBehavior = BDegradeBehavior.none;

  public BOrd getOrd() { return (BOrd) get(ord); }
  public void setOrd(BOrd v) { set(ord, v, null); }
  public BDegradeBehavior getDegradeBehavior() { return degradeBehavior; }
  public BWidget getWidget() { return getParent() instanceof BWidget ? (BWidget) getParent() : null; }
  /** The resolved target, or null if the ord is null or does not resolve. */
  public OrdTarget getTarget() {
    try { return getOrd().isNull() ? null : getOrd().resolve(); }
    catch (Exception e) { return null; }
  }
  public boolean isBound() { return getTarget() != null; }
}
