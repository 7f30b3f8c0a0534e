package com.quarero.ui.mgr.profile;

import static org.junit.Assert.assertEquals;

import com.tridium.history.fox.BFoxHistory;
import com.tridium.workbench.shell.BNiagaraWbShell;
import example.Start;
import java.lang.reflect.Proxy;
import javax.baja.agent.AgentInfo;
import javax.baja.agent.AgentList;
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
  static final String[] VIEWS = {"wiresheet:WireSheet", "workbench:SlotSheet", "history:HistoryEditor", "workbench:PropertySheet"};
  BStation st = Start.build("admin");

  /** An agent of a module the stand-in does not carry, known by its id only. */
  static AgentInfo agent(String id) {
    return (AgentInfo) Proxy.newProxyInstance(AgentInfo.class.getClassLoader(), new Class<?>[] {AgentInfo.class},
      (p, m, a) -> m.getName().equals("getAgentId") ? id : null);
  }

  /** The views of VIEWS the profile keeps on each target, one line per target. */
  static String kept(BWbProfile profile, BObject... targets) {
    StringBuilder b = new StringBuilder();
    for (BObject t : targets) {
      b.append(t.getType().getTypeName()).append(':');
      for (String v : VIEWS) if (profile.hasView(t, agent(v))) b.append(' ').append(v.split(":")[1]);
      b.append('\n');
    }
    return b.toString();
  }

  BObject[] targets() {
    BComponent points = (BComponent) st.get("Points");
    BObject[] r = new BObject[points.getChildComponents().length + 4];
    System.arraycopy(points.getChildComponents(), 0, r, 4, r.length - 4);
    r[0] = points;
    r[1] = new BPointDeviceExt();
    r[2] = new BFoxHistory();
    r[3] = new BNumericWritable(); // a plain point
    return r;
  }

  static final String SECURED = ": HistoryEditor PropertySheet\n";

  @Test public void workbenchProfileHidesWireSheetAndSlotSheetAndFoxHistoryEditor() {
    BWbShell shell = new BNiagaraWbShell();
    shell.setProfile(new BESProfile(shell));
    assertEquals("Folder" + SECURED + "PointDeviceExt" + SECURED + "FoxHistory: WireSheet SlotSheet PropertySheet\n"
      + "NumericWritable: WireSheet SlotSheet HistoryEditor PropertySheet\n" + securedPoints(),
      kept(shell.getProfile(), targets()));
    AgentList views = WbSys.getFilteredViewList(shell, st.get("SecuredDashboardConfiguration"), a -> true);
    assertEquals(2, views.size()); // the registry's other views stay
  }

  @Test public void webProfileKeepsTheFoxHistoryEditor() {
    assertEquals("Folder" + SECURED + "PointDeviceExt" + SECURED + "FoxHistory: WireSheet SlotSheet HistoryEditor PropertySheet\n"
      + "NumericWritable: WireSheet SlotSheet HistoryEditor PropertySheet\n" + securedPoints(),
      kept(new BWebESProfile(new BNiagaraWbShell()), targets()));
  }

  String securedPoints() {
    StringBuilder b = new StringBuilder();
    for (BComponent p : ((BComponent) st.get("Points")).getChildComponents()) b.append(p.getType().getTypeName()).append(SECURED);
    return b.toString();
  }
}
