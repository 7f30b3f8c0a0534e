// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.agent;

import java.util.ArrayList;
import java.util.List;
import javax.baja.registry.TypeInfo;
import javax.baja.sys.BIcon;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;

public class AgentList {
  private final List<AgentInfo> list = new ArrayList<>();

  public int size() { return list.size(); }
  public AgentInfo get(int i) { return list.get(i); }

  public AgentInfo get(String id) {
    for (AgentInfo a : list) if (a.getAgentId().equals(id)) return a;
    return null;
  }

  public void add(AgentInfo a) { list.add(a); }
  public void remove(String id) { list.remove(get(id)); }

  public void toTop(String id) {
    AgentInfo a = get(id);
    if (a != null) { list.remove(a); list.add(0, a); }
  }

  public AgentList filter(AgentFilter f) {
    AgentList r = new AgentList();
    for (AgentInfo a : list) if (f.include(a)) r.add(a);
    return r;
  }

  public AgentInfo[] list() { return list.toArray(new AgentInfo[0]); }

  /** An agent declared by @AgentOn on a registered type. */
  public static class Info implements AgentInfo {
    private final TypeInfo type;
    private final String permissions;

    public Info(TypeInfo type, boolean preferred, String permissions) { this.type = type; this.permissions = permissions; }

    public String getAgentId() { return type.getTypeSpec(); }
    public String getDisplayName(Context cx) { return type.getDisplayName(cx); }
    public BIcon getIcon(Context cx) { return BIcon.std("object.png"); }
    public BObject getInstance() { return type.getInstance(); }
    public TypeInfo getAgentType() { return type; }
    public String getRequiredPermissions() { return permissions; }
    public String toString() { return getAgentId(); }
  }
}
