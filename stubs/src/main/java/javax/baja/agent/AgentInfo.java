// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.agent;

import javax.baja.registry.TypeInfo;
import javax.baja.sys.BIcon;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;

public interface AgentInfo {
  String getAgentId();
  String getDisplayName(Context cx);
  BIcon getIcon(Context cx);
  BObject getInstance();
  TypeInfo getAgentType();
  String getRequiredPermissions();
}
