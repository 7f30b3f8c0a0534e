// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.workbench.nav.menu;

import javax.baja.agent.AgentInfo;
import javax.baja.agent.AgentList;
import javax.baja.naming.BOrd;
import javax.baja.sys.*;
import javax.baja.ui.*;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.WbSys;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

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

  /**
   * One BActionMenuItem per action that is not hidden, labelled with its display name. An action with an argument first
   * opens a dialog with the registry's field editor for its default (action's facets): OK invokes it with the saved value.
   */
  public static BMenu makeActionsMenu(BWidget owner, BComponent c) {
    BMenu m = new BMenu("Actions");
    for (Action a : c.getActionsArray())
      if (!Flags.isHidden(c, a)) m.add(a.getName(), new Command(owner, c.getDisplayName(a, null)) {
        public CommandArtifact doInvoke() throws Exception {
          BValue arg = c.getActionParameterDefault(a);
          if (arg != null) {
            BWbFieldEditor fe = BWbFieldEditor.makeFor(arg, c.getSlotFacets(a));
            if (BDialog.open(owner, c.getDisplayName(a, null), fe, BDialog.OK_CANCEL) != BDialog.OK) return null;
            arg = (BValue) fe.saveValue();
          }
          c.invoke(a, arg);
          return null;
        }
      });
    return m;
  }
}
