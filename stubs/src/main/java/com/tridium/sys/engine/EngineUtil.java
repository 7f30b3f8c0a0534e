// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package com.tridium.sys.engine;

import javax.baja.sys.BComponent;
import javax.baja.sys.BLink;
import javax.baja.sys.Knob;

public final class EngineUtil {
  private EngineUtil() {}

  /** Deactivates the links into the component and the links it is the source of. */
  public static void deactivateLinks(BComponent c) {
    for (BLink l : c.getLinks()) l.deactivate();
    for (Knob k : c.getKnobs()) k.getLink().deactivate();
  }
}
