// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package com.tridium.util;

import javax.baja.agent.AgentInfo;
import javax.baja.registry.TypeInfo;
import javax.baja.sys.BIcon;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;

public final class PxUtil {
  private PxUtil() {}

  /** A view agent made from a Px file (no agent type of its own). */
  public static class PxAgent implements AgentInfo {
    private final String id, name;

    public PxAgent(String id, String name) { this.id = id; this.name = name; }

    public String getAgentId() { return id; }
    public String getDisplayName(Context cx) { return name; }
    public BIcon getIcon(Context cx) { return BIcon.std("views/pxView.png"); }
    public BObject getInstance() { return null; }
    public TypeInfo getAgentType() { return null; }
    public String getRequiredPermissions() { return "r"; }
  }
}
