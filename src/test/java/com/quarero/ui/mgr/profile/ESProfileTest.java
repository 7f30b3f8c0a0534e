/*
 * Checks which views the Workbench profile and its web variant allow, by asking hasView for four
 * view agents that carry only an id. kept renders each target as the initials of the views kept,
 * so one string shows the whole grid of targets against views. The second check in the first test
 * shows the profile leaves the registry's view list for the dashboard configuration alone.
 */
package com.quarero.ui.mgr.profile;

import static org.junit.Assert.assertEquals;

import com.tridium.history.fox.BFoxHistory;
import com.tridium.workbench.shell.BNiagaraWbShell;
import example.Start;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.baja.agent.AgentInfo;
import javax.baja.control.BNumericWritable;
import javax.baja.driver.point.BPointDeviceExt;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.BStation;
import javax.baja.workbench.BWbProfile;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.WbSys;
import org.junit.Test;

/** The views the Workbench and web Workbench profiles offer on folders, secured points, device extensions and histories. */
public class ESProfileTest {
  /**
   * JUnit makes a new instance per test, so each test builds its own station.
   */
  BStation st = Start.build("admin");

  /** An agent of a module the stand-in does not carry, known by its id only. */
  static AgentInfo agent(String id) {
    // The proxy answers getAgentId with the id and every other method with null, so hasView can go
    // by the id alone.
    return (AgentInfo) Proxy.newProxyInstance(AgentInfo.class.getClassLoader(), new Class<?>[] {AgentInfo.class},
      (p, m, a) -> m.getName().equals("getAgentId") ? id : null);
  }

  /**
   * For a folder, a device extension, a fox history, a plain point and the 8 secured points: which of the wire sheet (W),
   * slot sheet (S), history editor (H) and property sheet (P) the profile keeps.
   */
  String kept(BWbProfile profile) {
    // Four fixed targets come first, then the children of /Points in order. The 12 groups are
    // folder, device extension, fox history, plain point, then the secured points.
    List<BObject> targets = new ArrayList<>(Arrays.asList(st.get("Points"), new BPointDeviceExt(), new BFoxHistory(), new BNumericWritable()));
    targets.addAll(Arrays.asList(((BComponent) st.get("Points")).getChildComponents()));
    StringBuilder b = new StringBuilder();
    for (BObject t : targets) {
      b.append(' ');
      for (String v : new String[] {"wiresheet:WireSheet", "workbench:SlotSheet", "history:HistoryEditor", "workbench:PropertySheet"})
        if (profile.hasView(t, agent(v))) b.append(v.charAt(v.indexOf(':') + 1));
    }
    return b.toString().trim();
  }

  @Test public void workbenchProfileHidesWireSheetSlotSheetAndFoxHistoryEditor() {
    BWbShell shell = new BNiagaraWbShell();
    shell.setProfile(new BESProfile(shell));
    // In target order: folder HP, device extension HP, fox history WSP without H, plain point all
    // four, each secured point HP.
    assertEquals("HP HP WSP WSHP HP HP HP HP HP HP HP HP", kept(shell.getProfile()));
    assertEquals(2, WbSys.getFilteredViewList(shell, st.get("SecuredDashboardConfiguration"), a -> true).size()); // the registry's views stay
  }

  @Test public void webProfileKeepsTheFoxHistoryEditor() {
    // Differs from the Workbench profile only in the third group, where the fox history keeps H.
    assertEquals("HP HP WSHP WSHP HP HP HP HP HP HP HP HP", kept(new BWebESProfile(new BNiagaraWbShell())));
  }
}
