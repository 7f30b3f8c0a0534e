// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.ui.pane;

import javax.baja.ui.BWidget;

public class BSplitPane extends BPane {
  public void setWidget1(BWidget w) { child("widget1", w); }
  public void setWidget2(BWidget w) { child("widget2", w); }
}
