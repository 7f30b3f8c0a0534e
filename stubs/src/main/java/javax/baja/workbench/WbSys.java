// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.workbench;

import java.util.function.Predicate;
import javax.baja.agent.AgentInfo;
import javax.baja.agent.AgentList;
import javax.baja.sys.BObject;
import javax.baja.ui.BWidget;
import javax.baja.workbench.view.BWbView;

public class WbSys {
  /** The view agents of target that the shell's profile allows and the filter accepts, in registry order. */
  public static AgentList getFilteredViewList(BWidget owner, BObject target, Predicate<AgentInfo> filter) {
    BWbProfile profile = BWbShell.getWbShell(owner).getProfile();
    AgentList all = target.getAgents(null), r = new AgentList();
    for (int i = 0; i < all.size(); i++) {
      AgentInfo a = all.get(i);
      if (BWbView.class.isAssignableFrom(a.getAgentType().getTypeClass()) && profile.hasView(target, a) && filter.test(a)) r.add(a);
    }
    return r;
  }
}
