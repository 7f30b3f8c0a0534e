/*
 * Drives the zone's pointList field editor, and the ord field it browses with, through the widgets
 * a user would see, with BDialog's player answering each dialog instead of a person. setUp builds
 * a station for admin and looks up its customer. editZone opens the customer's manager, selects
 * row 0, presses Edit and hands the editor found in the edit dialog to a test; the dialog is then
 * cancelled. find and node search widget and tree children depth first by class and text, and
 * shown prints a dialog through Start.print so its texts can be matched. tearDown clears the
 * player so a test's answers never reach the next test's dialogs.
 */
package com.quarero.ui.mgr.util;

import static org.junit.Assert.*;

import com.norderio.ps.model.BSecureNiagaraProxyExt;
import com.norderio.ps.model.BSecuredDashboardConfiguration;
import com.quarero.model.config.BCustomer;
import com.quarero.model.config.BZone;
import com.quarero.ui.mgr.chooser.BCustomOrdFE;
import example.Fixture;
import example.Start;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import javax.baja.control.BControlPoint;
import javax.baja.control.BNumericPoint;
import javax.baja.control.BNumericWritable;
import javax.baja.naming.BOrd;
import javax.baja.naming.BOrdList;
import javax.baja.sys.*;
import javax.baja.ui.BAbstractButton;
import javax.baja.ui.BDialog;
import javax.baja.ui.BListDropDown;
import javax.baja.ui.BWidget;
import javax.baja.ui.tree.BTree;
import javax.baja.ui.tree.TreeNode;
import javax.baja.util.BFolder;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.mgr.BMgrTable;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The zone's pointList editor, reached as the user reaches it: the customer's zone manager, the zone row, Edit.
 * The station's licence manager refuses, so "Choose Points" stops at the licence check and the point dialog
 * (securing, removal, the point count check) is never built; these tests cover what a user reaches.
 */
public class BCustomPointSelectorFieldEditorTest {
  BCustomer customer;
  BSecuredDashboardConfiguration cfg;

  @Before public void setUp() {
    Start.build("admin");
    // The customer is looked up by ord in the station just built, so the field never refers to a
    // station left by an earlier test.
    customer = (BCustomer) BOrd.make("station:|slot:/SecuredDashboardConfiguration/Customer").get(Start.station);
    cfg = (BSecuredDashboardConfiguration) customer.getParent();
  }

  /**
   * Without this, the last player a test set would still answer dialogs opened by the next test.
   */
  @After public void tearDown() { BDialog.setPlayer(null); }

  /**
   * Depth-first search that returns the first match in child order, or null if none. A non-null
   * text is compared with the button text, so text may only be given for button classes, because
   * the match casts to BAbstractButton.
   */
  static <T> T find(BWidget w, Class<T> c, String text) {
    if (c.isInstance(w) && (text == null || text.equals(((BAbstractButton) w).getText()))) return c.cast(w);
    for (BWidget k : w.getChildWidgets()) { T r = find(k, c, text); if (r != null) return r; }
    return null;
  }

  /**
   * Renders the whole widget tree as indented lines with quoted texts, so a dialog can be matched
   * by substrings such as its title and message.
   */
  static String shown(BWidget w) { StringBuilder b = new StringBuilder(); Start.print(w, "", b); return b.toString(); }

  /** Opens the zone manager, selects the zone and presses Edit; the user acts on the pointList editor, then cancels. */
  void editZone(Consumer<BCustomPointSelectorFieldEditor> user) throws Exception {
    // The username facet is the context the manager and its editors take the user from; the audit
    // test checks that admin is recorded.
    BWidget mgr = Start.open(customer, BFacets.make("username", BString.make("admin")));
    // Row 0 is Cleanroom, the only zone build adds.
    find(mgr, BMgrTable.class, null).getSelection().select(0);
    // A one-element array, because the lambda cannot assign a local variable but can set an array
    // element.
    boolean[] seen = {false};
    BDialog.setPlayer(d -> {
      BCustomPointSelectorFieldEditor fe = find(d, BCustomPointSelectorFieldEditor.class, null);
      // Pins which field of the edit dialog the editor was taken from.
      assertEquals("editor1", fe.getName());
      seen[0] = true;
      user.accept(fe);
      // Cancel, so the edit dialog itself writes nothing back to the zone.
      return BDialog.CANCEL;
    });
    find(mgr, BAbstractButton.class, "Edit").press();
    // The player runs during the press, so seen is already set when this is checked.
    assertTrue("edit dialog opened", seen[0]);
  }

  @Test public void choosePointsIsRefusedWithoutLicenceAndChangesNothing() throws Exception {
    BZone zone = (BZone) customer.get("Cleanroom");
    // Set before opening, so the test sees the editor load the zone's current pointList.
    zone.set(BZone.pointList, BString.make("slot:/Points/NumWritable_P"));
    List<String> dialogs = new ArrayList<>();
    editZone(fe -> {
      assertEquals("slot:/Points/NumWritable_P", fe.getTextField().getText());
      // the budget the point dialog would check: an unlicensed station grants none; the secured points of /Points are in use
      assertEquals(0, fe.maxCount);
      // usedPoint equals the number of children of /Points, the eight secured points build adds.
      assertEquals(((BComponent) Start.station.get("Points")).getChildComponents().length, fe.usedPoint);
      // Replaces the player while the edit dialog is still open: the next dialog, the licence
      // error raised by Choose Points, is kept as text and closed with OK.
      BDialog.setPlayer(d -> { dialogs.add(shown(d)); return BDialog.OK; });
      find(fe, BAbstractButton.class, "Choose Points...").press();
    });
    // Exactly one dialog, the licence error, and no point dialog after it.
    assertEquals(1, dialogs.size());
    assertTrue(dialogs.get(0), dialogs.get(0).contains("\"eSignature License Error\""));
    assertTrue(dialogs.get(0), dialogs.get(0).contains("\"eSignature license is missing or expired.\""));
    // Nothing changed: the pointList, Temp's type, its missing isSecuredPrimary flag, and the
    // empty audit all show that the refusal left the station untouched.
    assertEquals("slot:/Points/NumWritable_P", zone.get(BZone.pointList).toString());
    BComponent temp = (BComponent) BOrd.make("station:|slot:/Plant/Temp").get(Start.station);
    assertEquals(BNumericWritable.TYPE, temp.getType());
    assertNull(temp.get("isSecuredPrimary"));
    assertEquals(0, Fixture.audit("SecuredPointsHistory").size());
  }

  /** The point dialog's ord field (a BCustomOrdFE, built as the dialog builds it) browses with the secured point chooser. */
  @Test public void chooserListsPlainPointsOnlyAndReturnsTheChosenOnes() throws Exception {
    BFolder plant = (BFolder) Start.station.get("Plant");
    BNumericPoint proxied = new BNumericPoint();
    // A point carrying a secure proxy ext, added so the Plant listing can show that the chooser
    // leaves it out.
    proxied.set(BControlPoint.proxyExt, new BSecureNiagaraProxyExt());
    plant.add("Remote", proxied);
    BCustomOrdFE ordFE = new BCustomOrdFE();
    // Moves the shell onto the customer before the field's button is pressed, as when the field is
    // used inside the zone manager.
    BWbShell.getWbShell(ordFE).hyperlink(customer.getNavOrd()); // the user opened the zone manager on the customer

    // Each row is one browse. The first clicks Temp and then Pump. In the second, null clicks the
    // Plant folder node and then Temp, and the asserted result is the folder's ord alone.
    String[][] clicks = {{"Temp", "Pump"}, {null, "Temp"}}; // two points; the folder, then a point
    List<String> kids = new ArrayList<>();
    for (String[] pick : clicks) {
      BDialog.setPlayer(d -> {
        BTree tree = find(d, BTree.class, null);
        // getRoot(0) is the chooser tree's first root; Points and Plant are found under it by
        // their displayed text.
        TreeNode root = tree.getModel().getRoot(0), points = node(root, "Points"), plantNode = node(root, "Plant");
        // For each browse, records the child count shown under Points and the names under Plant as
        // count:list.
        kids.add(points.getChildCount() + ":" + names(plantNode));
        for (String n : pick) tree.click(n == null ? plantNode : node(plantNode, n), 1);
        find(d, BAbstractButton.class, "OK").press();
        return BDialog.OK;
      });
      // The field's first button opens the chooser, and the player set just above answers it.
      find(ordFE, BAbstractButton.class, null).press();
      // Only the first browse is checked here: both picked ords, joined by a comma in click order.
      if (pick[0] != null) assertEquals("station:|slot:/Plant/Temp,station:|slot:/Plant/Pump", ordFE.getTextField().getText());
    }
    assertEquals("station:|slot:/Plant", ordFE.getTextField().getText());
    // /Points holds only secured points and the driver-proxied point is hidden
    assertEquals(Arrays.asList("0:[Temp, Pump, Flow]", "0:[Temp, Pump, Flow]"), kids);
  }

  /** The same field given a list value as a field editor is given one: the list shows, the browsed points are saved. */
  @Test public void ordListValueShowsAndSavesTheBrowsedPoints() throws Exception {
    BCustomOrdFE ordFE = new BCustomOrdFE();
    BWbShell.getWbShell(ordFE).hyperlink(customer.getNavOrd());
    // Loading NULL first and then a real list checks that the field goes from empty to a list of
    // two ords.
    ordFE.loadValue(BOrdList.NULL);
    ordFE.loadValue(BOrdList.make(new BOrd[] {BOrd.make("station:|slot:/Plant/Temp"), BOrd.make("station:|slot:/Plant/Pump")}),
      BFacets.make("ordRelativize", BBoolean.FALSE));
    assertTrue(find(ordFE, BListDropDown.class, null).isVisible());
    BDialog.setPlayer(d -> {
      BTree tree = find(d, BTree.class, null);
      // Only Flow is clicked, yet the result keeps Temp and drops Pump: the field ends with Temp
      // then Flow.
      tree.click(node(node(tree.getModel().getRoot(0), "Plant"), "Flow"), 1);
      find(d, BAbstractButton.class, "OK").press();
      return BDialog.OK;
    });
    find(ordFE, BAbstractButton.class, null).press();
    BComponent plant = (BComponent) Start.station.get("Plant");
    // The expected ords come from the components' own nav ords, so the comparison does not depend
    // on how the station spells them.
    BOrd temp = plant.get("Temp").asComponent().getNavOrd(), flow = plant.get("Flow").asComponent().getNavOrd();
    assertEquals(temp + "," + flow, ordFE.getTextField().getText());
    // saveValue gives the same two ords as a BOrdList, in the order the text shows.
    assertEquals(BOrdList.make(new BOrd[] {temp, flow}), ordFE.saveValue());
  }

  /**
   * Throws instead of returning null, so a missing tree entry fails with the parent's text in the
   * message.
   */
  static TreeNode node(TreeNode parent, String text) {
    for (int i = 0; i < parent.getChildCount(); i++) if (parent.getChild(i).getText().equals(text)) return parent.getChild(i);
    throw new AssertionError("no " + text + " under " + parent.getText());
  }

  /**
   * Child texts in tree order; the chooser test compares them as a list string.
   */
  static List<String> names(TreeNode n) {
    List<String> l = new ArrayList<>();
    for (int i = 0; i < n.getChildCount(); i++) l.add(n.getChild(i).getText());
    return l;
  }

  /** What OK sends after securing, from points already secured: one audit entry each, user from the editor's context. */
  @Test public void updateHistoriesRecordsEachPointInTheConfigurationAudit() throws Exception {
    editZone(fe -> {
      // A null third argument means no point was secured before, so NumWritable is recorded as a
      // plain Added entry.
      fe.updateHistories(Arrays.asList("slot:/Points/NumWritable"), "primaryAdd", null);
      // BoolWritable is in both lists, so it is recorded as changed from single to dual signature;
      // StrWritable, only in the first list, is recorded as added.
      fe.updateHistories(Arrays.asList("slot:/Points/BoolWritable", "slot:/Points/StrWritable"), "secondaryAdd",
        Arrays.asList("slot:/Points/BoolWritable"));
    });
    List<String> log = new ArrayList<>();
    // Each entry's point, user and action joined by spaces, oldest first as Fixture.audit returns
    // them.
    for (BComponent e : Fixture.audit("SecuredPointsHistory"))
      log.add(e.get("pointOrd") + " " + e.get("userName") + " " + e.get("actionName"));
    assertEquals(Arrays.asList("slot:/Points/NumWritable admin Added - Single Signature",
      "slot:/Points/BoolWritable admin Changed - Single Signature to Dual Signature",
      "slot:/Points/StrWritable admin Added - Dual Signature"), log);
  }
}
