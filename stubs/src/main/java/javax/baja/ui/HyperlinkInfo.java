// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.ui;

import javax.baja.naming.BOrd;
import javax.baja.ui.event.BMouseEvent;

public class HyperlinkInfo {
  public final BOrd ord;
  public final BMouseEvent event;
  public HyperlinkInfo(BOrd ord, BMouseEvent event) { this.ord = ord; this.event = event; }
  public BOrd getOrd() { return ord; }
}
