/*
 * Checks setDisplayName from the component menu with one shared User, whose text becomes the
 * display name. A secured point asks for a signature first, and each real change adds a history
 * entry with old>new. An unchanged name adds no entry and writes no displayNames slot. A zone is
 * renamed without signing, and its slot name stays the same.
 */
package com.quarero.ui.mgr.command;

import static com.quarero.ui.mgr.command.DeleteCommandTest.*;
import static org.junit.Assert.*;

import example.Start;
import javax.baja.sys.BComponent;
import javax.baja.ui.BDialog;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Set Display Name picked in the secured component menu: signed and recorded for a secured point, plain for a zone. */
public class SetDisplayNameCommandTest {
  User user = new User();

  @Before public void station() {
    Start.build("admin");
    BDialog.setPlayer(user);
  }
  @After public void quit() { BDialog.setPlayer(null); }

  @Test public void signedDisplayNameOfASecuredPointIsRecorded() {
    user.text = "Pump 1";
    pick("/Points/NumWritable", "setDisplayName");
    assertEquals("[Authenticate User, Set Display Name]", user.seen.toString());
    BComponent p = at("/Points/NumWritable");
    assertEquals("Pump 1", p.getDisplayName(null));
    assertEquals("[setDisplayName NumWritable NumWritable>Pump 1 //]", history().toString());
    user.text = "Pump A"; // a second change keeps the first entry and the name
    pick("/Points/NumWritable", "setDisplayName");
    assertEquals("Pump A", p.getDisplayName(null));
    // Entry 1 shows the old value is the display name set before, not the slot name.
    assertEquals("setDisplayName NumWritable Pump 1>Pump A //", history().get(1));
  }

  @Test public void unchangedNameIsNotRecorded() {
    user.text = "NumWritable";
    pick("/Points/NumWritable", "setDisplayName");
    assertEquals("[Authenticate User, Set Display Name]", user.seen.toString());
    // No displayNames slot on /Points shows the unchanged name was never written.
    assertNull(at("/Points").get("displayNames"));
    assertEquals("[]", history().toString());
  }

  @Test public void zoneIsNamedWithoutSigning() {
    user.text = "Clean Room A";
    pick("/SecuredDashboardConfiguration/Customer/Cleanroom", "setDisplayName");
    // Only the naming dialog appears, with no Authenticate User before it.
    assertEquals("[Set Display Name]", user.seen.toString());
    assertEquals("Clean Room A", at("/SecuredDashboardConfiguration/Customer/Cleanroom").getDisplayName(null));
    assertEquals("Cleanroom", at("/SecuredDashboardConfiguration/Customer/Cleanroom").getName());
  }
}
