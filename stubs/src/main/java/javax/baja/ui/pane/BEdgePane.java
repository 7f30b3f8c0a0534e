// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.ui.pane;

import javax.baja.ui.BWidget;

/** Children "top", "bottom", "left", "right", "center". */
public class BEdgePane extends BPane {
  public BWidget getTop() { return child("top"); }
  public void setTop(BWidget w) { child("top", w); }
  public BWidget getBottom() { return child("bottom"); }
  public void setBottom(BWidget w) { child("bottom", w); }
  public BWidget getCenter() { return child("center"); }
  public void setCenter(BWidget w) { child("center", w); }
}
