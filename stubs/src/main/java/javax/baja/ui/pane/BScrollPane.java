// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.ui.pane;

import javax.baja.gx.BBrush;
import javax.baja.ui.BWidget;

public class BScrollPane extends BPane {
  public BScrollPane() {}
  public BScrollPane(BWidget content) { setContent(content); }
  public BWidget getContent() { return child("content"); }
  public void setContent(BWidget w) { child("content", w); }
  /**
   * Ignores its argument here, while Niagara's scroll pane sets the viewport background.
   */
  public void setViewportBackground(BBrush b) {}
}
