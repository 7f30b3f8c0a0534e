// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.sys;

import javax.baja.agent.AgentList;

public abstract class BObject implements BIObject {
  public Type getType() { return Sys.loadType(getClass()); }
  public String toString(Context cx) { return toString(); }
  public BComponent asComponent() { return (BComponent) this; }
  public BComplex asComplex() { return (BComplex) this; }
  public BValue asValue() { return (BValue) this; }
  public <T> T as(Class<T> c) { return c.isInstance(this) ? c.cast(this) : null; }
  public AgentList getAgents(Context cx) { return Sys.getRegistry().getAgents(getType().getTypeInfo()); }
}
