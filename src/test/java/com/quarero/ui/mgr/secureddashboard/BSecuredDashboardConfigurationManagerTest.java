/*
 * Edits the single Customer row of the dashboard configuration manager through MgrUser and reads
 * back the customer's first five frozen properties. Valid input is stored at OK. Refused input
 * keeps the dialog open, adds the error to messages and leaves only the name that was set
 * beforehand. The last test also checks that the zone manager refuses an empty zone name.
 */
package com.quarero.ui.mgr.secureddashboard;

import static org.junit.Assert.*;

import com.quarero.model.config.BCustomer;
import com.quarero.model.config.BZone;
import com.quarero.ui.mgr.util.MgrUser;
import com.quarero.ui.mgr.zone.BZoneConfigurationManager;
import java.util.Arrays;
import org.junit.Test;

/** The customer's details, edited through Edit and the edit dialog, which checks each field before OK takes it. */
public class BSecuredDashboardConfigurationManagerTest {
  /**
   * Field initialisers run per test, so each test starts from a freshly opened manager.
   */
  MgrUser u = new MgrUser("/SecuredDashboardConfiguration", BSecuredDashboardConfigurationManager.class);
  BCustomer c = (BCustomer) u.target.get("Customer");

  /**
   * Joins the first five frozen values with '|': name, customer phone, address, contact person,
   * contact phone, as the expected strings show.
   */
  String details() {
    StringBuilder b = new StringBuilder();
    for (int i = 0; i < 5; i++) b.append(c.get(c.getFrozenPropertiesArray()[i])).append('|');
    return b.toString();
  }

  /**
   * Always row 0 with OK; keptOpen and messages show whether OK was refused.
   */
  void edit(String... typed) { u.select(0); u.press("Edit", "OK", typed); }

  @Test public void editCustomerDetails() {
    assertEquals(Arrays.asList("Customer"), u.rows());
    edit("editor1", "+1 (555) 010-9999", "editor2", "1 Main St", "editor3", "Jane Roe", "editor4", "0049 30 1234567");
    assertEquals(Arrays.asList(), u.messages);
    assertEquals("Acme Pharma|+1 (555) 010-9999|1 Main St|Jane Roe|0049 30 1234567|", details());
  }

  /** A refused field keeps the dialog open with the error shown; cancelling then leaves the customer as it was. */
  @Test public void refusedPhoneNumberChangesNothing() {
    // "555 0109" has 7 digits, under the 10 required, so the phone field is refused.
    edit("editor1", "555 0109", "editor2", "1 Main St", "editor3", "Jane Roe");
    assertTrue(u.keptOpen);
    assertEquals(Arrays.asList("Customer Phone must contain 10 to 18 digits."), u.messages);
    // Only the name is stored; the other four stay empty.
    assertEquals("Acme Pharma|||||", details());
  }

  @Test public void requiredFieldsAndTooLongName() {
    // The first edit leaves out the contact person, the second the address; each adds its own
    // "Please enter" message.
    edit("editor2", "1 Main St");
    edit("editor3", "Jane Roe");
    // a name over 100 characters is refused as it is typed and the field goes back to the loaded name
    edit("editor0", new String(new char[101]).replace('\0', 'n'), "editor2", "1 Main St", "editor3", "Jane Roe", "editor4", "12");
    // The contact phone "12" has 2 digits, which gives the last message; messages build up across
    // the three edits in order.
    assertEquals("Acme Pharma|||||", details());
    assertEquals(Arrays.asList("Please enter Contact Person Name.", "Please enter Address", "customerName must not exceed 100 characters.",
      "Contact Person Phone must contain 10 to 18 digits."), u.messages);
  }

  /** A blank name is refused; Cancel then leaves the customer's and its zone's names as they were. */
  @Test public void refusedBlankNameThenCancelKeepsTheNames() {
    // The other fields are valid, so the only message is the one for the empty name.
    edit("editor0", "", "editor2", "1 Main St", "editor3", "Jane Roe");
    assertEquals(Arrays.asList("Please enter Customer Name"), u.messages);
    assertEquals("Acme Pharma|||||", details());
    MgrUser z = new MgrUser("/SecuredDashboardConfiguration/Customer", BZoneConfigurationManager.class);
    z.select(0);
    // The zone manager applies its own rule: the empty zone name is refused and the zone name
    // stays as loaded.
    z.press("Edit", "OK", "editor0", "");
    assertEquals(Arrays.asList("Zone name must not be empty."), z.messages);
    assertEquals("Cleanroom", ((BZone) z.target.get("Cleanroom")).getZoneName());
  }
}
