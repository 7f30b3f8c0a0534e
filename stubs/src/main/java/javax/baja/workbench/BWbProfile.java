// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.workbench;

import javax.baja.agent.AgentInfo;
import javax.baja.sys.BObject;

/** Decides which views the shell offers (WbSys.getFilteredViewList asks hasView). */
public class BWbProfile extends BObject {
  BWbShell shell;

  public BWbProfile(BWbShell shell) { this.shell = shell; }
  public BWbProfile() {}

  public BWbShell getWbShell() { return shell; }
  public boolean hasView(BObject target, AgentInfo agent) { return true; }
}
