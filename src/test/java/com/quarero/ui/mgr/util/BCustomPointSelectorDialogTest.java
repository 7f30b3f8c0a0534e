package com.quarero.ui.mgr.util;

import static com.quarero.ui.mgr.util.BCustomPointSelectorFieldEditorTest.*;
import static org.junit.Assert.*;

import com.norderio.ps.model.BSecuredDashboardConfiguration;
import com.quarero.model.config.BCustomer;
import com.quarero.model.config.BZone;
import com.quarero.ui.mgr.chooser.BCustomOrdFE;
import com.tridium.ui.BOptionDialog;
import com.tridium.workbench.shell.BPasswordField;
import example.Start;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import javax.baja.naming.BOrd;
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
 * licence check (see BCustomPointSelectorFieldEditorTest) and the Add buttons at their point count check; these tests
 * begin behind those checks, running through reflection what the editor runs once a check passed. The product is unchanged.
 */
public class BCustomPointSelectorDialogTest {
  BCustomer customer;
  BSecuredDashboardConfiguration cfg;
  BZone zone;
  final List<String> dialogs = new ArrayList<>();
  Throwable failure; // a step's failure, which the product's own handlers would otherwise log away

  @Before public void setUp() {
    Start.build("admin");
    customer = (BCustomer) BOrd.make("station:|slot:/SecuredDashboardConfiguration/Customer").get(Start.station);
    cfg = (BSecuredDashboardConfiguration) customer.getParent();
    zone = (BZone) customer.get("Cleanroom");
    zone.set(BZone.zoneLocation, BString.make("Hall 1"));
  }

  @After public void tearDown() { BDialog.setPlayer(null); }

  interface Step { int play(BDialog d) throws Exception; }
  static final Step OK = d -> BDialog.OK;

  /** Each dialog opened from now on is recorded and goes to the next step; dialogs beyond the steps are cancelled. */
  void play(Step... steps) {
    int[] n = {0};
    BDialog.setPlayer(d -> {
      dialogs.add(shown(d));
      try { return n[0] < steps.length ? steps[n[0]++].play(d) : BDialog.CANCEL; }
      catch (Throwable e) { if (failure == null) failure = e; return BDialog.CANCEL; }
    });
  }

  /** Zone manager on the customer, zone row, Edit; in the edit dialog the pointList editor opens the point dialog as a passed licence check does. */
  void pointDialog(Step... inPointDialog) throws Exception {
    BWbShell.getWbShell(null).hyperlink(customer.getNavOrd());
    BWidget mgr = Start.open(customer, BFacets.make("username", BString.make("admin")));
    find(mgr, BMgrTable.class, null).getSelection().select(0);
    Step[] steps = new Step[inPointDialog.length + 1];
    steps[0] = d -> {
      BCustomPointSelectorFieldEditor fe = find(d, BCustomPointSelectorFieldEditor.class, null);
      if (fe.pointsStringCaptured != null) call(fe, "populateAllListsUsingPointsCaptured"); // doChoosePoints after the check
      call(fe, "doConfigureDialog");
      return BDialog.CANCEL;
    };
    System.arraycopy(inPointDialog, 0, steps, 1, inPointDialog.length);
    play(steps);
    find(mgr, BAbstractButton.class, "Edit").press();
    if (failure != null) throw new AssertionError(failure);
  }

  static void call(Object o, String method) throws Exception {
    Method m = o.getClass().getDeclaredMethod(method);
    m.setAccessible(true);
    m.invoke(o);
  }

  /** Presses an Add button (its count check refuses: max 0), then runs what follows a passed count check. */
  static void add(BDialog d, String button) throws Exception {
    find(d, BAbstractButton.class, button).press();
    BCustomPointSelectorFieldEditor fe = (BCustomPointSelectorFieldEditor) d.getOwner();
    fe.isEditReason = false;
    call(fe, "displayReasonSetDialog");
  }

  static List<String> items(BList l) {
    List<String> r = new ArrayList<>();
    for (int i = 0; i < l.getItemCount(); i++) r.add(l.getItem(i).toString());
    return r;
  }

  static <T> List<T> all(BWidget w, Class<T> k) {
    List<T> l = new ArrayList<>();
    if (k.isInstance(w)) l.add(k.cast(w));
    for (BWidget x : w.getChildWidgets()) l.addAll(all(x, k));
    return l;
  }

  static void waitFor(BooleanSupplier s) {
    for (int i = 0; i < 100 && !s.getAsBoolean(); i++) try { Thread.sleep(30); } catch (InterruptedException e) { throw new RuntimeException(e); }
  }

  /** The chooser: opens the folder and presses OK. */
  static Step chooser(String folder) {
    return d -> {
      BTree tree = find(d, BTree.class, null);
      tree.click(node(tree.getModel().getRoot(0), folder), 1);
      find(d, BAbstractButton.class, "OK").press();
      return BDialog.OK;
    };
  }

  /** The reason dialog: ticks the check box of that text ("" = the reason set's), OK. */
  static Step reasons(String box) {
    return d -> {
      find(d, BCheckBox.class, box).press();
      find(d, BAbstractButton.class, "OK").press();
      return BDialog.OK;
    };
  }

  /** The BUIUtil popup: each tab {user ("" = as logged in), password, comment}, Sign, then OK once enabled. */
  static Step signer(String[]... tabs) {
    return d -> {
      BButton ok = ((BOptionDialog) d).getOkButton();
      waitFor(() -> !ok.getEnabled()); // the popup locks OK once shown
      BWidget[] panes = all(d, BTabbedPane.class).get(0).getChildWidgets();
      for (int i = 0; i < tabs.length; i++) {
        BWidget p = panes[i], next = i + 1 < panes.length ? panes[i + 1] : null;
        if (!tabs[i][0].isEmpty()) { BListDropDown u = all(p, BListDropDown.class).get(0); u.select(u.getList().indexOfItem(tabs[i][0])); }
        all(p, BPasswordField.class).get(0).type(tabs[i][1]);
        all(p, BTextEditorPane.class).get(0).getEditor().type(tabs[i][2]);
        all(p, BButton.class).get(0).press();
        waitFor(() -> ok.getEnabled() || next != null && next.getVisible());
      }
      if (ok.getEnabled()) ok.press();
      return BDialog.CANCEL;
    };
  }

  BComponent plant(String n) { return (BComponent) ((BComponent) Start.station.get("Plant")).get(n); }

  static String slots(BComponent c) {
    StringBuilder b = new StringBuilder(c.getType() + " h=" + c.getHandle());
    for (Property q : c.getDynamicPropertiesArray()) b.append(" " + q.getName() + "=" + c.get(q));
    return b.toString();
  }

  List<String> audit() {
    List<String> log = new ArrayList<>();
    BComponent h = (BComponent) cfg.getAuditTrail().get("SecuredPointsHistory");
    if (h != null) for (BComponent e : h.getChildComponents()) {
      StringBuilder b = new StringBuilder();
      for (Property q : e.getPropertiesArray()) if (!q.getName().equals("timestamp")) b.append(q.getName() + "=" + e.get(q) + ";");
      log.add(b.toString());
    }
    return log;
  }

  /** The user browses /Plant with the ord field's chooser: the plain points are listed as available. */
  static List<BList> browsePlant(BDialog d) {
    find(find(d, BCustomOrdFE.class, null), BAbstractButton.class, null).press();
    List<BList> l = all(d, BList.class);
    assertEquals("[slot:/Plant/Pump, slot:/Plant/Temp, slot:/Plant/Flow]", items(l.get(0)).toString());
    return l;
  }

  @Test public void securingReplacesTheChosenPlainPointsInPlaceAndStoresTheZoneList() throws Exception {
    BComponent temp = plant("Temp"), pump = plant("Pump"), flow = plant("Flow");
    temp.set(javax.baja.control.BControlPoint.facets, BFacets.make("precision", BInteger.make(2)));
    temp.linkTo("fromFlow", flow, javax.baja.control.BNumericPoint.out, javax.baja.control.BNumericWritable.in10);
    Object[] handles = {temp.getHandle(), pump.getHandle(), flow.getHandle()};
    String reason = String.valueOf(cfg.get("Maintenance").asComponent().get("Calibration").asComponent().getHandle());
    pointDialog(d -> {
      List<BList> l = browsePlant(d);
      l.get(0).getSelection().select(1);
      l.get(0).getSelection().select(2);
      add(d, "Add to Single Signature");
      l.get(0).getSelection().select(0);
      add(d, "Add to Dual Signature");
      assertEquals("[[], [slot:/Plant/Temp, slot:/Plant/Flow], [slot:/Plant/Pump]]", "[" + items(l.get(0)) + ", " + items(l.get(1)) + ", " + items(l.get(2)) + "]");
      find(d, BAbstractButton.class, "OK").press();
      return BDialog.CANCEL;
    }, chooser("Plant"), OK, reasons("Calibration"), OK, reasons(""));
    assertEquals("slot:/Plant/Temp_P,slot:/Plant/Flow_P,slot:/Plant/Pump_S", zone.getPointList());
    String z = " zoneId=" + zone.getHandle();
    assertEquals("electronicSignature:SecuredNumericWritable h=" + handles[0] + " es_reasons=" + reason + " isSecuredPrimary=true"
      + " fromFlow=baja:Link fromFlow" + z, slots(plant("Temp")));
    assertEquals("electronicSignature:SecuredBooleanWritable h=" + handles[1] + " es_reasons=" + reason + " isSecuredSecondary=true" + z, slots(plant("Pump")));
    assertEquals("electronicSignature:SecuredNumericPoint h=" + handles[2] + " es_reasons=" + reason + " isSecuredPrimary=true" + z, slots(plant("Flow")));
    assertEquals(BFacets.make("precision", BInteger.make(2)), plant("Temp").get("facets"));
    plant("Flow").set("out", new javax.baja.status.BStatusNumeric(21.5, javax.baja.status.BStatus.ok)); // the link still runs from the new Flow to the new Temp
    assertEquals(21.5, ((javax.baja.status.BStatusNumeric) plant("Temp").get("in10")).getValue(), 0);
    assertEquals(Arrays.asList("pointOrd=slot:/Plant/Temp;userName=admin;actionName=Added - Single Signature;",
      "pointOrd=slot:/Plant/Flow;userName=admin;actionName=Added - Single Signature;",
      "pointOrd=slot:/Plant/Pump;userName=admin;actionName=Added - Dual Signature;"), audit());
  }

  @Test public void removalSignsThenPutsThePlainTypeBackAndLeavesTheOthersAlone() throws Exception {
    BComponent points = (BComponent) Start.station.get("Points"), bool = (BComponent) points.get("BoolWritable");
    bool.remove("isSecuredPrimary");
    bool.add("isSecuredSecondary", BBoolean.TRUE, 257);
    zone.set(BZone.pointList, BString.make("slot:/Points/NumWritable_P,slot:/Points/StrWritable_P,slot:/Points/BoolWritable_S"));
    String str = slots((BComponent) points.get("StrWritable")), num = ((BComponent) points.get("NumWritable")).getHandle().toString();
    pointDialog(d -> {
      List<BList> l = all(d, BList.class);
      l.get(1).getSelection().select(0);
      find(d, BAbstractButton.class, "Remove from Single Signature").press();
      l.get(2).getSelection().select(0);
      find(d, BAbstractButton.class, "Remove from Dual Signature").press();
      assertEquals("[[slot:/Points/NumWritable, slot:/Points/BoolWritable], [slot:/Points/StrWritable], []]", "[" + items(l.get(0)) + ", " + items(l.get(1)) + ", " + items(l.get(2)) + "]");
      find(d, BAbstractButton.class, "OK").press();
      return BDialog.CANCEL;
    }, signer(new String[] {"", "admin", "obsolete"}), signer(new String[] {"", "admin", "first"}, new String[] {"manager", "manager", "second"}));
    assertEquals("slot:/Points/StrWritable_P", zone.getPointList());
    assertEquals("control:NumericWritable h=" + num, slots((BComponent) points.get("NumWritable")));
    assertEquals("control:BooleanWritable h=" + bool.getHandle(), slots((BComponent) points.get("BoolWritable")));
    assertEquals(str, slots((BComponent) points.get("StrWritable"))); // neither re-secured nor stripped of its reasons
    List<String> log = audit();
    assertEquals(log.toString(), 2, log.size());
    assertTrue(log.get(0), log.get(0).startsWith("actionName=Removed - Single Signature;userName=admin;pointOrd=slot:/Points/NumWritable;"));
    assertTrue(log.get(0), log.get(0).contains("primaryComments=obsolete;secondaryComments=;manager=;"));
    assertTrue(log.get(1), log.get(1).startsWith("actionName=Removed - Dual Signature;userName=admin;pointOrd=slot:/Points/BoolWritable;"));
    assertTrue(log.get(1), log.get(1).contains("primaryComments=first;secondaryComments=second;manager=manager;"));
  }

  @Test public void pointCountLimitRefusesEveryAddWhileTheLicenceGrantsNoPoints() throws Exception {
    pointDialog(d -> {
      List<BList> l = browsePlant(d);
      find(d, BCheckBox.class, "Select All").press();
      find(d, BAbstractButton.class, "Add to Single Signature").press();
      find(d, BAbstractButton.class, "Add to Dual Signature").press();
      assertEquals("[[], []]", "[" + items(l.get(1)) + ", " + items(l.get(2)) + "]");
      find(d, BAbstractButton.class, "Cancel").press();
      return BDialog.CANCEL;
    }, chooser("Plant"), OK, OK);
    assertEquals(5, dialogs.size()); // edit, points, chooser, then the two refusals and no reason dialog
    for (String refusal : dialogs.subList(3, 5)) assertTrue(refusal, refusal.contains("\"The licensed maximum number of secured points has been reached.\""));
    assertEquals("", zone.getPointList());
    assertEquals("control:NumericWritable", plant("Temp").getType().toString());
    assertEquals(Arrays.asList(), audit());
  }
}

class Scratch7Test extends BCustomPointSelectorDialogTest {
  @Test public void addInStoredZone() throws Exception {
    zone.set(BZone.pointList, BString.make("slot:/Points/StrWritable_P"));
    pointDialog(d -> {
      List<BList> l = browsePlant(d);
      l.get(0).getSelection().select(1);
      add(d, "Add to Single Signature");
      find(d, BAbstractButton.class, "OK").press();
      return BDialog.CANCEL;
    }, chooser("Plant"), OK, reasons("Calibration"));
    System.out.println("ZZ " + zone.getPointList() + " " + slots((BComponent) ((BComponent) Start.station.get("Points")).get("StrWritable")) + " " + audit());
  }
}
