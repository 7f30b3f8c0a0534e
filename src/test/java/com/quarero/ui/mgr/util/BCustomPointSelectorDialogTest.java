/*
 * Exercises the zone's point selection dialog end to end with one scripted dialog player.
 * pointDialog opens the zone manager on the customer, selects the zone row and presses Edit. Every
 * dialog that opens is logged in dialogs and handed to the next Step in the order the dialogs
 * open. The first Step is the edit dialog, which runs the point editor's own dialog code by
 * reflection. Later Steps browse points, move them between the available, single and dual lists,
 * answer refusals and reason dialogs, and sign removals. Each test then checks the zone's
 * pointList, the points' types and slots, and the entries audited to SecuredPointsHistory.
 */
package com.quarero.ui.mgr.util;

import static com.quarero.ui.mgr.util.BCustomPointSelectorFieldEditorTest.*;
import static org.junit.Assert.*;

import com.norderio.ps.model.BSecuredDashboardConfiguration;
import com.quarero.model.config.BReasons;
import com.quarero.model.config.BZone;
import com.quarero.ui.mgr.chooser.BCustomOrdFE;
import com.tridium.ui.BOptionDialog;
import com.tridium.workbench.shell.BPasswordField;
import example.Fixture;
import example.Start;
import static example.Fixture.all;
import static example.Fixture.waitFor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import javax.baja.control.*;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.*;
import javax.baja.ui.*;
import javax.baja.ui.list.BList;
import javax.baja.ui.pane.BTabbedPane;
import javax.baja.ui.pane.BTextEditorPane;
import javax.baja.ui.tree.BTree;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.mgr.BMgrTable;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The point dialog of the zone's pointList editor. The stand-in licence refuses, so "Choose Points..." stops at its
 * licence check (BCustomPointSelectorFieldEditorTest) and the Add buttons at their point count check (max 0). These
 * tests begin behind the checks: they run through reflection what the editor runs once a check passed; the product is unchanged.
 */
public class BCustomPointSelectorDialogTest {
  BSecuredDashboardConfiguration cfg;
  BComponent customer, points, plant;
  BZone zone;
  /**
   * One text per dialog shown, in the order they opened; the count test reads the refusals from
   * it.
   */
  final List<String> dialogs = new ArrayList<>();
  Throwable failure; // a step's failure, which the product's own handlers would log away

  /**
   * Each test rebuilds the station, so the handles are fetched again after the build.
   */
  @Before public void setUp() {
    Start.build("admin");
    cfg = (BSecuredDashboardConfiguration) Start.station.get("SecuredDashboardConfiguration");
    customer = (BComponent) cfg.get("Customer");
    zone = (BZone) customer.get("Cleanroom");
    points = (BComponent) Start.station.get("Points");
    plant = (BComponent) Start.station.get("Plant");
  }

  @After public void tearDown() { BDialog.setPlayer(null); }

  /**
   * Like the player callback, but allowed to throw; the player keeps the throw in failure and
   * answers CANCEL.
   */
  interface Step { int play(BDialog d) throws Exception; }
  /**
   * Accepts whatever dialog it gets without touching it; the tests use it for the refusal shown by
   * each Add.
   */
  static final Step OK = d -> BDialog.OK;

  /**
   * Zone manager on the customer, zone row, Edit. In the edit dialog the pointList editor runs what Choose Points runs
   * after its licence check; each dialog opened is recorded and played by the next step (none left: Cancel).
   */
  void pointDialog(Step... steps) throws Exception {
    BWbShell.getWbShell(null).hyperlink(customer.getNavOrd());
    BWidget mgr = Start.open(customer, BFacets.make("username", BString.make("admin")));
    // Row 0 is the zone that Edit then opens.
    find(mgr, BMgrTable.class, null).getSelection().select(0);
    List<Step> l = new ArrayList<>(Arrays.asList(steps));
    // Filling the lists from the captured string before doConfigureDialog makes the points dialog
    // open with the zone's current points. When that dialog and those nested in it return, the
    // edit dialog itself gets CANCEL.
    l.add(0, d -> {
      BCustomPointSelectorFieldEditor fe = find(d, BCustomPointSelectorFieldEditor.class, null);
      if (fe.pointsStringCaptured != null) call(fe, "populateAllListsUsingPointsCaptured");
      call(fe, "doConfigureDialog");
      return BDialog.CANCEL;
    });
    // Nested dialogs take steps as they open; once the steps run out every further dialog is still
    // logged and gets CANCEL.
    BDialog.setPlayer(d -> {
      dialogs.add(shown(d));
      // Only the first failure is kept; CANCEL lets the open dialogs unwind.
      try { return l.isEmpty() ? BDialog.CANCEL : l.remove(0).play(d); } catch (Throwable e) { if (failure == null) failure = e; return BDialog.CANCEL; }
    });
    find(mgr, BAbstractButton.class, "Edit").press();
    // Rethrown after press returns, so an assertion failing inside a dialog fails the test.
    if (failure != null) throw new AssertionError(failure);
  }

  /**
   * getDeclaredMethod does not search superclasses, so the method must be declared on the runtime
   * class itself; it takes no arguments.
   */
  static void call(Object o, String method) throws Exception {
    Method m = o.getClass().getDeclaredMethod(method);
    m.setAccessible(true);
    m.invoke(o);
  }

  /** Presses an Add button (its count check refuses), then runs what follows a passed count check. */
  static void add(BDialog d, String button) throws Exception {
    press(d, button);
    // The dialog's owner is the field editor; isEditReason is cleared before the reason set dialog
    // runs for the points just added.
    BCustomPointSelectorFieldEditor fe = (BCustomPointSelectorFieldEditor) d.getOwner();
    fe.isEditReason = false;
    call(fe, "displayReasonSetDialog");
  }

  static void press(BWidget d, String button) { find(d, BAbstractButton.class, button).press(); }

  /** Items of the available, single- and dual-signature lists. */
  static String lists(BWidget d) {
    List<List<Object>> r = new ArrayList<>();
    for (BList l : all(d, BList.class)) {
      List<Object> i = new ArrayList<>();
      for (int k = 0; k < l.getItemCount(); k++) i.add(l.getItem(k));
      r.add(i);
    }
    return r.toString();
  }



  /** The user browses /Plant with the ord field's chooser; the plain points are listed as available. */
  static void browsePlant(BDialog d) {
    // The first button in the ord field opens the chooser, which the CHOOSE_PLANT step answers
    // while this call waits.
    find(find(d, BCustomOrdFE.class, null), BAbstractButton.class, null).press();
    assertEquals("[[slot:/Plant/Pump, slot:/Plant/Temp, slot:/Plant/Flow], [], []]", lists(d));
  }

  static final Step CHOOSE_PLANT = d -> {
    // Clicks Plant under the tree's first root and presses OK, so the ord field browses /Plant.
    BTree tree = find(d, BTree.class, null);
    tree.click(node(tree.getModel().getRoot(0), "Plant"), 1);
    press(d, "OK");
    return BDialog.OK;
  };

  /** The reason dialog: ticks the check box of that text ("" = the reason set's), OK. */
  static Step reasons(String box) { return d -> { press(d, box); press(d, "OK"); return BDialog.OK; }; }

  /** The BUIUtil popup: each tab {user ("" = as logged in), password, comment}, Sign; then OK once enabled. */
  static Step signer(String[]... tabs) {
    return d -> {
      BButton ok = ((BOptionDialog) d).getOkButton();
      waitFor(() -> !ok.getEnabled()); // the popup locks OK once shown
      // One pane per signer; the next pane shows only after the one before it signed.
      BWidget[] panes = all(d, BTabbedPane.class).get(0).getChildWidgets();
      for (int i = 0; i < tabs.length; i++) {
        BWidget p = panes[i], next = i + 1 < panes.length ? panes[i + 1] : null;
        if (!tabs[i][0].isEmpty()) { BListDropDown u = all(p, BListDropDown.class).get(0); u.select(u.getList().indexOfItem(tabs[i][0])); }
        all(p, BPasswordField.class).get(0).type(tabs[i][1]);
        all(p, BTextEditorPane.class).get(0).getEditor().type(tabs[i][2]);
        // The first button of a pane is its Sign button.
        all(p, BButton.class).get(0).press();
        // Waits until OK unlocks after the last signature or the next pane appears for the second
        // signer.
        waitFor(() -> ok.getEnabled() || next != null && next.getVisible());
      }
      // A failed signature leaves OK locked, so OK is not pressed and the step still answers
      // CANCEL.
      if (ok.getEnabled()) ok.press();
      return BDialog.CANCEL;
    };
  }

  /** Type, handle and dynamic slots of a point. */
  static String slots(BValue v) {
    BComponent c = (BComponent) v;
    // Type and handle come first, so a secured point can be compared with the plain point it
    // replaced: same handle, new type.
    StringBuilder b = new StringBuilder(c.getType() + " h=" + c.getHandle());
    for (Property q : c.getDynamicPropertiesArray()) b.append(" " + q.getName() + "=" + c.get(q));
    return b.toString();
  }

  List<String> audit() {
    List<String> log = new ArrayList<>();
    // Strips the leading type and handle, leaving only the audit record's name=value slots.
    for (BComponent e : Fixture.audit("SecuredPointsHistory")) log.add(slots(e).replaceFirst("^\\S+ h=\\S+ ", ""));
    return log;
  }

  @Test public void securingReplacesTheChosenPlainPointsInPlaceAndStoresTheZoneList() throws Exception {
    BComponent temp = (BComponent) plant.get("Temp");
    // A facet and a link from Flow are set before securing, to prove both survive the type change.
    temp.set(BControlPoint.facets, BFacets.make("precision", BInteger.make(2)));
    temp.linkTo("fromFlow", (BComponent) plant.get("Flow"), BNumericPoint.out, BNumericWritable.in10);
    // The three plain points as they were before the dialog, to compare with after.
    String[] h = {slots(temp), slots(plant.get("Pump")), slots(plant.get("Flow"))};
    pointDialog(d -> {
      browsePlant(d);
      BList available = all(d, BList.class).get(0);
      // Temp and Flow go to single signature, then Pump to dual. After the lambda the steps
      // answer, in order, the chooser, the first refusal, the first reason dialog, the second
      // refusal and the second reason dialog.
      available.getSelection().select(1);
      available.getSelection().select(2);
      add(d, "Add to Single Signature");
      available.getSelection().select(0);
      add(d, "Add to Dual Signature");
      assertEquals("[[], [slot:/Plant/Temp, slot:/Plant/Flow], [slot:/Plant/Pump]]", lists(d));
      press(d, "OK");
      return BDialog.CANCEL;
    }, CHOOSE_PLANT, OK, reasons("Calibration"), OK, reasons(""));
    // Each point is stored as its ord with _P for single or _S for dual, in list order.
    assertEquals("slot:/Plant/Temp_P,slot:/Plant/Flow_P,slot:/Plant/Pump_S", zone.getPointList());
    // es_reasons holds the chosen reason's handle and zoneId the zone's handle.
    String reason = " es_reasons=" + cfg.get("Maintenance").asComponent().get("Calibration").asComponent().getHandle(), z = " zoneId=" + zone.getHandle();
    // In Temp's expected line the link slot is removed from its old place and appended after
    // isSecuredPrimary.
    assertEquals(h[0].replace("control:", "electronicSignature:Secured").replace(" fromFlow=baja:Link fromFlow", "")
      + reason + " isSecuredPrimary=true fromFlow=baja:Link fromFlow" + z, slots(plant.get("Temp")));
    assertEquals(h[1].replace("control:", "electronicSignature:Secured") + reason + " isSecuredSecondary=true" + z, slots(plant.get("Pump")));
    assertEquals(h[2].replace("control:", "electronicSignature:Secured") + reason + " isSecuredPrimary=true" + z, slots(plant.get("Flow")));
    assertEquals(BFacets.make("precision", BInteger.make(2)), plant.get("Temp").asComponent().get("facets"));
    // Flow's out must reach Temp's in10, showing the link now joins the new components.
    plant.get("Flow").asComponent().set("out", new BStatusNumeric(21.5, javax.baja.status.BStatus.ok)); // the link runs between the new points
    assertEquals(21.5, ((BStatusNumeric) plant.get("Temp").asComponent().get("in10")).getValue(), 0);
    // One Added entry per point, in the order the points were secured.
    assertEquals(Arrays.asList("pointOrd=slot:/Plant/Temp userName=admin actionName=Added - Single Signature",
      "pointOrd=slot:/Plant/Flow userName=admin actionName=Added - Single Signature",
      "pointOrd=slot:/Plant/Pump userName=admin actionName=Added - Dual Signature"), audit());
  }

  @Test public void removalSignsThenPutsThePlainTypeBackAndLeavesTheOthersAlone() throws Exception {
    BComponent bool = (BComponent) points.get("BoolWritable");
    // Swapping the flag slot makes BoolWritable a dual point, so the zone holds two single points
    // and one dual.
    bool.remove("isSecuredPrimary");
    bool.add("isSecuredSecondary", BBoolean.TRUE, 257);
    zone.set(BZone.pointList, BString.make("slot:/Points/NumWritable_P,slot:/Points/StrWritable_P,slot:/Points/BoolWritable_S"));
    String num = slots(points.get("NumWritable")), str = slots(points.get("StrWritable"));
    pointDialog(d -> {
      List<BList> l = all(d, BList.class);
      // NumWritable leaves the single list and BoolWritable the dual list; StrWritable stays.
      l.get(1).getSelection().select(0);
      press(d, "Remove from Single Signature");
      l.get(2).getSelection().select(0);
      press(d, "Remove from Dual Signature");
      assertEquals("[[slot:/Points/NumWritable, slot:/Points/BoolWritable], [slot:/Points/StrWritable], []]", lists(d));
      press(d, "OK");
      return BDialog.CANCEL;
    }, signer(new String[] {"", "admin", "obsolete"}), signer(new String[] {"", "admin", "first"}, new String[] {"manager", "manager", "second"}));
    assertEquals("slot:/Points/StrWritable_P", zone.getPointList());
    // NumWritable returns to its control type with the same handle, losing every slot from its
    // first isSecured slot on.
    assertEquals(num.replace("electronicSignature:Secured", "control:").replaceAll(" isSecured.*", ""), slots(points.get("NumWritable")));
    // BoolWritable keeps no dynamic slot at all, only its type and handle.
    assertEquals("control:BooleanWritable h=" + bool.getHandle(), slots(points.get("BoolWritable")));
    assertEquals(str, slots(points.get("StrWritable"))); // neither re-secured nor stripped of its reasons
    List<String> log = audit();
    assertEquals(log.toString(), 2, log.size());
    // The single removal carries only the first comment and empty second fields; the dual one
    // carries both comments and the second signer.
    assertTrue(log.get(0), log.get(0).matches("actionName=Removed - Single Signature userName=admin pointOrd=slot:/Points/NumWritable .*"
      + " primaryComments=obsolete secondaryComments= manager="));
    assertTrue(log.get(1), log.get(1).matches("actionName=Removed - Dual Signature userName=admin pointOrd=slot:/Points/BoolWritable .*"
      + " primaryComments=first secondaryComments=second manager=manager"));
  }

  @Test public void addingAPointLeavesTheZonesPointsAndTheirReasonsAloneAndLogsOnlyTheNewOne() throws Exception {
    BComponent bool = (BComponent) points.get("BoolWritable");
    bool.remove("isSecuredPrimary");
    bool.add("isSecuredSecondary", BBoolean.TRUE, 257);
    zone.set(BZone.pointList, BString.make("slot:/Points/NumWritable_P,slot:/Points/BoolWritable_S"));
    String num = slots(points.get("NumWritable")), dual = slots(bool);
    pointDialog(d -> {
      find(find(d, BCustomOrdFE.class, null), BAbstractButton.class, null).press();
      // Item 1 of the browsed /Plant points, Temp, is the one added.
      all(d, BList.class).get(0).getSelection().select(1);
      add(d, "Add to Single Signature");
      press(d, "OK");
      return BDialog.CANCEL;
    }, CHOOSE_PLANT, OK, reasons("Calibration"));
    // The new point goes after the zone's single points and before the dual ones, not at the end.
    assertEquals("slot:/Points/NumWritable_P,slot:/Plant/Temp_P,slot:/Points/BoolWritable_S", zone.getPointList());
    assertEquals(num, slots(points.get("NumWritable")));
    assertEquals(dual, slots(points.get("BoolWritable")));
    // Temp is only checked for its flag; the two earlier points must read exactly as before.
    assertTrue(slots(plant.get("Temp")), slots(plant.get("Temp")).contains(" isSecuredPrimary=true"));
    assertEquals(Arrays.asList("pointOrd=slot:/Plant/Temp userName=admin actionName=Added - Single Signature"), audit());
  }

  @Test public void movingAZonePointToDualSignatureIsLoggedAsAChangeAndKeepsItsReasons() throws Exception {
    zone.set(BZone.pointList, BString.make("slot:/Points/NumWritable_P,slot:/Points/BoolWritable_P"));
    String reasons = points.get("NumWritable").asComponent().get("es_reasons").toString();
    pointDialog(d -> {
      all(d, BList.class).get(1).getSelection().select(0);
      // Two buttons share this text; reduce keeps the last one in widget order.
      all(d, BButton.class).stream().filter(b -> "Add to Dual Signature".equals(b.getText())).reduce((a, b) -> b).get().press();
      press(d, "OK");
      return BDialog.CANCEL;
    });
    // The moved point leaves its place and goes after the remaining single point as _S.
    assertEquals("slot:/Points/BoolWritable_P,slot:/Points/NumWritable_S", zone.getPointList());
    assertEquals(reasons, points.get("NumWritable").asComponent().get("es_reasons").toString());
    assertEquals(Arrays.asList("pointOrd=slot:/Points/NumWritable userName=admin actionName=Changed - Single Signature to Dual Signature"), audit());
  }

  /** With points browsed in the ord field: edit a zone point's reasons, add a point, remove it again, OK. */
  @Test public void editedReasonsAreSavedAndOnlyTheChosenPointsMove() throws Exception {
    BComponent set = cfg.get("Maintenance").asComponent(), cleaning;
    String cal = String.valueOf(set.get("Calibration").asComponent().getHandle());
    // Loops until Cleaning's handle text contains Calibration's, for example 1 within 12, so only
    // a whole-handle comparison tells the two apart.
    do set.add("Cleaning", cleaning = new BReasons()); while (!String.valueOf(cleaning.getHandle()).contains(cal));
    cleaning.set(BReasons.reasonForChange, BString.make("Cleaning"));
    // NumWritable starts with Cleaning as its only reason.
    points.get("NumWritable").asComponent().set("es_reasons", BString.make(String.valueOf(cleaning.getHandle())));
    zone.set(BZone.pointList, BString.make("slot:/Points/NumWritable_P"));
    pointDialog(d -> {
      find(find(d, BCustomOrdFE.class, null), BAbstractButton.class, null).press();
      List<BList> l = all(d, BList.class);
      l.get(1).getSelection().select(0);
      // Opens the reason dialog for the selected zone point; the first reasons step ticks
      // Calibration.
      press(d, "Edit Reasons");
      assertEquals("[[slot:/Plant/Pump, slot:/Plant/Temp, slot:/Plant/Flow], [slot:/Points/NumWritable], []]", lists(d));
      l.get(0).getSelection().select(1);
      add(d, "Add to Single Signature");
      l.get(1).getSelection().select(1);
      press(d, "Remove from Single Signature"); // not secured yet: no signature needed
      // Temp returns at the end of the available list, not at its old place.
      assertEquals("[[slot:/Plant/Pump, slot:/Plant/Flow, slot:/Plant/Temp], [slot:/Points/NumWritable], []]", lists(d));
      press(d, "OK");
      return BDialog.CANCEL;
    }, CHOOSE_PLANT, reasons("Calibration"), OK, reasons("Calibration"));
    assertEquals("slot:/Points/NumWritable_P", zone.getPointList());
    // The saved reasons are the two whole handles, Calibration then Cleaning, comma-separated.
    assertEquals(cal + "," + cleaning.getHandle(), points.get("NumWritable").asComponent().get("es_reasons").toString());
    // Temp, added and removed within the dialog, keeps its plain type, and nothing is audited.
    assertEquals("control:NumericWritable", plant.get("Temp").getType().toString());
    assertEquals(Arrays.asList(), audit());
  }

  @Test public void pointCountLimitRefusesEveryAddWhileTheLicenceGrantsNoPoints() throws Exception {
    pointDialog(d -> {
      browsePlant(d);
      // With no points granted, each Add shows only its refusal, answered by the two OK steps, and
      // no reason dialog.
      press(d, "Select All");
      press(d, "Add to Single Signature");
      press(d, "Add to Dual Signature");
      assertEquals("[[slot:/Plant/Pump, slot:/Plant/Temp, slot:/Plant/Flow], [], []]", lists(d));
      press(d, "Cancel");
      return BDialog.CANCEL;
    }, CHOOSE_PLANT, OK, OK);
    assertEquals(5, dialogs.size()); // edit, points, chooser, the two refusals; no reason dialog
    for (String refusal : dialogs.subList(3, 5)) assertTrue(refusal, refusal.contains("\"The licensed maximum number of secured points has been reached.\""));
    assertEquals("", zone.getPointList());
    assertEquals("control:NumericWritable", plant.get("Temp").getType().toString());
    assertEquals(Arrays.asList(), audit());
  }
}
