/*
 * Tests the history nav menus built by BSecuredHistoryMenuAgent. views checks that the registry's
 * first agent has that agent's type, builds its menu with no owner and returns the labels of the
 * "views" sub menu. Each test builds the station and adds an empty history folder under the local
 * history space. When a SecuredDashboardConfiguration exists, Database Maintenance disappears and
 * the histories it names lose History Editor. Removing the configuration brings back the stock
 * views.
 */
package com.quarero.ui.mgr.agent;

import static org.junit.Assert.*;

import com.norderio.ps.model.BSecuredDashboardConfiguration;
import com.tridium.history.BHistoryFolder;
import example.Start;
import java.util.ArrayList;
import java.util.List;
import javax.baja.history.BHistorySpace;
import javax.baja.sys.BObject;
import javax.baja.ui.BAbstractButton;
import javax.baja.ui.BMenu;
import javax.baja.ui.BSubMenuItem;
import javax.baja.workbench.nav.menu.BNavMenuAgent;
import org.junit.Before;
import org.junit.Test;

/** The nav menu Workbench builds for the history space, a history folder and the histories, by the preferred agent. */
public class SecuredHistoryMenuAgentTest {
  BHistorySpace space;
  BHistoryFolder folder = new BHistoryFolder();

  @Before public void station() {
    Start.build("admin");
    space = BHistorySpace.getLocal();
    space.getRootComponent().add("archive", folder);
  }

  /** The labels of the "views" submenu of the target's menu, made by the first agent the registry gives. */
  static List<String> views(BObject target) {
    BNavMenuAgent agent = (BNavMenuAgent) target.getAgents(null).get(0).getInstance();
    // Fails the test as soon as another agent is preferred for the target.
    assertSame(BSecuredHistoryMenuAgent.INSTANCE.getType(), agent.getType());
    BMenu menu = agent.makeMenu(null, target, null);
    List<String> l = new ArrayList<>();
    // The labels are taken from each menu item's command.
    for (BAbstractButton b : ((BSubMenuItem) menu.get("views")).getSubMenu().getMenuItems()) l.add(b.getCommand().getLabel());
    return l;
  }
  /**
   * Returns the list as text, for example "[History Editor]".
   */
  String views(String history) { return views(space.getRootComponent().get(history)).toString(); }

  @Test public void securedStationLosesMaintenanceEverywhereAndTheEditorOfItsAuditHistories() {
    assertEquals("[]", views(space).toString());
    assertEquals("[]", views(folder).toString());
    assertEquals("[]", views("SecuredPointsHistory"));
    assertEquals("[]", views("SecuredAlarmHistory"));
    assertEquals("[History Editor]", views("Plant_Temp"));
  }

  @Test public void auditHistoryNamesComeFromTheConfigurationIgnoringCase() {
    BSecuredDashboardConfiguration cfg = (BSecuredDashboardConfiguration) Start.station.get("SecuredDashboardConfiguration");
    // The upper-case "PLANT_TEMP" still matches Plant_Temp. SecuredPointsHistory is then no longer
    // treated as an audit history and gets History Editor back.
    cfg.set(BSecuredDashboardConfiguration.securedHistoryName, javax.baja.sys.BString.make("PLANT_TEMP"));
    assertEquals("[]", views("Plant_Temp"));
    assertEquals("[History Editor]", views("SecuredPointsHistory"));
    assertEquals("[]", views("SecuredAlarmHistory"));
  }

  @Test public void stationWithoutConfigurationKeepsTheStockMenu() {
    // Without the configuration the agent keeps the stock views, and Database Maintenance returns
    // everywhere.
    Start.station.remove("SecuredDashboardConfiguration");
    assertEquals("[Database Maintenance]", views(space).toString());
    assertEquals("[History Editor, Database Maintenance]", views("SecuredPointsHistory"));
    assertEquals("[History Editor, Database Maintenance]", views("Plant_Temp"));
  }
}
