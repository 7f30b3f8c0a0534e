// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package com.tridium.sys.schema;

import javax.baja.sys.BComponent;

/** Framework view of a component's slots (BComponent.fw(1)); only the handle is reachable here. */
public class ComponentSlotMap {
  private final BComponent component;

  public ComponentSlotMap(BComponent component) { this.component = component; }

  public void setHandle(Object h) { component.setHandleInSpace(h); }
}
