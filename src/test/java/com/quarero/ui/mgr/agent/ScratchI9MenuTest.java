package com.quarero.ui.mgr.agent;

import com.tridium.history.BHistory;
import example.Start;
import javax.baja.history.BHistorySpace;
import javax.baja.sys.*;
import javax.baja.ui.*;
import javax.baja.workbench.nav.menu.BNavMenuAgent;
import org.junit.Test;

public class ScratchI9MenuTest {
  @Test public void run() throws Exception {
    Start.build("admin");
    BHistorySpace hs = BHistorySpace.getLocal();
    for (String n : new String[] {"SecuredPointsHistory", "SecuredAlarmHistory", "Plant_Temp"}) hs.createHistory(n);
    for (BObject t : new BObject[] {hs, hs.getHistories()[0], hs.getHistories()[1], hs.getHistories()[2]}) {
      BNavMenuAgent a = (BNavMenuAgent) t.getAgents(null).get(0).getInstance();
      BMenu m = a.makeMenu(null, t, BFacets.make("username", BString.make("admin")));
      StringBuilder b = new StringBuilder(t + " " + a.getType() + "\n"); Start.print(m, "", b);
      for (BAbstractButton x : m.getMenuItems()) if (x instanceof BSubMenuItem) Start.print(((BSubMenuItem) x).getSubMenu(), "  ", b);
      System.out.println(b);
    }
  }
}
