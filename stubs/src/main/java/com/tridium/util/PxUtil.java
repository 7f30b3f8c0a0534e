// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package com.tridium.util;

import javax.baja.agent.AgentInfo;

public final class PxUtil {
  private PxUtil() {}

  /** A view agent made from a Px file (no agent type of its own). */
  public abstract static class PxAgent implements AgentInfo {}
}
