/*
 * Tests the right-click menus Workbench builds through BSecuredComponentMenuAgent for the fixture
 * station's secured points and configuration components. at resolves a slot path in the station
 * built before each test. read flattens a menu into one line, and disabled lists the top-level
 * items that cannot be picked. The shared owner stands in for the hosting view, and its delete
 * setting controls the Delete item. tearDown clears the static dialog player that any test
 * installed.
 */
package com.quarero.ui.mgr.agent;

import static org.junit.Assert.*;

import example.Start;
import javax.baja.naming.BOrd;
import javax.baja.security.BPermissions;
import javax.baja.sys.BComponent;
import javax.baja.sys.Flags;
import javax.baja.ui.*;
import javax.baja.ui.transfer.BTransferWidget;
import javax.baja.util.BFolder;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The right-click menu Workbench builds with the registry's preferred menu agent, on the module's components. */
public class BSecuredComponentMenuAgentTest {
  BTransferWidget owner = new BTransferWidget();

  @Before public void station() { Start.build("admin"); }
  @After public void tearDown() { BDialog.setPlayer(null); }

  /**
   * Resolves against the station from the last build; a path to a non-component fails at the cast.
   */
  static BComponent at(String path) { return (BComponent) BOrd.make("station:|slot:" + path).get(Start.station); }

  /** The menu as the user reads it: labels, "-" after a disabled one, "|" for a separator, a sub menu in [ ]. */
  static String read(BMenu m) {
    StringBuilder b = new StringBuilder();
    for (BWidget w : m.getChildWidgets()) {
      // Adds a single space between items only, never before the first one.
      b.append(b.length() == 0 ? "" : " ");
      if (w instanceof BSeparator) { b.append('|'); continue; }
      BAbstractButton i = (BAbstractButton) w;
      b.append(i.getText()).append(i.getEnabled() ? "" : "-");
      // A disabled sub menu is written as "-[" instead of "[", and its content uses the same
      // notation recursively, for example "New[Folder Points[...]]".
      if (w instanceof BSubMenuItem) b.append(((BSubMenuItem) w).getSubMenu().getEnabled() ? "[" : "-[").append(read(((BSubMenuItem) w).getSubMenu())).append(']');
    }
    return b.toString();
  }
  /** The labels of the top level items the user cannot pick. */
  String disabled(String path) {
    StringBuilder b = new StringBuilder();
    // Only enabled-state buttons count; separators are skipped.
    for (BWidget w : Start.menu(at(path), owner).getChildWidgets())
      if (w instanceof BAbstractButton && !w.getEnabled()) b.append(b.length() == 0 ? "" : ", ").append(((BAbstractButton) w).getText());
    return b.toString();
  }

  @Test public void securedPointMenuHasNoCallAndNoTemplateWithoutTheHostLicence() {
    BComponent p = at("/Points/NumWritable");
    // The registry must list this agent first for the secured point.
    assertSame(BSecuredComponentMenuAgent.TYPE, p.getAgents(null).get(0).getAgentType().getType());
    // The Actions group lists only the authenticated actions, and Views is empty. Cut and Delete
    // stay enabled while Copy, Paste and Duplicate do not.
    assertEquals("Views[] Actions[Change Facets With Authentication Set With Authentication Emergency Override With Authentication"
      + " Override With Authentication Auto With Authentication Emergency Auto With Authentication] | New[Folder Points[NumericWritable BooleanWritable]]"
      + " | Edit Tags... | Cut- Copy- Paste- Paste Special...- Duplicate- Delete | Find... | Link Mark Link From- Link To-"
      + " | Relation Mark Relate From- Relate To- | Rename... Set Display Name Reorder... Composite... | Export...-", read(Start.menu(p, owner)));
  }

  @Test public void securedBooleanMenuBuildsForAnOwnerThatIsNoTransferWidget() {
    BComponent p = at("/Points/BoolWritable");
    // The owner is a plain BWidget, not a transfer widget, and the menu must still reach the
    // Rename section.
    BMenu m = ((javax.baja.workbench.nav.menu.BNavMenuAgent) p.getAgents(null).get(0).getInstance()).makeMenu(new BWidget(), p, null);
    assertTrue(read(m), read(m).contains(" | Rename..."));
  }

  @Test public void configurationTypesLockWhatTheCodeLocks() {
    // The link and relation items are disabled on all the configuration components, so this text
    // is shared by every expected list.
    String links = "Link From, Link To, Relate From, Relate To, ";
    assertEquals("Cut, Copy, Paste, Paste Special..., Duplicate, Delete, " + links + "Rename..., Set Display Name, Reorder..., Composite..., Export...",
      disabled("/SecuredDashboardConfiguration"));
    // Customer can still be cut, deleted and renamed, but not copied.
    assertEquals("Copy, Paste, Paste Special..., Duplicate, " + links + "Export...", disabled("/SecuredDashboardConfiguration/Customer"));
    assertEquals("Cut, Copy, Paste, Paste Special..., Duplicate, " + links + "Rename..., Export...", disabled("/SecuredDashboardConfiguration/Customer/Cleanroom"));
    for (String s : new String[] {"/SecuredDashboardConfiguration/Maintenance", "/SecuredDashboardConfiguration/Maintenance/Calibration"})
      assertEquals("Cut, Copy, Paste, Paste Special..., Duplicate, " + links + "Rename..., Set Display Name, Export...", disabled(s));
  }

  @Test public void newIsLockedOnTheDashboardAndInsertsElsewhere() {
    ((BAbstractButton) ((BSubMenuItem) Start.menu(at("/SecuredDashboardConfiguration"), owner).get("new")).getSubMenu().getChildWidgets()[0]).press();
    assertEquals(0, at("/SecuredDashboardConfiguration").getChildren(BFolder.class).length);
    // Item 1 under New is the Points sub menu, and its item 0 is NumericWritable.
    BMenu points = ((BSubMenuItem) ((BSubMenuItem) Start.menu(at("/Points/NumWritable"), owner).get("new")).getSubMenu().getChildWidgets()[1]).getSubMenu();
    ((BAbstractButton) points.getChildWidgets()[0]).press();
    ((BAbstractButton) points.getChildWidgets()[0]).press();
    // Pressing twice inserts "NumericWritable" and then "NumericWritable1", which shows that
    // inserts get unique names.
    assertEquals("control:NumericWritable", at("/Points/NumWritable/NumericWritable1").getType().toString());
  }

  @Test public void deleteFollowsTheTransferWidget() {
    // With delete disabled on the owner, the item is disabled and pressing it removes nothing.
    owner.setDeleteEnabled(false);
    BAbstractButton delete = (BAbstractButton) Start.menu(at("/SecuredDashboardConfiguration/Maintenance/Calibration"), owner).get("delete");
    assertFalse(delete.getEnabled());
    delete.press();
    assertNotNull(at("/SecuredDashboardConfiguration/Maintenance").get("Calibration"));
  }

  @Test public void userWithoutAdminWriteOnlyGetsCopy() {
    BComponent p = at("/Points/StrPoint");
    // Admin gets read rights but not admin write, so the menu is reduced to Views, one action and
    // a disabled Copy.
    p.add("perm_admin", BPermissions.make(BPermissions.OPERATOR_READ | BPermissions.OPERATOR_WRITE | BPermissions.OPERATOR_INVOKE | BPermissions.ADMIN_READ));
    assertEquals("Views[] Actions[Change Facets With Authentication] | Copy-", read(Start.menu(p, owner)));
  }

  @Test public void actionWithArgumentOpensItsEditorInADialogAndOneWithoutRunsAtOnce() {
    BComponent p = at("/Points/NumWritable");
    // Clearing HIDDEN on auto makes it appear among the actions.
    p.setFlags(p.getAction("auto"), p.getFlags(p.getAction("auto")) & ~Flags.HIDDEN); // a plain action without argument
    // in8 is set to 5 so the test can see auto reset it to null.
    p.set("in8", new javax.baja.status.BStatusNumeric(5, javax.baja.status.BStatus.ok));
    StringBuilder shown = new StringBuilder();
    // The player records every dialog shown into shown and cancels it.
    BDialog.setPlayer(d -> { Start.print(d, "", shown); return BDialog.CANCEL; });
    BMenu actions = ((BSubMenuItem) Start.menu(p, owner).get("actions")).getSubMenu();
    String out = p.get("out").toString();
    ((BAbstractButton) actions.get("setWithAuthentication")).press();
    // The parameter editor opens in a dialog, and cancelling leaves out unchanged.
    assertTrue(shown.toString(), shown.toString().contains("SecureDoubeFE content\n    Label content \"Electronic Signature is not licensed on this station.\""));
    assertEquals(out, p.get("out").toString());
    shown.setLength(0);
    ((BAbstractButton) actions.get("auto")).press();
    // An action without an argument runs at once, without any dialog.
    assertEquals("", shown.toString());
    assertTrue(p.get("in8").toString(), ((javax.baja.status.BStatusNumeric) p.get("in8")).getStatus().isNull());
  }
}
