// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.sys;

import javax.baja.naming.BOrd;

/** The source side of a link. */
public class Knob {
  private final BLink link;

  Knob(BLink link) { this.link = link; }

  public BLink getLink() { return link; }
  public String getSourceSlotName() { return link.getSourceSlotName(); }
  public String getTargetSlotName() { return link.getTargetSlotName(); }
  public BComponent getTargetComponent() { return link.getTargetComponent(); }
  public BOrd getTargetOrd() { BComponent t = link.getTargetComponent(); return t == null ? BOrd.NULL : t.getHandleOrd(); }
}
