/*
 * Tests the check-list editors of the SecuredDashboardConfiguration's remoteStations and
 * alarmReasonSets properties, opened through Start.openProperty. rows renders the first check list
 * in an editor as text. saveAndReopen stores the editor's saved value in the property and opens a
 * fresh editor, so a test shows that the stored string loads back into the same checks. Saved
 * names keep their escaped form: the row shown as "Site$202" is saved as "Site$24202".
 */
package com.norderio.ps.util;

import static org.junit.Assert.assertEquals;

import com.norderio.ps.model.BSecuredDashboardConfiguration;
import com.quarero.model.config.BReasonSet;
import com.quarero.model.config.BReasons;
import com.tridium.nd.BNiagaraNetwork;
import com.tridium.nd.BNiagaraStation;
import example.Start;
import javax.baja.sys.BComponent;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.ui.BWidget;
import javax.baja.ui.list.BCheckList;
import javax.baja.util.BFolder;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;
import org.junit.Test;

/** The check-list editors of the configuration's remoteStations and alarmReasonSets, opened as its property sheet does. */
public class SelectionFETest {
  /**
   * Built for each test instance, so every test starts from a fresh station and configuration.
   */
  BSecuredDashboardConfiguration cfg = (BSecuredDashboardConfiguration) Start.build("admin").get("SecuredDashboardConfiguration");

  /**
   * Returns the first check list found depth first, or null. Each child with a match is searched
   * twice.
   */
  static BCheckList list(BWidget w) {
    if (w instanceof BCheckList) return (BCheckList) w;
    for (BWidget k : w.getChildWidgets()) if (list(k) != null) return list(k);
    return null;
  }

  /** The rows as the user sees them: "x" before a checked one. */
  static String rows(BWbFieldEditor fe) {
    BCheckList l = list(fe);
    StringBuilder b = new StringBuilder();
    // Each row is a space, then "x" if checked, then the item. trim removes the leading space, so
    // checked Ahu followed by unchecked Boiler reads "xAhu Boiler".
    for (int i = 0; i < l.getItemCount(); i++) b.append(l.isSelected(i) ? " x" : " ").append(l.getItem(i));
    return b.toString().trim();
  }

  /** The property sheet saves the editor into the property and shows it again. */
  BWbFieldEditor saveAndReopen(BWbFieldEditor fe, String property) throws Exception {
    // The property sheet round trip: the saved value goes into the configuration before the editor
    // is opened again.
    cfg.set(property, (BValue) fe.saveValue());
    return Start.openProperty(cfg, property);
  }

  @Test public void stationListOffersAllAndTheNetworkStationsAndSavesTheChosenNames() throws Exception {
    assertEquals("", rows(Start.openProperty(cfg, "remoteStations"))); // no NiagaraNetwork: nothing to offer
    BFolder drivers = new BFolder();
    Start.station.add("Drivers", drivers);
    BNiagaraNetwork net = new BNiagaraNetwork();
    drivers.add("NiagaraNetwork", net);
    for (String s : new String[] {"Boiler", "Ahu", "Site$202"}) net.add(s, new BNiagaraStation());

    BWbFieldEditor fe = Start.openProperty(cfg, "remoteStations");
    assertEquals(BStationListFE.TYPE, fe.getType());
    assertEquals("All Ahu Boiler Site$202", rows(fe)); // "All" first, whatever the station names
    // Row 0 is "All", and clicking it checks every station.
    list(fe).click(0);
    assertEquals("xAll xAhu xBoiler xSite$202", rows(fe));
    // Unchecking Boiler also unchecks "All".
    list(fe).click(2);
    assertEquals("All xAhu Boiler xSite$202", rows(fe));
    // Only the checked stations are saved, comma separated, and "All" is not among them.
    assertEquals(BString.make("Ahu,Site$24202"), fe.saveValue());
    fe = saveAndReopen(fe, "remoteStations");
    assertEquals("All xAhu Boiler xSite$202", rows(fe));
    list(fe).click(2);
    assertEquals("xAll xAhu xBoiler xSite$202", rows(fe)); // the last unchecked station checks "All" too
    assertEquals("xAll xAhu xBoiler xSite$202", rows(fe = saveAndReopen(fe, "remoteStations")));
    fe.setReadonly(true);
    // In read-only mode the click is ignored and the checks stay as they were.
    list(fe).click(0);
    assertEquals("xAll xAhu xBoiler xSite$202", rows(fe)); // read-only: no change
  }

  @Test public void reasonSetSelectionOffersTheConfigurationsSetsAndSavesTheChosenNames() throws Exception {
    BReasonSet line = new BReasonSet();
    cfg.add("Line$201", line);
    BReasons r = new BReasons();
    r.set(BReasons.reasonForChange, BString.make("Cleaning"));
    line.add("Cleaning", r);

    BWbFieldEditor fe = Start.openProperty(cfg, "alarmReasonSets");
    // "Maintenance" is a reason set the built configuration already has. "All" is checked by
    // default.
    assertEquals("xAll Line$201 Maintenance", rows(fe)); // the default "All"
    // Checking one set unchecks "All".
    list(fe).click(2);
    assertEquals("All Line$201 xMaintenance", rows(fe));
    // The first click on "All" checks everything and the second clears everything.
    list(fe).click(0);
    list(fe).click(0);
    assertEquals("All Line$201 Maintenance", rows(fe));
    list(fe).click(1);
    fe = saveAndReopen(fe, "alarmReasonSets");
    // The saved name escapes the "$" of the slot name, exactly as for stations.
    assertEquals("Line$24201", cfg.getAlarmReasonSets());
    assertEquals("All xLine$201 Maintenance", rows(fe));
    assertEquals("Cleaning", cfg.getAlarmReasons()); // the configuration reads the chosen sets' reasons
  }
}
