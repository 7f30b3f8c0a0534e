/*
 * Drives the reason set manager on the dashboard configuration through MgrUser. A valid Add Reason
 * Set creates a ReasonSet slot with the next ID and no message. Blank input in either manager
 * keeps the dialog open, records the length message and adds no row.
 */
package com.quarero.ui.mgr.reasonSet;

import static org.junit.Assert.*;

import com.quarero.model.config.BReasonSet;
import com.quarero.ui.mgr.reason.BReasonsConfigurationManager;
import com.quarero.ui.mgr.util.MgrUser;
import java.util.Arrays;
import org.junit.Test;

public class BReasonSetConfigurationManagerTest {
  /** Add Reason Set: the set takes the next ID (no field for it in the dialog); OK adds it to the configuration and the list. */
  @Test public void addReasonSetTakesTheNextId() {
    MgrUser u = new MgrUser("/SecuredDashboardConfiguration", BReasonSetConfigurationManager.class);
    assertEquals(Arrays.asList("Maintenance"), u.rows());
    // Maintenance already exists, so the new set takes ID 2; editor1 is the field the name is read
    // from.
    u.press("Add Reason Set", "OK", "editor1", "Shutdown");
    BReasonSet s = (BReasonSet) u.target.get("ReasonSet");
    assertEquals("2", s.get(BReasonSet.reasonSetID).toString());
    assertEquals("Shutdown", s.getReasonCollection());
    assertEquals(Arrays.asList("Maintenance", "ReasonSet"), u.rows());
    // No messages shows that the dialog passed every check.
    assertEquals(Arrays.asList(), u.messages);
  }

  /** An empty reason set name or reason is refused with its message, the dialog stays open and nothing is added. */
  @Test public void emptyReasonSetNameAndReasonAreRefused() {
    MgrUser u = new MgrUser("/SecuredDashboardConfiguration", BReasonSetConfigurationManager.class);
    // Text in editor0 leaves editor1, the name, empty, and that empty name fails the check.
    u.press("Add Reason Set", "OK", "editor0", "Blank");
    assertTrue(u.keptOpen);
    assertEquals(Arrays.asList("Reason set name must be 1 to 50 characters long."), u.messages);
    assertEquals(Arrays.asList("Maintenance"), u.rows());
    MgrUser r = new MgrUser("/SecuredDashboardConfiguration/Maintenance", BReasonsConfigurationManager.class);
    // No field typed at all, so the reason is empty.
    r.press("Add Reason", "OK");
    assertTrue(r.keptOpen);
    assertEquals(Arrays.asList("Reason must be 1 to 50 characters long."), r.messages);
    assertEquals(Arrays.asList("Calibration"), r.rows());
  }
}
