// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.ui.text;

import javax.baja.ui.event.BFocusEvent;
import javax.baja.ui.event.BMouseEvent;

/** Input handling of a BTextEditor. */
public class TextController {
  BTextEditor editor;
  public BTextEditor getEditor() { return editor; }
  public void mouseReleased(BMouseEvent e) {}
  public void mouseMoved(BMouseEvent e) {}
  public void mouseExited(BMouseEvent e) {}
  public void focusGained(BFocusEvent e) {}
  public void focusLost(BFocusEvent e) {}
  /** Whether text the user types may be inserted. */
  protected boolean validateTextToInsert(String text) { return true; }
}
