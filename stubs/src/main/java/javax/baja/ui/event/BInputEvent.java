// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.ui.event;

import javax.baja.ui.BWidget;

public class BInputEvent extends BWidgetEvent {
  /** AWT modifier masks. */
  public static final int BUTTON1_MASK = 16, BUTTON2_MASK = 8;
  final int modifiers;

  public BInputEvent(int id, BWidget w, int modifiers) { super(id, w); this.modifiers = modifiers; }
  public int getModifiers() { return modifiers; }
}
