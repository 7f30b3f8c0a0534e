package com.quarero.ui.mgr.reasonSet;

import static org.junit.Assert.*;

import com.quarero.model.config.BReasonSet;
import com.quarero.ui.mgr.util.MgrUser;
import java.util.Arrays;
import org.junit.Test;

public class BReasonSetConfigurationManagerTest {
  /** Add Reason Set: the dialog shows the next ID read-only; OK adds the set to the configuration and the list. */
  @Test public void addReasonSetTakesTheNextId() {
    MgrUser u = new MgrUser("/SecuredDashboardConfiguration", BReasonSetConfigurationManager.class);
    assertEquals(Arrays.asList("Maintenance"), u.rows());
    u.press("Add Reason Set", "OK", "editor1", "9", "editor2", "Shutdown");
    BReasonSet s = (BReasonSet) u.target.get("ReasonSet");
    assertEquals("2", s.get(BReasonSet.reasonSetID).toString());
    assertEquals("Shutdown", s.getReasonCollection());
    assertEquals(Arrays.asList("Maintenance", "ReasonSet"), u.rows());
    assertEquals(Arrays.asList(), u.messages);
  }
}
