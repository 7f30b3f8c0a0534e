// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.registry;

import javax.baja.agent.AgentList;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** A registered type, known by spec and class name before its class is loaded. */
public class TypeInfo {
  final String module, name, className;

  TypeInfo(String module, String name, String className) { this.module = module; this.name = name; this.className = className; }

  public String getModuleName() { return module; }
  public String getTypeName() { return name; }
  public String getTypeSpec() { return module + ":" + name; }
  public String getDisplayName(Context cx) { return name; }
  public Class<?> getTypeClass() { return Sys.getRegistry().load(className); }
  public Type getType() { return Sys.loadType(getTypeClass()); }
  public BObject getInstance() { return getType().getInstance(); }
  public boolean isAbstract() { return getType().isAbstract(); }
  public boolean is(TypeInfo t) { return t != null && t.getTypeClass().isAssignableFrom(getTypeClass()); }
  public AgentList getAgents(Context cx) { return Sys.getRegistry().getAgents(this); }
  public String toString() { return getTypeSpec(); }
}
