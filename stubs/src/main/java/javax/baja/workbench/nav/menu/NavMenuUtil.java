// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.workbench.nav.menu;

import javax.baja.agent.AgentInfo;
import javax.baja.agent.AgentList;
import javax.baja.naming.BOrd;
import javax.baja.sys.*;
import javax.baja.ui.*;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.WbSys;

public class NavMenuUtil {
  /** One item per view of the component; invoking it hyperlinks the shell to the component's ord with that view. */
  public static BMenu makeViewsMenu(BWidget owner, BComponent c) {
    BMenu m = new BMenu("Views");
    AgentList l = WbSys.getFilteredViewList(owner, c, a -> true);
    for (int i = 0; i < l.size(); i++) {
      AgentInfo a = l.get(i);
      m.add(null, new Command(owner, a.getDisplayName(null)) {
        public CommandArtifact doInvoke() {
          BOrd o = c.getNavOrd() != null ? c.getNavOrd() : c.getHandleOrd();
          BWbShell.getWbShell(owner).hyperlink(BOrd.make(o, "view:" + a.getAgentId()));
          return null;
        }
      });
    }
    return m;
  }

  /** One BActionMenuItem per action that is not hidden, labelled with its display name; invokes it with its default argument. */
  public static BMenu makeActionsMenu(BWidget owner, BComponent c) {
    BMenu m = new BMenu("Actions");
    for (Action a : c.getActionsArray())
      if (!Flags.isHidden(c, a)) m.add(a.getName(), new Command(owner, c.getDisplayName(a, null)) {
        public CommandArtifact doInvoke() { c.invoke(a, c.getActionParameterDefault(a)); return null; }
      });
    return m;
  }
}
