// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.ui.pane;

import javax.baja.gx.BBrush;
import javax.baja.gx.BSize;

public class BCanvasPane extends BPane {
  BBrush background;
  BSize viewSize;
  public void setBackground(BBrush b) { background = b; }
  public void setViewSize(BSize s) { viewSize = s; }
}
