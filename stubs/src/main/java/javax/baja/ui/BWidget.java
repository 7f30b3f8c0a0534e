// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.ui;

import com.tridium.ui.awt.AwtShellManager;
import javax.baja.sys.*;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.baja.ui.event.BFocusEvent;
import javax.baja.ui.event.BWidgetEvent;

/** Widget tree = component tree: child widgets are property values. */
public class BWidget extends BComponent {
  public static final Type TYPE = Sys.loadType(BWidget.class);
  /**
   * There is one focus owner for the whole process in this stub, shared by every dialog; Niagara
   * tracks focus per window.
   */
  static BWidget focus;
  boolean enabled = true, visible = true;
  double pw, ph, w, h;
  AwtShellManager support;

  public BWidget getParentWidget() { return getParent() instanceof BWidget ? (BWidget) getParent() : null; }
  public BWidget[] getChildWidgets() { return getChildren(BWidget.class); }
  public boolean getEnabled() { return enabled; }
  public void setEnabled(boolean b) { enabled = b; }
  public boolean getVisible() { return visible; }
  public boolean isVisible() { return getVisible(); }
  public void setVisible(boolean b) { visible = b; }
  /**
   * Empty in this stub, so nothing is ever redrawn; in Niagara, repaint schedules the widget to be
   * painted again.
   */
  public void repaint() {}
  /**
   * Empty in this stub, so no layout pass runs and child bounds never change; in Niagara, relayout
   * schedules the widget to be laid out again.
   */
  public void relayout() {}
  public void computePreferredSize() {
    BWidget[] k = getChildWidgets();
    double a = k.length == 0 ? 80 : 0, b = k.length == 0 ? 20 : 0;
    for (BWidget c : k) { c.computePreferredSize(); a = Math.max(a, c.pw); b += c.ph; }
    setPreferredSize(a, b);
  }
  public void setPreferredSize(double pw, double ph) { this.pw = pw; this.ph = ph; }
  public double getPreferredWidth() { return pw; }
  public double getPreferredHeight() { return ph; }
  public void setSize(double w, double h) { this.w = w; this.h = h; }
  public Object widgetSupport(Object o) { if (support == null) support = new AwtShellManager(); return support; }

  /** Focus moves: the old owner gets focusLost, this one focusGained. */
  public void requestFocus() {
    BWidget o = focus;
    if (o == this) return;
    focus = this;
    if (o != null) dispatch(() -> o.focusLost(new BFocusEvent(1005, o)));
    dispatch(() -> focusGained(new BFocusEvent(1004, this)));
  }
  public void focusGained(BFocusEvent e) {}
  public void focusLost(BFocusEvent e) {}

  /** Running while it sits in a showing dialog (Workbench starts the widgets of an open window). */
  public boolean isRunning() {
    for (BWidget x = this; x != null; x = x.getParentWidget()) if (x instanceof BDialog && ((BDialog) x).isShowing()) return true;
    return super.isRunning();
  }
  /** Stand-in: true if this widget and all its ancestors are enabled and visible (a user can reach it). */
  public boolean isUsable() {
    for (BWidget x = this; x != null; x = x.getParentWidget()) if (!x.getEnabled() || !x.getVisible()) return false;
    return true;
  }
  /** A user acts on this widget: it must be usable, and it takes the focus. */
  protected boolean user() {
    if (!isUsable()) return false;
    requestFocus();
    return true;
  }
  /** Fires t for a user action with an event from this widget (id 1001 = action performed). */
  protected void fireUser(Topic t, int id) { dispatch(() -> fire(t, new BWidgetEvent(id, this), null)); }
  /** Runs an input event handler; as in the Workbench event loop a failure is logged, not thrown at the user. */
  protected static void dispatch(Runnable r) {
    try { r.run(); } catch (RuntimeException e) { Logger.getLogger("bajaui").log(Level.SEVERE, "event handler failed", e); }
  }
  protected BWidget child(String n) { BValue v = get(n); return v instanceof BWidget ? (BWidget) v : null; }
  protected void child(String n, BWidget v) {
    if (v == null) v = new BNullWidget();
    if (get(n) != null) set(n, v); else add(n, v);
  }
  protected static String str(Object o) { return o == null ? "" : o.toString(); }
}
