// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.ui.event;

import javax.baja.ui.BWidget;

/** 1004 focus gained, 1005 focus lost. */
public class BFocusEvent extends BWidgetEvent {
  public BFocusEvent(int id, BWidget w) { super(id, w); }
}
