// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.agent;

import javax.baja.sys.Type;

public abstract class AgentFilter {
  public abstract boolean include(AgentInfo a);

  public static AgentFilter is(Type t) {
    return new AgentFilter() {
      public boolean include(AgentInfo a) { return a.getAgentType() != null && a.getAgentType().getType().is(t); }
    };
  }
}
