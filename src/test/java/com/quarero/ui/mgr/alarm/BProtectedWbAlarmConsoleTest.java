/*
 * Drives the protected Workbench alarm console through scripted dialogs and checks what each
 * command leaves behind. Each test first prepares the station: it may raise extra alarms, switch
 * points between primary and secondary securing, or set configuration flags. It then installs a
 * player with BDialog.setPlayer, opens the console on the recipient, selects a row and presses a
 * command button. The player must be installed before the button is pressed, because every popup
 * the command opens is answered by it. Results are read back from the alarm service's database,
 * from the messages the player recorded, and from the secured alarm history entries rendered as
 * "field=value;" strings.
 */
package com.quarero.ui.mgr.alarm;

import static org.junit.Assert.*;

import com.tridium.ui.BOptionDialog;
import com.tridium.workbench.shell.BPasswordField;
import example.Fixture;
import example.Start;
import static example.Fixture.all;
import static example.Fixture.waitFor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import javax.baja.alarm.BAlarmRecord;
import javax.baja.alarm.BAlarmService;
import javax.baja.naming.BOrd;
import javax.baja.naming.BOrdList;
import javax.baja.security.BPassword;
import javax.baja.security.BPermissions;
import javax.baja.sys.*;
import javax.baja.user.BUser;
import javax.baja.ui.*;
import javax.baja.ui.pane.BTabbedPane;
import javax.baja.ui.pane.BTextEditorPane;
import javax.baja.ui.table.BTable;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The protected alarm console as Workbench opens it on the recipient; the user signs in the popups. */
public class BProtectedWbAlarmConsoleTest {
  /**
   * Holds "title: first label text" for every dialog without a tabbed pane, in the order they were
   * shown, so "[]" means no error or notice appeared. waitFor conditions poll its size while
   * dialogs add to it, which is why it is a synchronized list.
   */
  final List<String> messages = Collections.synchronizedList(new ArrayList<>());
  BAlarmService alarms;
  BProtectedWbAlarmConsole console;
  BTable table;

  @Before public void station() { Start.build("admin"); alarms = (BAlarmService) Sys.getService(BAlarmService.TYPE); }
  /**
   * Drops the test's scripted player so that the next test does not inherit its answers.
   */
  @After public void quit() { BDialog.setPlayer(null); }

  /**
   * Takes the first button found whose widget name equals name. It throws AssertionError rather
   * than returning null, so a missing command fails with the button's name.
   */
  static BButton button(BWidget w, String name) {
    for (BButton b : all(w, BButton.class)) if (name.equals(b.getName())) return b;
    throw new AssertionError("no button " + name);
  }

  /** The signer: picks the first reason, signs each tab with {user ("" = as logged in), password, comment}, then OK if enabled. */
  BDialog.Player signer(String[]... tabs) {
    // The player always returns CANCEL. A signature popup is accepted only through the OK press at
    // the end, so a popup whose OK stays locked after a failed signature ends cancelled.
    return d -> {
      List<BTabbedPane> tp = all(d, BTabbedPane.class);
      // A dialog with no tabs is treated as a message box: it is recorded and answered with OK so
      // that the command can continue.
      if (tp.isEmpty()) { messages.add(d.getTitle() + ": " + all(d, BLabel.class).get(0).getText()); return BDialog.OK; }
      BButton ok = ((BOptionDialog) d).getOkButton();
      // Waiting for the lock first means the later OK checks reflect completed signatures, not the
      // popup's initial state.
      waitFor(() -> !ok.getEnabled()); // the popup locks OK once it is shown
      all(d, BListDropDown.class).get(0).select(0);
      BWidget[] panes = tp.get(0).getChildWidgets();
      for (int i = 0; i < tabs.length; i++) {
        // next is the following tab's pane, or null on the last tab. The wait below uses it to
        // notice that the level 2 tab has opened.
        BWidget p = panes[i], next = i + 1 < panes.length ? panes[i + 1] : null;
        // An empty user leaves the prefilled name untouched. Otherwise selectAll makes the typed
        // name replace the field's text instead of being appended to it.
        if (!tabs[i][0].isEmpty()) { BTextField u = all(p, BTextField.class).get(0); u.getSelection().selectAll(); u.type(tabs[i][0]); }
        all(p, BPasswordField.class).get(0).type(tabs[i][1]);
        all(p, BTextEditorPane.class).get(0).getEditor().type(tabs[i][2]);
        // The size snapshot lets the wait detect an error dialog raised by this tab's sign press.
        int n = messages.size();
        all(p, BButton.class).get(0).press();
        // The wait ends on a full signature (OK unlocked), an error (a new message), or the next
        // tab becoming visible. With two tabs, the first press reveals tab 1 and the second press
        // unlocks OK.
        waitFor(() -> ok.getEnabled() || messages.size() > n || next != null && next.getVisible());
      }
      if (ok.getEnabled()) ok.press();
      return BDialog.CANCEL;
    };
  }

  void open() throws Exception {
    // The console is opened with the username facet set to admin. Its first table holds one row
    // per alarm source.
    console = (BProtectedWbAlarmConsole) Start.open(Start.station.get("ProtectedConsoleRecipient"), BFacets.make("username", BString.make("admin")));
    table = all(console, BTable.class).get(0);
  }
  /**
   * Selects the first row whose column 1 contains "/" + point, for example "/NumWritable" in
   * station:|slot:/Points/NumWritable. It fails the test if no row matches.
   */
  void pick(String point) {
    for (int r = 0; r < table.getModel().getRowCount(); r++)
      if (table.getModel().getValueAt(r, 1).toString().contains("/" + point)) { table.click(r, 1); return; }
    fail("no row for " + point);
  }
  /** Opens the console, selects the point's row and presses the console's button. */
  void press(String point, String command) throws Exception { open(); pick(point); button(console, command).press(); }

  BComponent point(String name) { return (BComponent) ((BComponent) Start.station.get("Points")).get(name); }
  /**
   * Swaps the primary flag for the secondary one, so acknowledging this point then asks for a
   * second signer.
   */
  void secondary(String name) { point(name).remove("isSecuredPrimary"); point(name).add("isSecuredSecondary", BBoolean.TRUE); }
  /**
   * The timestamp is set ageMs in the past. With 60000 the alarm is a minute older than alarms
   * raised now, which is what lets ackRecent tell the newest alarm apart. The record returned is
   * the one addAlarm gives back.
   */
  BAlarmRecord raise(String point, long ageMs) {
    BAlarmRecord a = new BAlarmRecord();
    a.setSource(BOrdList.make(new BOrd[] {point(point).getOrdInSession()}));
    a.setTimestamp(BAbsTime.make(System.currentTimeMillis() - ageMs));
    return alarms.addAlarm(a);
  }
  /**
   * Re-reads the alarm by its uuid so that assertions see the state written to the database, not
   * the test's own copy.
   */
  BAlarmRecord stored(BAlarmRecord a) { return alarms.getDbConnection(null).getRecord(a.getUuid()); }
  BAlarmRecord open(String point) {
    // Matches the first open alarm whose first source ord ends in "/" + point. It returns null
    // when there is none, so callers that chain isAcknowledged() fail with a NullPointerException
    // in that case.
    for (BAlarmRecord r : alarms.getOpenAlarms()) if (r.getSource().get(0).toString().endsWith("/" + point)) return r;
    return null;
  }
  String notes(String point) { return open(point).getAlarmData().get("notes").toString(); }
  /** The entries the recipient wrote to the secured alarm history, as "field=value" lines. */
  List<String> audit() {
    List<String> l = new ArrayList<>();
    for (BComponent e : Fixture.audit("SecuredAlarmHistory")) {
      StringBuilder b = new StringBuilder();
      // Every property is written in the entry's property order. One test compares a whole line,
      // so that order is part of what it checks.
      for (Property p : e.getPropertiesArray()) b.append(p.getName()).append('=').append(e.get(p)).append(';');
      l.add(b.toString());
    }
    return l;
  }

  @Test public void acknowledgeSignsOnceForPrimaryPointsAndAuditsEachAlarmOfTheSource() throws Exception {
    // The point already has an open alarm, and this adds a second one a minute older. Both belong
    // to the same source, so one signature acknowledges both and two audit entries are expected.
    BAlarmRecord older = raise("NumWritable", 60000);
    BDialog.setPlayer(signer(new String[] {"", "admin", "checked"}));
    press("NumWritable", "ack");
    assertEquals("[]", messages.toString());
    assertTrue(stored(older).isAcknowledged());
    assertTrue(open("NumWritable").isAcknowledged());
    assertFalse(open("BoolWritable").isAcknowledged());
    // The first argument prints the actual notes when the pattern fails to match.
    assertTrue(notes("NumWritable"), notes("NumWritable").matches("## .* - admin ##\nchecked\n\n"));
    assertEquals(2, audit().size());
    // The toState field is removed before comparing, so the expected line does not depend on it.
    assertEquals("loginUserName=admin;commandName=Acknowledge;reason=Calibration;ackNotes=checked;secondarySignerName=;secondaryAckNotes=;"
      + "sourceOrd=station:|slot:/Points/NumWritable;", audit().get(1).replace("toState=offnormal;", ""));
  }

  @Test public void secondaryPointNeedsBothSignersAndKeepsTheOlderNotesBelow() throws Exception {
    secondary("NumWritable");
    BAlarmRecord a = open("NumWritable");
    a.addAlarmFacet("notes", BString.make("earlier"));
    // The earlier note is written to the database so that the console finds it when it builds the
    // new notes.
    alarms.getDbConnection(null).update(a);
    BDialog.setPlayer(signer(new String[] {"", "admin", "first"}, new String[] {"manager", "manager", "second"}));
    press("NumWritable", "ack");
    // The expected order is the header and first comment, then the second signer's comment, then
    // the notes that were already there.
    assertTrue(notes("NumWritable"), notes("NumWritable").matches("## .* - admin ##\nfirst\n\nsecond\n\nearlier"));
    assertTrue(audit().get(0), audit().get(0).contains("secondarySignerName=manager;secondaryAckNotes=second;"));
  }

  @Test public void singleAuthenticationSignsOnceEvenForASecondaryPoint() throws Exception {
    // With single authentication switched on, the secondary point gets only one signature tab. The
    // audit entry therefore has an empty secondary signer.
    Start.station.get("SecuredDashboardConfiguration").asComponent().set("useSingleAuthenticationForAlarm", BBoolean.TRUE);
    secondary("NumWritable");
    BDialog.setPlayer(signer(new String[] {"", "admin", "single"}));
    press("NumWritable", "ack");
    assertTrue(open("NumWritable").isAcknowledged());
    assertTrue(audit().get(0), audit().get(0).contains("ackNotes=single;secondarySignerName=;"));
  }

  @Test public void acknowledgeRecentTakesOnlyTheNewestAlarmOfTheSource() throws Exception {
    BAlarmRecord older = raise("NumWritable", 60000);
    BDialog.setPlayer(signer(new String[] {"", "admin", "recent"}));
    press("NumWritable", "ackRecent");
    // The older alarm stays unacknowledged, and only one audit entry is written, for the newest
    // alarm.
    assertFalse(stored(older).isAcknowledged());
    assertEquals(1, audit().size());
    assertTrue(audit().get(0), audit().get(0).contains("commandName=Acknowledge Recent;"));
  }

  @Test public void forceClearMarksNormalAndAckedAuditsAndRemovesTheRow() throws Exception {
    BAlarmRecord a = open("NumWritable");
    BDialog.setPlayer(signer(new String[] {"", "admin", "cleared"}));
    press("NumWritable", "forceClear");
    BAlarmRecord s = stored(a);
    // Force clear must leave the record both normal and acknowledged and name the user in
    // forceCleared. The console table must also drop that source's row.
    assertTrue(s.isNormal() && s.isAcknowledged());
    assertEquals("admin", s.getAlarmData().get("forceCleared").toString());
    assertTrue(s.getAlarmData().get("notes").toString().contains("\ncleared\n\n"));
    assertEquals(1, table.getModel().getRowCount());
    assertTrue(audit().get(0), audit().get(0).contains("commandName=Force Clear;"));
  }

  @Test public void detailsDialogAcknowledgesThroughTheSignatureAndStopsNavigation() throws Exception {
    BDialog.Player sign = signer(new String[] {"", "admin", "details"});
    List<Boolean> nav = new ArrayList<>();
    BDialog.setPlayer(d -> {
      // Every dialog other than the details dialog is passed to the signer. The details dialog
      // itself gets its ack button pressed and then records whether prev or next is still enabled.
      if (!(d instanceof BProtectedAlarmDetailsDialog)) return sign.play(d);
      button(d, "ack").press();
      nav.add(button(d, "prev").getEnabled() || button(d, "next").getEnabled());
      return BDialog.CANCEL;
    });
    open();
    pick("NumWritable");
    // Clicking column 2 of the selected row is what opens the details dialog here. The expected
    // "[false]" means navigation is disabled once the acknowledge is signed.
    table.click(table.getSelection().getRow(), 2);
    assertEquals("[false]", nav.toString());
    assertTrue(notes("NumWritable").contains("\ndetails\n\n"));
    assertEquals(1, audit().size());
  }

  @Test public void reportDialogAcknowledgesItsSelectedRowsThroughTheSignature() throws Exception {
    BDialog.Player sign = signer(new String[] {"", "admin", "report"});
    BDialog.setPlayer(d -> {
      if (!(d instanceof BProtectedAlarmReportDialog)) return sign.play(d);
      // Only the report's first row is selected, so only that alarm is acknowledged while
      // BoolWritable stays open.
      all(d, BTable.class).get(0).click(0, 1);
      button(d, "ack").press();
      return BDialog.CANCEL;
    });
    press("NumWritable", "viewAll");
    assertTrue(notes("NumWritable").contains("\nreport\n\n"));
    assertFalse(open("BoolWritable").isAcknowledged());
    assertEquals(1, audit().size());
  }

  @Test public void signingMistakesAreShownAndLeaveTheAlarmOpen() throws Exception {
    secondary("BoolWritable");
    String[] admin = {"", "admin", "ok"};
    // Each case gives a point, the tabs to sign, and the one message expected. The third case uses
    // a secondary point whose level 2 signer lacks the required roles.
    Object[][] cases = {
      {"NumWritable", new String[][] {{"", "wrong", "x"}}, "Authentication Error: Authentication failed: wrong user name or password."},
      {"NumWritable", new String[][] {{"", "admin", ""}}, "Signature Error: Comments are required."},
      {"BoolWritable", new String[][] {admin, {"operator", "operator", "ok"}}, "Authentication Error: The level 2 user has none of the required authenticator roles."}};
    for (Object[] c : cases) {
      // Messages are cleared per case, so each assertion sees only that case's dialog.
      messages.clear();
      BDialog.setPlayer(signer((String[][]) c[1]));
      press((String) c[0], "ack");
      assertEquals("[" + c[2] + "]", messages.toString());
      assertFalse((String) c[0], open((String) c[0]).isAcknowledged());
    }
    // None of the failed signatures may write an audit entry.
    assertEquals(0, audit().size());
  }

  /** An alarm routed from Jace1 is signed against Jace1's users and point; the audit names the station it came in by. */
  @Test public void remoteStationsAlarmIsSignedAgainstThatStation() throws Exception {
    BUser manager = (BUser) BOrd.make("station:|slot:/Services/UserService/manager").get(Start.remote());
    manager.setPassword(BPassword.make("other")); // the supervisor's manager password no longer signs there
    // The same player is used for both presses. The first press fails because Jace1's manager has
    // a different password, and the second press succeeds after that password is restored.
    BDialog.setPlayer(signer(new String[] {"", "admin", "far"}, new String[] {"manager", "manager", "ok"}));
    press("Pressure", "ack");
    assertFalse(open("Pressure").isAcknowledged());
    manager.setPassword(BPassword.make("manager"));
    messages.clear();
    press("Pressure", "ack");
    assertEquals("[]", messages.toString());
    assertTrue(open("Pressure").isAcknowledged());
    // The audit entry carries the Pressure point's own ord plus jaceOrd, the alarm ord of the
    // Jace1 station it came through.
    assertTrue(audit().get(0), audit().get(0).contains("secondarySignerName=manager;secondaryAckNotes=ok;sourceOrd=station:|slot:/Points/Pressure;jaceOrd=station:|slot:/Drivers/NiagaraNetwork/Jace1/alarm;"));
  }

  @Test public void secondSignerRefusedForEveryPointKeepsOkOff() throws Exception {
    ((BComponent) BOrd.make("station:|slot:/Points/Pressure").get(Start.remote())).add("perm_manager", BPermissions.operatorRead);
    List<Boolean> ok = new ArrayList<>();
    BDialog.Player s = signer(new String[] {"", "admin", "far"}, new String[] {"manager", "manager", "ok"});
    // The OK state is read after the signer returns, so it is the popup's final state. Only
    // dialogs that have tabs are counted.
    BDialog.setPlayer(d -> { int r = s.play(d); if (!all(d, BTabbedPane.class).isEmpty()) ok.add(((BOptionDialog) d).getOkButton().getEnabled()); return r; });
    press("Pressure", "ack");
    assertEquals("[false]", ok.toString());
    assertFalse(open("Pressure").isAcknowledged());
  }

  @Test public void unreachableStationIsListedWhileLocalAlarmsAreAcknowledged() throws Exception {
    BAlarmRecord far = new BAlarmRecord();
    // The alarm has two source ords: the point, and then the Jace1 alarm ord. The message names
    // Jace1 from the second one.
    far.setSource(BOrdList.make(new BOrd[] {BOrd.make("station:|slot:/Points/Far"), BOrd.make("station:|slot:/Drivers/NiagaraNetwork/Jace1/alarm")}));
    alarms.addAlarm(far);
    BDialog.setPlayer(signer(new String[] {"", "admin", "all"}));
    open();
    // All rows are selected, so one acknowledge covers the local alarms and the unreachable one
    // together. The local alarms are still acknowledged and audited.
    table.getSelection().selectAll();
    button(console, "ack").press();
    assertEquals("[Acknowledge alarms: Jace1 :- station:|slot:/Points/Far   -   Unable to fetch authentication level for point]", messages.toString());
    assertFalse(stored(far).isAcknowledged());
    assertTrue(open("NumWritable").isAcknowledged() && open("BoolWritable").isAcknowledged());
    assertEquals(2, audit().size());
  }

  @Test public void normalPointIsAckedUnsignedAndUnauditedUntilItIsSecured() throws Exception {
    // Without either securing flag the point is acknowledged without being audited, even though
    // the signer is installed.
    point("NumWritable").remove("isSecuredPrimary");
    BDialog.setPlayer(signer(new String[] {"", "admin", "secured"}));
    press("NumWritable", "ack");
    assertTrue(open("NumWritable").isAcknowledged());
    assertEquals(0, audit().size());
    BComponent cfg = Start.station.get("SecuredDashboardConfiguration").asComponent();
    cfg.set("useSingleAuthenticationForAlarm", BBoolean.TRUE); // one signature for all: audited though normal
    // A fresh alarm raised now gives ackRecent a new unacknowledged alarm each time. The audit
    // count then grows by one, first under single authentication and then after the point is
    // secured again.
    raise("NumWritable", 0);
    press("NumWritable", "ackRecent");
    assertEquals(1, audit().size());
    cfg.set("useSingleAuthenticationForAlarm", BBoolean.FALSE);
    point("NumWritable").add("isSecuredPrimary", BBoolean.TRUE);
    raise("NumWritable", 0);
    press("NumWritable", "ackRecent");
    assertEquals(2, audit().size());
  }
}
