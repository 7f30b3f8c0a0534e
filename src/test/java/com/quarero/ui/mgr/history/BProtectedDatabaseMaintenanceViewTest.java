/*
 * Opens the maintenance view on the secured dashboard configuration and plays every dialog through
 * one player. Dialogs without a password field are logged as title and first label and answered
 * with answer. The signature popup is filled in by sign. Tests choose histories in the view's
 * chooser, pick an option, press Run, then compare the logged dialogs and the record counts per
 * history. The player reads password and answer when a dialog shows, so a test sets them before
 * run.
 */
package com.quarero.ui.mgr.history;

import static org.junit.Assert.*;

import com.tridium.history.BHistory;
import com.tridium.history.ui.BHistoryChooser;
import com.tridium.ui.BOptionDialog;
import com.tridium.workbench.shell.BPasswordField;
import example.Start;
import static example.Fixture.all;
import static example.Fixture.waitFor;
import java.util.*;
import javax.baja.history.BHistorySpace;
import javax.baja.naming.BOrd;
import javax.baja.sys.*;
import javax.baja.ui.*;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The maintenance view the user picks on the secured dashboard configuration; dialogs played, the popup signed. */
public class BProtectedDatabaseMaintenanceViewTest {
  /**
   * Synchronized so that record can add while sign reads the size inside its waitFor loop.
   */
  final List<String> dialogs = Collections.synchronizedList(new ArrayList<>());
  BHistorySpace space;
  BProtectedDatabaseMaintenanceView view;
  String password = "admin";
  int answer = BDialog.YES;

  @Before public void open() throws Exception {
    Start.build("admin");
    space = BHistorySpace.getLocal();
    view = (BProtectedDatabaseMaintenanceView) Start.open(Start.station.get("SecuredDashboardConfiguration"),
      "electronicSignature:ProtectedDatabaseMaintenanceView", BFacets.make("username", BString.make("admin")));
    // The password field alone tells the signature popup from a plain prompt.
    BDialog.setPlayer(d -> all(d, BPasswordField.class).isEmpty() ? record(d) : sign((BOptionDialog) d));
  }
  @After public void quit() { BDialog.setPlayer(null); }

  /**
   * Logs "title: first label", e.g. "Confirm Delete: Delete the selected histories?", and answers
   * YES unless a test set NO.
   */
  int record(BDialog d) { dialogs.add(d.getTitle() + ": " + all(d, BLabel.class).get(0).getText()); return answer; }

  /** The user picks the reason, types the password and signs; OK once the popup enables it, else Cancel. */
  int sign(BOptionDialog d) {
    dialogs.add(d.getTitle());
    BButton ok = d.getOkButton();
    waitFor(() -> !ok.getEnabled()); // the popup locks OK once shown
    all(d, BListDropDown.class).get(0).select(0);
    all(d, BPasswordField.class).get(0).type(password);
    // n is the count before Sign; a larger count afterwards means an error dialog such as
    // Authentication Error opened instead of OK unlocking.
    int n = dialogs.size();
    button(d, "Sign").press();
    waitFor(() -> ok.getEnabled() || dialogs.size() > n);
    // OK only when signing succeeded; otherwise the popup is cancelled so the test can go on to
    // its checks.
    if (ok.getEnabled()) ok.press(); else button(d, "Cancel").press();
    return BDialog.CANCEL;
  }

  /**
   * Matches any button kind under w by exact text; a missing one fails the test at once instead of
   * returning null.
   */
  static BAbstractButton button(BWidget w, String text) {
    for (BAbstractButton b : all(w, BAbstractButton.class)) if (text.equals(b.getText())) return b;
    throw new AssertionError("no " + text);
  }

  void choose(String... names) {
    BOrd[] o = new BOrd[names.length];
    // Looks each name up under the history space root and takes its history ord; all are selected
    // in the chooser in one call.
    for (int i = 0; i < o.length; i++) o[i] = ((BHistory) space.getRootComponent().get(names[i])).getHistoryOrd();
    all(view, BHistoryChooser.class).get(0).select(o);
  }
  /**
   * The option button is pressed first, so Run acts on that option.
   */
  void run(String option) { button(view, option).press(); button(view, "Run").press(); }
  /** Record counts of the station's histories, by name. */
  String counts() {
    StringBuilder b = new StringBuilder();
    // Follows getHistories order, so the three station histories come first and created ones
    // after.
    for (BHistory h : space.getHistories()) b.append(h.getName()).append('=').append(h.getRecordCount()).append(' ');
    return b.toString().trim();
  }

  @Test public void clearAllWithTheSecuredHistorySignsConfirmsAndEmptiesTheChosen() {
    BComponent point = (BComponent) BOrd.make("station:|slot:/Points/NumWritable").get(Start.station); // a signed set audits
    BComponent set = (BComponent) point.getActionParameterDefault(point.getAction("setWithAuthentication"));
    set.set("newValue", BString.make("17.25"));
    set.set("isValidUser", BBoolean.TRUE);
    // The signed set adds one record, taking SecuredPointsHistory from 3 to 4.
    point.invoke(point.getAction("setWithAuthentication"), set);
    assertEquals("SecuredPointsHistory=4 SecuredAlarmHistory=3 Plant_Temp=3", counts());
    // Run stays disabled until a history is chosen.
    assertFalse(button(view, "Run").getEnabled());
    choose("SecuredPointsHistory", "Plant_Temp");
    assertTrue(button(view, "Run").getEnabled());
    run("Clear All Records");
    // SecuredPointsHistory is among the chosen, so a signature comes before the confirmation.
    assertEquals(Arrays.asList("Authenticate User", "Confirm Clear: Clear all records of the selected histories?",
      "Clear All Records: Maintenance completed."), dialogs);
    // Only the chosen two are emptied; SecuredAlarmHistory keeps its 3.
    assertEquals("SecuredPointsHistory=0 SecuredAlarmHistory=3 Plant_Temp=0", counts());
  }

  @Test public void failedSignatureLeavesTheHistoriesUntouched() {
    password = "wrong";
    choose("SecuredPointsHistory", "Plant_Temp");
    run("Clear All Records");
    // Only the popup and its error appear: no confirmation follows a failed signature.
    assertEquals(2, dialogs.size());
    assertEquals("Authenticate User", dialogs.get(0));
    assertTrue(dialogs.get(1), dialogs.get(1).startsWith("Authentication Error"));
    assertEquals("SecuredPointsHistory=3 SecuredAlarmHistory=3 Plant_Temp=3", counts());
  }

  /** Without the secured history no signature is asked; the cutoff typed in the date field is the one used. */
  @Test public void clearOldRemovesRecordsBeforeTheChosenDate() {
    BTextField date = all(view, BTextField.class).get(0);
    // Clear All first, to show the date field is locked before Clear Old unlocks it.
    button(view, "Clear All Records").press();
    assertFalse("the date is editable only for clear old", date.isEditable());
    button(view, "Clear Old Records").press();
    // The cutoff lies eight years back on the same month and day; the counts below expect one
    // record of each chosen history before it, so 3 becomes 2.
    BAbsTime now = BAbsTime.now(), cut = BAbsTime.make(now.getYear() - 8, now.getMonth(), now.getDay());
    // Selecting all makes the typed cutoff replace the field's text instead of joining it.
    date.getSelection().selectAll();
    date.type(cut.toString());
    choose("SecuredAlarmHistory", "Plant_Temp");
    run("Clear Old Records");
    assertEquals(Arrays.asList("Confirm Clear: Clear the records before " + cut + " of the selected histories?", "Clear Old Records: Maintenance completed."), dialogs);
    assertEquals("SecuredPointsHistory=3 SecuredAlarmHistory=2 Plant_Temp=2", counts());
  }

  @Test public void deleteRunsOnlyAfterYesThenDropsTheChoice() {
    choose("SecuredAlarmHistory", "Plant_Temp");
    // With NO, the confirmation is logged but all 3 histories remain.
    answer = BDialog.NO;
    run("Delete Histories");
    assertEquals(Arrays.asList("Confirm Delete: Delete the selected histories?"), dialogs);
    assertEquals(3, space.getHistories().length);
    answer = BDialog.YES;
    run("Delete Histories");
    // Entry 1 is the second confirmation and entry 2 its completion message.
    assertEquals("Delete Histories: Maintenance completed.", dialogs.get(2));
    assertEquals("SecuredPointsHistory=3", counts());
    // The deleted histories leave the selection, so Run is disabled again.
    assertFalse(button(view, "Run").getEnabled());
  }

  /** More histories than one connection call takes (5): every batch, the last short one too, is cleared. */
  @Test public void everyBatchOfALongChoiceIsCleared() {
    // Seven histories with one record each: batches of 5 give one full batch of 5 and a short one
    // of 2, and all seven must end at 0.
    String[] names = new String[7];
    for (int i = 0; i < names.length; i++) space.createHistory(names[i] = "Extra" + i).append(BAbsTime.now(), BDouble.make(i));
    choose(names);
    run("Clear All Records");
    assertEquals("SecuredPointsHistory=3 SecuredAlarmHistory=3 Plant_Temp=3 Extra0=0 Extra1=0 Extra2=0 Extra3=0 Extra4=0 Extra5=0 Extra6=0", counts());
  }
}
