/*
 * Opens the reasons manager on the Maintenance reason set through MgrUser and adds a reason by
 * dialog, first cancelled, then confirmed.
 */
package com.quarero.ui.mgr.reason;

import static org.junit.Assert.*;

import com.quarero.model.config.BReasons;
import com.quarero.ui.mgr.util.MgrUser;
import java.util.Arrays;
import org.junit.Test;

public class BReasonsConfigurationManagerTest {
  /** Add Reason: the reason takes the next ID and the set's name (no fields for them); Cancel adds nothing and leaves Add usable. */
  @Test public void addReasonTakesTheNextIdAndTheSetName() {
    MgrUser u = new MgrUser("/SecuredDashboardConfiguration/Maintenance", BReasonsConfigurationManager.class);
    assertEquals(Arrays.asList("Calibration"), u.rows());
    // Cancel with editor1 typed adds no row, and Add still works afterwards.
    u.press("Add Reason", "Cancel", "editor1", "Leak");
    assertEquals(Arrays.asList("Calibration"), u.rows());
    u.press("Add Reason", "OK", "editor1", "Filter change");
    BReasons r = (BReasons) u.target.get("Reasons");
    // Calibration is already in the set, so the new reason's ID is 2.
    assertEquals("2", r.get(BReasons.reasonID).toString());
    assertEquals("Filter change", r.getReasonForChange());
    assertEquals("Maintenance", r.get(BReasons.reasonSetName).toString());
    // The new row is listed by its slot name, Reasons, not by its text.
    assertEquals(Arrays.asList("Calibration", "Reasons"), u.rows());
  }
}
