// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.ui.event;

import javax.baja.ui.BWidget;

/** 201 window closing. */
public class BWindowEvent extends BWidgetEvent {
  public BWindowEvent(int id, BWidget w) { super(id, w); }
}
