/*
 * Tests BSecuredProxyComponentMenuAgent. actions keeps only the labels inside a menu's
 * Actions[...] group. A plain point whose proxy extension is a BSecureNiagaraProxyExt gets this
 * agent first. A secured point lists it second and shows "Call" until its proxy extension is
 * replaced the same way.
 */
package com.quarero.ui.mgr.agent;

import static org.junit.Assert.*;

import com.norderio.ps.model.BSecureNiagaraProxyExt;
import example.Start;
import javax.baja.control.BControlPoint;
import javax.baja.sys.BComponent;
import javax.baja.ui.BMenu;
import javax.baja.ui.transfer.BTransferWidget;
import javax.baja.workbench.nav.menu.BNavMenuAgent;
import org.junit.Test;

/** The menu agent of plain control points: a point proxied through a BSecureNiagaraProxyExt loses "call" from its actions. */
public class BSecuredProxyComponentMenuAgentTest {
  /**
   * Captures the text between "Actions[" and the first "]". If there is no Actions group,
   * replaceAll finds no match and the whole menu text comes back.
   */
  static String actions(BMenu m) { return BSecuredComponentMenuAgentTest.read(m).replaceAll(".*Actions\\[([^\\]]*)\\].*", "$1"); }

  @Test public void secureProxyExtLeavesCallOut() {
    Start.build("admin");
    BControlPoint plain = (BControlPoint) BSecuredComponentMenuAgentTest.at("/Plant/Temp");
    plain.set(BControlPoint.proxyExt, new BSecureNiagaraProxyExt());
    assertSame(BSecuredProxyComponentMenuAgent.TYPE, plain.getAgents(null).get(0).getAgentType().getType());
    assertEquals("Emergency Override Emergency Auto Override Auto Set", actions(Start.menu(plain, new BTransferWidget())));

    // a secured point of a remote station, as its supervisor proxies it: the agent the registry lists for its point kind
    BControlPoint p = (BControlPoint) BSecuredComponentMenuAgentTest.at("/Points/BoolPoint");
    // Index 1 is the second agent the registry lists for this point kind.
    BNavMenuAgent agent = (BNavMenuAgent) p.getAgents(null).get(1).getInstance();
    assertSame(BSecuredProxyComponentMenuAgent.TYPE, agent.getType());
    BTransferWidget owner = new BTransferWidget();
    // The point is also set as the owner's selection before the menu is built.
    owner.setSelection(new BComponent[] {p});
    assertEquals("Call Change Facets With Authentication", actions(agent.makeMenu(owner, p, null)));
    p.set(BControlPoint.proxyExt, new BSecureNiagaraProxyExt());
    assertEquals("Change Facets With Authentication", actions(agent.makeMenu(owner, p, null)));
  }
}
