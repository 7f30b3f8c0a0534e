// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.ui.event;

import javax.baja.ui.BWidget;

public class BKeyEvent extends BInputEvent {
  final int keyCode;
  final char keyChar;

  public BKeyEvent(int id, BWidget w, int modifiers, int keyCode, char keyChar) {
    super(id, w, modifiers);
    this.keyCode = keyCode; this.keyChar = keyChar;
  }
  public int getKeyCode() { return keyCode; }
  public char getKeyChar() { return keyChar; }
}
