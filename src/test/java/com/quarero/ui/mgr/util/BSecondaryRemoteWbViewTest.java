/*
 * Exercises the approver's view of pending remote requests on a station built for manager, where
 * operator's request to set NumWritable to 42.5 is already stored. Each test opens the view
 * through the shell and reads it back with shown as counts followed by entry statuses. Dialogs are
 * answered through BDialog's player: approver plays the e-signature dialog, signing level 2 and
 * retrying comments until OK enables, while any other dialog's first label is collected in
 * messages. The view reloads on its own after a decision, so reloaded and waitFor poll until the
 * grid is replaced. tearDown clears the player and deactivates any opened view.
 */
package com.quarero.ui.mgr.util;

import static org.junit.Assert.*;

import com.tridium.nd.BNiagaraStation;
import com.tridium.ui.BOptionDialog;
import example.Fixture;
import example.Start;
import static example.Fixture.all;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import javax.baja.control.BControlPoint;
import javax.baja.security.BPermissions;
import javax.baja.sys.*;
import javax.baja.ui.*;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.pane.BGridPane;
import javax.baja.ui.pane.BTabbedPane;
import javax.baja.ui.pane.BTextEditorPane;
import com.tridium.workbench.shell.BPasswordField;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;
import org.junit.After;
import org.junit.Test;

/** The approver's view of pending remote requests: operator asked (Start.pendingRequest) to set NumWritable to 42.5, manager decides. */
public class BSecondaryRemoteWbViewTest {
  /**
   * Field initialisers run for each test instance, in order: build sets Start.station, which
   * pendingRequest then reads. Each test therefore gets a new station and a newly stored request.
   */
  BStation station = Start.build("manager");
  BComponent stored = Start.pendingRequest();
  BComponent point = (BComponent) ((BComponent) station.get("Points")).get("NumWritable");
  /**
   * Written from dialog callbacks and read by the test thread; approver adds under this list's
   * lock.
   */
  final List<String> messages = new ArrayList<>();
  BSecondaryRemoteWbView view;

  @After public void tearDown() {
    BDialog.setPlayer(null);
    // Only a test that opened a view has one to deactivate.
    if (view != null) view.deactivated();
  }

  /** The user browses to the request store over the secure fox session, then the view opens on it. */
  void open(String user) throws Exception {
    // Moves the shell to the request store first, so the view opens where the user would be.
    javax.baja.workbench.BWbShell.getWbShell(null).hyperlink(station.get("SecondaryRemoteAuthentication").asComponent().getNavOrd());
    // The username facet decides whose requests are listed: the operator and manager test shows
    // the requester sees none.
    view = (BSecondaryRemoteWbView) Start.open(station.get("SecondaryRemoteAuthentication"), BFacets.make("username", BString.make(user)));
  }


  /**
   * Returns the first button with that text in widget order; the approve tests rely on this to act
   * on the first listed entry.
   */
  static BButton button(BWidget w, String text) {
    for (BButton b : all(w, BButton.class)) if (text.equals(b.getText())) return b;
    throw new AssertionError("no button " + text);
  }

  static void waitFor(BooleanSupplier s) {
    // Polls every 20 ms for up to 5 s and fails the test on timeout. Fixture.waitFor, by contrast,
    // returns silently.
    for (long end = System.currentTimeMillis() + 5000; !s.getAsBoolean(); ) {
      assertTrue("waited in vain", System.currentTimeMillis() < end);
      try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
    }
  }

  /** Counts, then the status of each listed entry. */
  String shown() {
    // The two count labels come first, then the status labels of each entry. One pending request
    // reads as [Pending requests: 1, Approved: 0 Declined: 0, Pending approval by manager].
    List<String> l = new ArrayList<>(Arrays.asList(view.pendingCountLable.getText(), view.approvedRejectCountLable.getText()));
    // Only BGridPane children are entries; other widgets in the details grid are skipped.
    for (BWidget g : view.requestDetailsGrid.getChildWidgets())
      if (g instanceof BGridPane) for (BLabel s : ((BGridPane) g).getChildren(BLabel.class)) l.add(s.getText());
    return l.toString();
  }

  /**
   * The point's out value as text, 0.0 until a request is carried out.
   */
  String out() { return String.valueOf(((BControlPoint) point).getOutStatusValue().getValueValue()); }

  /**
   * Manager in the e-signature dialog: signs level 2 with the password, trying each comment in turn, then OK if it came on.
   * The stand-in station has no licence, so the editor is first given the value as a licensed station sends it.
   */
  void approver(String password, String... comments) {
    BDialog.setPlayer(d -> {
      // A dialog whose content is not a bordered field editor is a message: its first label is
      // kept and it is closed with OK.
      if (!(d.getContent() instanceof BBorderPane)) {
        synchronized (messages) { messages.add(all(d, BLabel.class).get(0).getText()); }
        return BDialog.OK;
      }
      BWbFieldEditor fe = (BWbFieldEditor) ((BBorderPane) d.getContent()).getContent();
      BButton ok = ((BOptionDialog) d).getOkButton();
      // Waits until the editor has disabled OK, so the steps below start from the editor's own
      // state.
      waitFor(() -> !ok.getEnabled()); // the editor locks OK once it finds its dialog
      BComponent v = (BComponent) fe.getCurrentValue();
      // Merges LICENSED into the parameter's secureSlotFacets. OK is re-enabled and the value
      // reloaded, so the wait that follows sees the editor lock OK again once it has taken the new
      // value.
      v.set("secureSlotFacets", BFacets.make((BFacets) v.get("secureSlotFacets"), Fixture.LICENSED));
      ok.setEnabled(true);
      fe.loadValue(v, fe.getCurrentContext());
      waitFor(() -> !ok.getEnabled());
      // The second tab of the editor's tabbed pane is level 2, where the approver signs.
      BWidget level2 = all(fe, BTabbedPane.class).get(0).getChildWidgets()[1];
      all(level2, BPasswordField.class).get(0).type(password);
      // Each comment is typed and signed in turn. After each press the loop waits for OK to enable
      // (signed) or a new message (refused), so an empty comment followed by text tests a retry.
      for (String c : comments) {
        all(level2, BTextEditorPane.class).get(0).getEditor().type(c);
        int n = messages.size();
        all(level2, BButton.class).get(0).press(); // "Sign (Level 2)"
        waitFor(() -> ok.getEnabled() || messages.size() > n);
      }
      // OK is pressed only when signing succeeded.
      if (ok.getEnabled()) ok.press();
      return BDialog.CANCEL;
    });
  }

  /** Waits for the view's reload (a second after a decision): a new list, put in place. */
  void reloaded(BGridPane before) { waitFor(() -> view.requestDetailsGrid != before && view.requestDetailsGrid.getParent() != null); }

  @Test public void approveRunsTheRequestedChangeAndShowsTheEntryApproved() throws Exception {
    open("manager");
    assertEquals("[Pending requests: 1, Approved: 0 Declined: 0, Pending approval by manager]", shown());
    // An empty comment is enough to approve.
    approver("manager", "");
    // Keeps the current grid so reloaded can tell when the view has swapped in a new one.
    BGridPane before = view.requestDetailsGrid;
    button(view, "Approve").press();
    assertEquals("[Pending requests: 0, Approved: 1 Declined: 0, Approved by manager]", shown());
    // A processed entry's Approve is disabled.
    assertFalse(button(view, "Approve").getEnabled());
    assertEquals("42.5", out());
    // The stored request is marked no longer pending and approved.
    assertEquals(BBoolean.FALSE, stored.get("isPending"));
    assertEquals(BBoolean.TRUE, stored.get("isSecondaryApproved"));
    // After the reload, the same counts and status come back from the store.
    reloaded(before);
    assertEquals("[Pending requests: 0, Approved: 1 Declined: 0, Approved by manager]", shown());
    // No error or message dialog was shown.
    assertEquals("[]", messages.toString());
  }

  /** On a supervisor: Jace1's request is listed beside the local one, Jace2 as unreachable; approval runs in Jace1 through the proxy. */
  @Test public void remoteStationsRequestIsListedAndApprovedThroughTheProxyPoint() throws Exception {
    // remote() adds Jace1, which has its own pending request, and a NiagaraNetwork holding Jace1
    // and Jace2.
    BStation jace = Start.remote();
    // Jace1's stored request, the only child of its store.
    BComponent remote = ((BComponent) jace.get("SecondaryRemoteAuthentication")).getChildComponents()[0];
    BControlPoint pressure = (BControlPoint) ((BComponent) jace.get("Points")).get("Pressure");
    open("manager");
    assertEquals("[Pending requests: 2, Approved: 0 Declined: 0, Pending approval by manager, Pending approval by manager]", shown());
    assertEquals("Some remote stations could not be reached. Unreachable stations: Jace2",
      view.downJacesLableMessage.getText() + " " + view.downJacesLable.getText());
    approver("manager", "");
    // Only the remote entry is approved: Jace1's Pressure becomes 42.5, the local point stays 0.0
    // and the local request stays pending.
    button(view, "Approve").press(); // the remote entry, listed first
    assertEquals("42.5", String.valueOf(pressure.getOutStatusValue().getValueValue()));
    assertEquals("0.0", out());
    assertEquals(BBoolean.FALSE, remote.get("isPending"));
    assertEquals(BBoolean.TRUE, stored.get("isPending"));
    // Jace1's audit is read in Jace1's context, where the approval is recorded; entry 1 is the
    // approval.
    List<BComponent> audit = Sys.runIn(jace, () -> Fixture.audit("SecuredPointsHistory"));
    assertEquals("Approved: set 42.5 manager", audit.get(1).get("actionName") + " " + audit.get(1).get("newValue") + " " + audit.get(1).get("manager"));
    assertEquals("[]", messages.toString());
  }

  /** Jace2, now listed first, has a proxy with the same point id: Jace1's request still runs through Jace1's proxy. */
  @Test public void remoteRequestRunsThroughTheProxyOfItsOwnStation() throws Exception {
    BStation jace = Start.remote();
    BComponent net = (BComponent) ((BComponent) station.get("Drivers")).get("NiagaraNetwork");
    BNiagaraStation jace1 = (BNiagaraStation) net.get("Jace1");
    ((BNiagaraStation) net.get("Jace2")).getPoints().add("Pressure", jace1.getPoints().get("Pressure").newCopy());
    net.remove("Jace1");
    net.add("Jace1", jace1);
    open("manager");
    approver("manager", "");
    button(view, "Approve").press();
    BControlPoint pressure = (BControlPoint) ((BComponent) jace.get("Points")).get("Pressure");
    assertEquals("42.5", String.valueOf(pressure.getOutStatusValue().getValueValue()));
  }

  @Test public void rejectNeedsACommentLeavesTheValueAndShowsTheEntryDeclined() throws Exception {
    open("manager");
    // The first, empty comment is refused with a message; the second, out of range, is accepted.
    approver("manager", "", "out of range");
    BGridPane before = view.requestDetailsGrid;
    button(view, "Reject").press();
    reloaded(before);
    // The one refusal message, from the empty attempt.
    assertEquals("[Enter a comment to reject the request.]", messages.toString());
    assertEquals("0.0", out());
    assertEquals("out of range", stored.get("rejectedComments").toString());
    assertEquals(BBoolean.FALSE, stored.get("isSecondaryApproved"));
    assertEquals("[Pending requests: 0, Approved: 0 Declined: 1, Rejected by manager]", shown());
    assertTrue(all(view, BLabel.class).stream().anyMatch(l -> l.getText().contains("out of range")));
  }

  @Test public void withoutALicenceTheApproverCannotSignAndTheRequestStaysPending() throws Exception {
    open("manager");
    BDialog.setPlayer(d -> {
      // Waits for the editor to disable OK, records its message and cancels without signing.
      waitFor(() -> !((BOptionDialog) d).getOkButton().getEnabled());
      messages.add(all(d, BLabel.class).get(0).getText());
      return BDialog.CANCEL;
    });
    button(view, "Approve").press();
    assertEquals("[Electronic Signature is not licensed on this station.]", messages.toString());
    assertEquals("[Pending requests: 1, Approved: 0 Declined: 0, Pending approval by manager]", shown());
    assertTrue(button(view, "Approve").getEnabled());
    assertEquals("0.0", out());
    assertEquals(BBoolean.TRUE, stored.get("isPending"));
  }

  @Test public void onlyTheChosenApproverHoldingInvokeRightsSeesTheRequest() throws Exception {
    // The requester does not see the request it made.
    open("operator"); // the requester
    assertEquals("[Pending requests: 0, Approved: 0 Declined: 0]", shown());
    // Cuts manager's permission on the point to operator read, which has no invoke rights, so the
    // request is hidden from manager too.
    point.add("perm_manager", BPermissions.operatorRead);
    open("manager");
    assertEquals("[Pending requests: 0, Approved: 0 Declined: 0]", shown());
  }

  @Test public void processedRequestsShowTheirOutcomeAndHideByCheckBoxOrTimeRange() throws Exception {
    // Marks the first request as approved earlier, then stores a second pending one, giving one
    // processed and one pending entry.
    stored.set("isPending", BBoolean.FALSE); // approved earlier
    stored.set("processSecondary", BBoolean.TRUE);
    stored.set("isSecondaryApproved", BBoolean.TRUE);
    Start.pendingRequest();
    open("manager");
    assertEquals("[Pending requests: 1, Approved: 1 Declined: 0, Pending approval by manager, Approved by manager]", shown());
    List<BButton> approve = new ArrayList<>();
    for (BButton b : all(view, BButton.class)) if (b.getText().equals("Approve")) approve.add(b);
    assertTrue(approve.get(0).getEnabled());
    // The processed entry's Approve is disabled or hidden.
    assertFalse(approve.get(1).getEnabled() || approve.get(1).getParentWidget().getVisible());
    // Hides the processed entry's row; the counts still include it.
    view.showProcessedRequests.press();
    assertEquals("[Pending requests: 1, Approved: 1 Declined: 0, Pending approval by manager]", shown());
    // Index 1 of the time range list; nothing was requested then, so all counts drop to zero.
    all(view.timeRangeEd, BListDropDown.class).get(0).select(1); // yesterday
    assertEquals("[Pending requests: 0, Approved: 0 Declined: 0]", shown());
  }

  @Test public void theStationListsOnlyTheRequestsOfTheChosenTimeRange() throws Exception {
    // Two days back: outside the default range, inside the one at index 3.
    stored.set("requestTime", BAbsTime.make(System.currentTimeMillis() - 2 * 24 * 3600000L));
    open("manager"); // today
    assertEquals("[Pending requests: 0, Approved: 0 Declined: 0]", shown());
    all(view.timeRangeEd, BListDropDown.class).get(0).select(3); // last7Days
    assertEquals("[Pending requests: 1, Approved: 0 Declined: 0, Pending approval by manager]", shown());
  }

  @Test public void autoRefreshReloadsAtTheStationsIntervalUntilSwitchedOff() throws Exception {
    // A 50 ms interval, so a refresh comes well within waitFor's limit.
    station.get("SecondaryRemoteAuthentication").asComponent().set("refreshInterval", BRelTime.make(50));
    open("manager");
    view.autoRefresh.press();
    // A ticket is held while auto refresh runs and is released when it is switched off.
    assertNotNull(view.autoRefreshTicket);
    // A second request that the refresh picks up without any press.
    Start.pendingRequest();
    waitFor(() -> view.pendingCountLable.getText().equals("Pending requests: 2"));
    view.autoRefresh.press();
    assertNull(view.autoRefreshTicket);
  }
}
