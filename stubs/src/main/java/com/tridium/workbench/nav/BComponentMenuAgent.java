// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package com.tridium.workbench.nav;

import javax.baja.space.BComponentSpace;
import javax.baja.sys.*;
import javax.baja.ui.*;
import javax.baja.workbench.nav.menu.BNavMenuAgent;
import javax.baja.workbench.nav.menu.NavMenuUtil;

/** Component nav menu: sub menus "views" and "actions". */
public class BComponentMenuAgent extends BNavMenuAgent {
  protected BMenu doMakeMenu(BWidget owner, BObject target, Context cx) {
    BComponent c = target instanceof BComponentSpace ? ((BComponentSpace) target).getRootComponent() : (BComponent) target;
    BMenu m = new BMenu();
    m.add("views", new BSubMenuItem(NavMenuUtil.makeViewsMenu(owner, c)));
    m.add("actions", new BSubMenuItem(NavMenuUtil.makeActionsMenu(owner, c)));
    return m;
  }
}
