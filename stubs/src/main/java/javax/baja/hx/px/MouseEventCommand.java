// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.hx.px;

import javax.baja.ui.BWidget;

public class MouseEventCommand {
  /** Whether the widget takes mouse events in the page: enabled and visible. */
  public static boolean isMouseEnabled(BWidget w) { return w != null && w.getEnabled() && w.getVisible(); }
}
