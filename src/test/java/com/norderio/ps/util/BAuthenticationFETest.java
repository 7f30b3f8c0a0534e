/*
 * Plays the electronic-signature field editors the way Workbench and a user do. open builds the
 * editor for a point's action and installs a dialog player that stands in for the user. The player
 * records the label text of every other dialog in messages, runs the user's steps and presses OK;
 * invoke then saves the editor and invokes the action with that value. The tests cover the value
 * and override editors, two-level signing by a manager, remote approval requests, the gate
 * messages shown in place of the form, and the mistakes that keep OK off. The fields dialog and fe
 * pass the current dialog and editor from open to press, sign and invoke. The player is cleared
 * after each test.
 */
package com.norderio.ps.util;

import static org.junit.Assert.*;

import com.norderio.ps.model.BSecuredDashboardConfiguration;
import com.norderio.ps.model.parameters.BSecureNumericOverride;
import com.quarero.model.config.BRemoteRequestParameter;
import com.quarero.model.config.BSecondaryRemoteAuthentication;
import com.tridium.fox.sys.BFoxSession;
import com.tridium.ui.BOptionDialog;
import example.Fixture;
import example.Start;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import javax.baja.security.BPermissions;
import javax.baja.status.BStatusValue;
import javax.baja.sys.*;
import javax.baja.ui.*;
import javax.baja.user.BUser;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;
import org.junit.After;
import org.junit.Test;

/** The e-signature dialogs of secured point actions, opened and played as Workbench and its user do. */
public class BAuthenticationFETest {
  /**
   * Built anew for each test with operator as the session user; point and user look up their
   * components through Start.station.
   */
  BComponent station = Start.build("operator");
  /**
   * Filled by the dialog player and read by press and attempt; the synchronized list keeps those
   * accesses from interleaving.
   */
  final List<String> messages = Collections.synchronizedList(new ArrayList<>());
  BOptionDialog dialog;
  BWbFieldEditor fe;

  /**
   * Without clearing it, the next test's dialogs would still be played by this test's lambda.
   */
  @After public void tearDown() { BDialog.setPlayer(null); }

  static BComponent point(String name) { return (BComponent) ((BComponent) Start.station.get("Points")).get(name); }
  static BUser user(String name) { return (BUser) ((BComponent) ((BComponent) Start.station.get("Services")).get("UserService")).get(name); }
  /**
   * Makes a point two-level by replacing the primary flag slot with isSecuredSecondary.
   */
  static void twoLevels(BComponent p) { p.remove("isSecuredPrimary"); p.add("isSecuredSecondary", BBoolean.TRUE, 257); }

  /**
   * Polls every 20 ms and fails once 5 seconds pass without the condition holding; an interrupt
   * also fails the test.
   */
  static void await(BooleanSupplier c) {
    for (long end = System.currentTimeMillis() + 5000; !c.getAsBoolean(); ) {
      assertTrue("the dialog did not get there", System.currentTimeMillis() < end);
      try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
    }
  }

  /** The registry's editor for the (licensed) parameter in Workbench's action dialog, played by user; other dialogs are read. OK? */
  boolean open(String point, String action, Consumer<BAuthenticationFE<?>> user) {
    // Opens the editor with the licensed facets, so the form loads unless another gate applies.
    fe = Fixture.openAction(point(point), action, Fixture.LICENSED);
    BDialog.setPlayer(d -> {
      // Any dialog other than the editor, such as an error or notice, is recorded by its label
      // text and acknowledged with OK.
      if (d.getContent() != fe) {
        messages.add(((BLabel) d.getContent()).getText());
        return BDialog.OK;
      }
      dialog = (BOptionDialog) d;
      // Waits until the editor has loaded and turned OK off, so the user's steps start from the
      // form's first state.
      await(() -> !dialog.getOkButton().getEnabled());
      user.accept((BAuthenticationFE<?>) fe);
      dialog.getOkButton().press();
      return BDialog.CANCEL;
    });
    // True when the editor's dialog ends with OK; attempt reports this as " OK".
    return BDialog.open(null, action, fe, BDialog.OK_CANCEL) == BDialog.OK;
  }

  /** A click on a sign button; the user waits for the station's answer: a message, OK on, or level 1 signed. */
  void press(BAbstractButton b) {
    // The count taken first lets the wait recognise a message added by this press.
    int n = messages.size();
    b.press();
    // Only sign buttons wait for the station; other buttons return at once. The wait ends on a new
    // message, on OK coming on, or on the level 1 button reading Signed while a second level
    // remains.
    if (b.getText().startsWith("Sign"))
      await(() -> messages.size() > n || dialog.getOkButton().getEnabled() || b == ((BAuthenticationFE<?>) fe).primarySignButton && b.getText().equals("Signed"));
  }

  void sign(BAuthenticationFE<?> f, String password) {
    f.passwordFieldPrimary.type(password);
    // Single-level editors have signButton; two-level ones sign level 1 with primarySignButton
    // instead.
    press(f.signButton != null ? f.signButton : f.primarySignButton);
  }

  /** After OK Workbench saves the editor and invokes the action with the saved value. */
  BComponent invoke(String point, String action) throws Exception {
    // Saves the editor into the parameter component and passes that same object to the action.
    BComponent v = (BComponent) fe.saveValue();
    point(point).invoke(point(point).getAction(action), v);
    return v;
  }

  /**
   * Reads a status slot such as out, in1 or in8 as the string of its value.
   */
  static String out(String point, String level) { return String.valueOf(((BStatusValue) point(point).get(level)).getValueValue()); }

  static BComponent lastAudit() {
    java.util.List<BComponent> h = Fixture.audit("SecuredPointsHistory");
    return h.get(h.size() - 1);
  }

  /**
   * Joins the drop-down's items with commas, for example "Calibration,Other".
   */
  static String items(BListDropDown l) {
    StringBuilder b = new StringBuilder();
    for (int i = 0; i < l.getList().getItemCount(); i++) b.append(i > 0 ? "," : "").append(l.getList().getItem(i));
    return b.toString();
  }

  /**
   * Joins the named slot values with spaces, so one assertion can check several slots.
   */
  static String slots(BComponent c, String... names) {
    StringBuilder b = new StringBuilder();
    for (String n : names) b.append(b.length() > 0 ? " " : "").append(c.get(n));
    return b.toString();
  }

  /**
   * Newlines are turned into spaces so prefix and suffix checks see one line.
   */
  static String legal(BAuthenticationFE<?> f) { return f.leagalTextEditor.getText().replace('\n', ' '); }

  @Test public void singleLevelSignSavesValueSignerReasonAndCommentAndThePointApplies() throws Exception {
    assertTrue(open("NumWritable", "setWithAuthentication", f -> {
      BSecureDoubeFE d = (BSecureDoubeFE) f;
      // Child 1 of the top pane shows the point's name.
      assertEquals("NumWritable", ((BTextField) f.topPane.getChildWidgets()[1]).getText());
      assertEquals("0.0", d.newValueFieldTopMenu.getText());
      assertEquals("Calibration,Other", items(f.topPaneReasonList));
      assertFalse(f.otherReasonField.isUsable());
      assertEquals("operator", f.userNameFieldPrimary.getText());
      // The legal text names the session user until another signer is entered.
      assertTrue(legal(f), legal(f).startsWith("I, operator, sign") && legal(f).endsWith("for Acme Pharma."));
      type(d.newValueFieldTopMenu, "42.5");
      f.topPaneReasonList.select(1);
      f.otherReasonField.getEditor().type("drift");
      type(f.userNameFieldPrimary, "admin");
      f.commentEditor.getEditor().type("weekly check"); // leaving the user name names the new signer
      // Once focus leaves the user name field, the legal text names the newly typed signer.
      assertTrue(legal(f), legal(f).startsWith("I, admin, sign"));
      sign(f, "admin");
    }));
    BComponent v = invoke("NumWritable", "setWithAuthentication");
    // Choosing Other saves the free text as the reason.
    assertEquals("admin drift weekly check true 42.5", slots(v, "userName", "reasonForChange", "primaryComments", "statusValue", "newValue"));
    assertEquals("42.5", out("NumWritable", "out"));
    // The audit records oldValue 0.0, the point's value before the set.
    assertEquals("set admin drift weekly check 0.0 42.5", slots(lastAudit(), "actionName", "userName", "reasonForChange", "primaryComments", "oldValue", "newValue"));
  }

  @Test public void eachValueEditorSavesWhatTheUserChose() throws Exception {
    assertTrue(open("BoolWritable", "setWithAuthentication", f -> { ((BSecureBooleanFE) f).booleanList.select(1); sign(f, "operator"); }));
    invoke("BoolWritable", "setWithAuthentication");
    assertEquals("true", out("BoolWritable", "out"));
    // Child 3 of the top pane is the enum drop-down; the test expects index 2 to apply auto.
    assertTrue(open("EnumWritable", "setWithAuthentication", f -> { ((BTextDropDown) f.topPane.getChildWidgets()[3]).select(2); sign(f, "operator"); }));
    invoke("EnumWritable", "setWithAuthentication");
    assertEquals("auto", out("EnumWritable", "out"));
    assertTrue(open("StrWritable", "emergencyOverrideWithAuthentication", f -> { ((BSecureStringFE) f).newValueFieldTopMenu.getEditor().type("hold"); sign(f, "operator"); }));
    invoke("StrWritable", "emergencyOverrideWithAuthentication");
    assertEquals("hold", out("StrWritable", "in1"));
    // Emergency inactive needs no value input; the audit records the action name with newValue
    // false.
    assertTrue(open("BoolWritable", "emergencyInactiveWithAuthentication", f -> sign(f, "operator")));
    invoke("BoolWritable", "emergencyInactiveWithAuthentication");
    assertEquals("false emergencyInactive false", out("BoolWritable", "out") + " " + slots(lastAudit(), "actionName", "newValue"));
    assertTrue(open("StrWritable", "emergencyAutoWithAuthentication", f -> sign(f, "operator")));
    invoke("StrWritable", "emergencyAutoWithAuthentication");
    // Emergency auto leaves in1 with a null status rather than a value.
    assertEquals("{null}", ((BStatusValue) point("StrWritable").get("in1")).getStatus().toString());
  }

  @Test public void overrideSavesTheChosenDurationAndValue() throws Exception {
    // A 30-minute maximum override limits the duration choices to 1, 15 and 30 minutes plus
    // Custom.
    point("NumWritable").set("facets", BFacets.make("maxOverrideDuration", BRelTime.make(30 * 60000)));
    assertTrue(open("NumWritable", "overrideWithAuthentication", f -> {
      BCustomOverrideFE o = ((BSecureNumericOverrideFE) f).fieldEditor;
      assertEquals("1 Minute,15 Minutes,30 Minutes,Custom", items(o.durMode));
      // Index 1 is 15 minutes; the saved override carries 900000 ms, which divided by 60000 gives
      // the asserted 15.
      o.durMode.select(1);
      type((BTextField) o.valField.getContent(), "7");
      sign(f, "operator");
    }));
    BSecureNumericOverride v = (BSecureNumericOverride) invoke("NumWritable", "overrideWithAuthentication");
    assertEquals("7.0 15min", v.getValue() + " " + v.getOverride().getDuration().getMillis() / 60000 + "min");
    // A signed override writes the value into in8, not out.
    assertEquals("7.0", out("NumWritable", "in8"));
    assertTrue(open("EnumWritable", "overrideWithAuthentication", f -> {
      ((BListDropDown) ((BSecureEnumOverrideFE) f).fieldEditor.valField.getContent()).select(1);
      ((BSecureEnumOverrideFE) f).fieldEditor.durMode.select(4);
      sign(f, "operator");
    }));
    invoke("EnumWritable", "overrideWithAuthentication");
    assertEquals("on", out("EnumWritable", "in8"));
    assertTrue(open("StrWritable", "overrideWithAuthentication", f -> { ((BTextField) ((BSecureStringOverrideFE) f).fieldEditor.valField.getContent()).type("manual"); sign(f, "operator"); }));
    invoke("StrWritable", "overrideWithAuthentication");
    assertEquals("manual", out("StrWritable", "in8"));
    assertTrue(open("BoolWritable", "activeWithAuthentication", f -> { ((BSecureBooleanOverrideFE) f).fieldEditor.durMode.select(2); sign(f, "operator"); }));
    invoke("BoolWritable", "activeWithAuthentication");
    assertEquals("true", out("BoolWritable", "in8"));
  }

  void signFirstLevel(BAuthenticationFE<?> f) {
    // The second-level pane stays unusable until level 1 is signed; afterwards the primary button
    // reads Signed and the centre pane shows the second level.
    assertFalse(f.secondarySignPane.isUsable());
    sign(f, "operator");
    assertEquals("Signed", f.primarySignButton.getText());
    assertSame(f.secondarySignPane, f.centerPane.getSelectedPane());
  }

  @Test public void twoLevelsNeedAManagerToSignTheSecondLevel() throws Exception {
    twoLevels(point("NumWritable"));
    assertTrue(open("NumWritable", "setWithAuthentication", f -> {
      type(((BSecureDoubeFE) f).newValueFieldTopMenu, "5");
      signFirstLevel(f);
      // The station offers only manager as the level 2 signer.
      assertEquals("manager", items(f.userNameFieldSecondary));
      assertTrue(legal(f), legal(f).startsWith("I, manager, sign"));
      f.passwordFieldSecondary.type("manager");
      f.commentEditorS.getEditor().type("agreed");
      press(f.secondarySignButton);
    }));
    invoke("NumWritable", "setWithAuthentication");
    assertEquals("5.0", out("NumWritable", "out"));
    // The audit names both signers and keeps the level 2 comment.
    assertEquals("operator manager agreed", slots(lastAudit(), "userName", "manager", "secondaryComments"));
  }

  @Test public void remoteRequestIsSavedPendingForTheChosenApprover() throws Exception {
    twoLevels(point("StrWritable"));
    assertTrue(open("StrWritable", "setWithAuthentication", f -> {
      ((BSecureStringFE) f).newValueFieldTopMenu.getEditor().type("later");
      signFirstLevel(f);
      // The remote route opens a request grid instead of a second signature here, and OK stays
      // off.
      press(f.remoteButton);
      assertFalse(dialog.getOkButton().getEnabled());
      assertEquals("manager", items((BListDropDown) ((BWidget) f.remotesecondaryGrid.get("userNameGrid")).getChildWidgets()[0]));
      press((BButton) f.remotesecondaryGrid.getChildWidgets()[3]); // Send Request
    }));
    // The only notice is the confirmation that names the approver.
    assertEquals("[Request sent to manager]", messages.toString());
    invoke("StrWritable", "setWithAuthentication");
    // Saving a pending request leaves out empty, since the value waits for approval.
    assertEquals("", out("StrWritable", "out"));
    BRemoteRequestParameter q = new BRemoteRequestParameter();
    q.setUser("manager");
    BComponent r = (BComponent) ((BSecondaryRemoteAuthentication) Start.station.get("SecondaryRemoteAuthentication")).getRemoteRequests(q).getChildComponents()[0];
    // The stored request is pending and not yet processed, and keeps the approver, the new value
    // and the editor type.
    assertEquals("true false manager later electronicSignature:SecureStringFE", slots(r, "isPending", "processSecondary", "manager", "newValue", "feType"));
  }

  /** The editor in Workbench's dialog: its content, with OK kept off. */
  String gate(BFacets facets) {
    // Opens the editor with the facets under test; null facets mean unlicensed.
    fe = Fixture.openAction(point("NumWritable"), "setWithAuthentication", facets);
    // This player only waits for OK to go off and then cancels, so the content can be read
    // afterwards.
    BDialog.setPlayer(d -> { await(() -> !((BOptionDialog) d).getOkButton().getEnabled()); return BDialog.CANCEL; });
    BDialog.open(null, "gate", fe, BDialog.OK_CANCEL);
    // When a gate fails, the editor's content is a single label with the message instead of the
    // form.
    return ((BLabel) fe.getContent()).getText();
  }

  @Test public void loadGatesShowTheirMessageInsteadOfTheForm() {
    // Each call breaks one condition while the others hold: the secure connection, the live
    // session, the licence, the point count, and the level 2 permission or role.
    assertEquals("Electronic signature needs a secure (foxs) connection.", gate(BFacets.make(Fixture.LICENSED, "usesFoxs", BBoolean.FALSE)));
    ((BFoxSession) station.getSession()).disconnect();
    assertEquals("The station is not connected.", gate(Fixture.LICENSED));
    ((BFoxSession) station.getSession()).connect();
    assertEquals("Electronic Signature is not licensed on this station.", gate(null));
    assertEquals("The licensed maximum number of secured points has been reached.", gate(BFacets.make(Fixture.LICENSED, "withinCountRange", BBoolean.FALSE)));
    twoLevels(point("NumWritable"));
    // Read-only permission for manager leaves no level 2 signer who may act on the point.
    point("NumWritable").add("perm_manager", BPermissions.operatorRead);
    assertEquals("No level 2 authenticator has permission for this point.", gate(Fixture.LICENSED));
    // Clearing the level 2 role on the operator's mix-in gives the role message instead.
    user("operator").get("SecureUserMixIn").asComplex().set("level2AuthenticatorRole", BString.make(""));
    assertEquals("No level 2 authenticator role is configured for this point.", gate(Fixture.LICENSED));
  }

  @Test public void emptyOrPortlessSessionDetailsStillOpenTheForm() {
    // Both an empty session string and one without a port must still build the form, so signButton
    // exists.
    for (String s : new String[] {"", "localhost"}) {
      fe = Fixture.openAction(point("NumWritable"), "setWithAuthentication", BFacets.make(Fixture.LICENSED, "sessionDetails", BString.make(s)));
      // Building the option dialog loads the editor without opening it.
      new BOptionDialog(null, "session", fe, BDialog.OK_CANCEL, null, null);
      assertNotNull(s, ((BAuthenticationFE<?>) fe).signButton);
    }
  }

  /** The user's try at the dialog: the messages shown, and whether OK came on. */
  String attempt(String point, Consumer<BAuthenticationFE<?>> user) {
    messages.clear();
    boolean ok = open(point, "setWithAuthentication", user);
    // Gives, for example, "[Enter a valid number.]" for a failed try or "[] OK" when OK came on
    // with no message.
    return messages + (ok ? " OK" : "");
  }

  /**
   * Selecting all first makes typing replace the field's text instead of adding to it.
   */
  static void type(BTextField t, String s) { t.getSelection().selectAll(); t.type(s); }

  @Test public void singleLevelMistakesAreShownAndKeepOkOff() {
    assertEquals("[Enter a reason when Other is selected.]", attempt("StrWritable", f -> {
      f.topPaneReasonList.select(1);
      // A reason of whitespace alone counts as none.
      f.otherReasonField.getEditor().type("  ");
      sign(f, "operator");
    }));
    point("NumWritable").set("facets", BFacets.make("min", BDouble.make(0), "max", BDouble.make(100)));
    // With min 0 and max 100, 150 and -1 are out of range, "." and "12abc" are not numbers, and
    // 100 is accepted, so the bound is inclusive.
    for (String t : new String[] {"150", "-1", ".", "12abc", "100"})
      assertEquals(t, t.equals(".") || t.equals("12abc") ? "[Enter a valid number.]" : t.equals("100") ? "[] OK" : "[Value must be in [0.0-100.0]]",
        attempt("NumWritable", f -> { type(((BSecureDoubeFE) f).newValueFieldTopMenu, t); sign(f, "operator"); }));
    assertEquals("[The value is not in the range of the point.]", attempt("EnumWritable", f -> {
      // A typed 7 is rejected as outside the enum point's range.
      type(((BTextDropDown) f.topPane.getChildWidgets()[3]).getEditor(), "7");
      sign(f, "operator");
    }));
    // The admin password is wrong here, since sign always types the given text as the password.
    assertEquals("[Authentication failed: wrong user name or password.]", attempt("StrWritable", f -> sign(f, "admin")));
    // With only read permission, operator passes the password check but fails authorisation for
    // the action.
    point("StrWritable").add("perm_operator", BPermissions.operatorRead);
    assertEquals("[User operator is not authorized to perform setWithAuthentication.]", attempt("StrWritable", f -> sign(f, "operator")));
  }

  @Test public void secondLevelNeedsAnotherPersonWithManagerRoleAndPermissions() {
    twoLevels(point("StrWritable"));
    // Putting manager back as the level 1 user after signing would make one person sign both
    // levels, which is refused.
    assertEquals("[The level 1 signer cannot also sign level 2.]", attempt("StrWritable", f -> {
      signFirstLevel(f);
      f.centerPane.select(0);
      type(f.userNameFieldPrimary, "manager");
      f.centerPane.select(1);
      f.passwordFieldSecondary.type("manager");
      press(f.secondarySignButton);
    }));
    assertEquals("[The level 2 user has none of the required authenticator roles., No level 2 user can approve this action.]", attempt("StrWritable", f -> {
      signFirstLevel(f);
      user("manager").setRoles("qa"); // the station no longer counts manager among the approvers
      f.passwordFieldSecondary.type("manager");
      press(f.secondarySignButton);
      // After the refused signature, the remote route finds no approver either.
      press(f.remoteButton);
    }));
    user("manager").setRoles("manager");
    point("StrWritable").add("perm_manager", BPermissions.operatorInvoke); // listed by the station, but may not read the point
    assertEquals("[The level 2 user has no permission to invoke this action.]", attempt("StrWritable", f -> {
      signFirstLevel(f);
      f.passwordFieldSecondary.type("manager");
      press(f.secondarySignButton);
    }));
    // The remote request route refuses the same missing permission before sending.
    assertEquals("[The level 2 user has no permission to invoke this action.]", attempt("StrWritable", f -> {
      signFirstLevel(f);
      press(f.remoteButton);
      press((BButton) f.remotesecondaryGrid.getChildWidgets()[3]);
    }));
  }
}
