/*
 * Tests the Customer's zone manager through MgrUser. It covers adding zones with and without a
 * typed name, the add dialog's validation messages, and that moving the edit dialog between
 * selected rows adds no links. Each test instance gets a new MgrUser, which rebuilds the station
 * with only the Cleanroom zone.
 */
package com.quarero.ui.mgr.zone;

import static example.Fixture.all;
import static org.junit.Assert.*;

import com.quarero.model.config.BZone;
import com.quarero.ui.mgr.util.MgrUser;
import java.util.Arrays;
import javax.baja.ui.BButton;
import javax.baja.ui.BDialog;
import javax.baja.ui.table.BTable;
import javax.baja.naming.SlotPath;
import org.junit.Test;

public class BZoneConfigurationManagerTest {
  MgrUser u = new MgrUser("/SecuredDashboardConfiguration/Customer", BZoneConfigurationManager.class);

  /** Add Zone: a generated ID (the name until one is typed); the zone goes under the customer by its escaped name. */
  @Test public void addZoneWithGeneratedId() {
    assertEquals(Arrays.asList("Cleanroom"), u.rows());
    // Only the location (editor2) is typed, so the zone's name is its generated ID.
    u.press("Add Zone", "OK", "editor2", "Hall B");
    // editor0 is the name; its slash means the zone is stored under an escaped slot name.
    u.press("Add Zone", "OK", "editor0", "Line 2/B", "editor2", "Hall C");
    assertEquals(Arrays.asList(), u.messages);
    // rows().get(1) is the zone added first, listed after Cleanroom.
    BZone generated = (BZone) u.target.get(u.rows().get(1)), named = (BZone) u.target.get(SlotPath.escape("Line 2/B"));
    String id = generated.get(BZone.zoneID).toString();
    assertTrue(id, id.matches("Zone[0-9A-Z]+"));
    assertEquals(id, generated.getZoneName());
    assertEquals("Hall B", generated.get(BZone.zoneLocation).toString());
    assertEquals("Line 2/B", named.getZoneName());
    assertTrue(named.get(BZone.zoneID).toString().startsWith("Zone"));
  }

  /** Edit with both zones selected: moving between the rows reloads each editor, linked to the dialog once. */
  @Test public void movingBetweenRowsKeepsOneLinkPerEditor() {
    u.press("Add Zone", "OK", "editor2", "Hall B");
    u.select(0);
    u.select(1);
    // Counts the dialog's links before and after selecting rows 1, 0 and 1 again; equal counts
    // mean a reloaded editor is not linked a second time.
    int[] links = new int[2];
    BDialog.setPlayer(d -> {
      links[0] = d.getLinks().length;
      for (int r : new int[] {1, 0, 1}) all(d, BTable.class).get(0).getSelection().select(new int[] {r});
      links[1] = d.getLinks().length;
      return BDialog.CANCEL;
    });
    all(u.mgr, BButton.class).stream().filter(b -> "Edit".equals(b.getText())).findFirst().get().press();
    BDialog.setPlayer(null);
    assertEquals(links[0], links[1]);
  }

  @Test public void nameAndLocationAreChecked() {
    // Fifty-one z characters, one over the location limit.
    String fiftyOne = new String(new char[51]).replace('\0', 'z');
    // Nothing typed, so the empty location is reported.
    u.press("Add Zone", "OK");
    u.press("Add Zone", "OK", "editor0", "Cleanroom", "editor2", "Hall B");
    u.press("Add Zone", "OK", "editor0", "", "editor2", "Hall B");
    u.press("Add Zone", "OK", "editor2", fiftyOne);
    // keptOpen reflects only the last press.
    assertTrue(u.keptOpen);
    assertEquals(Arrays.asList("Zone location must not be empty.", "Duplicate name: Cleanroom", "Zone name must not be empty.",
      "zoneLocation must not exceed 50 characters.", "Zone location must not be empty."), u.messages);
    // None of the invalid attempts added a zone.
    assertEquals(Arrays.asList("Cleanroom"), u.rows());
  }
}
