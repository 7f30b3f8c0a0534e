// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.ui.event;

import javax.baja.ui.BWidget;

/** Ids as in AWT: 500 clicked, 501 pressed, 502 released. */
public class BMouseEvent extends BInputEvent {
  /**
   * x, y and clickCount are dropped here, while Niagara's mouse event keeps them.
   */
  public BMouseEvent(int id, BWidget w, int modifiers, double x, double y, int clickCount) {
    super(id, w, modifiers);
  }
  public boolean isButton1Down() { return (modifiers & BUTTON1_MASK) != 0; }
  public boolean isButton2Down() { return (modifiers & BUTTON2_MASK) != 0; }
}
