/*
 * Tests the e-signature editor of changeFacetsWithAuthentication on the fixture's NumWritable
 * point. open gets the action's parameter editor from the fixture with the given licence facets
 * and hosts it in an OK/Cancel option dialog. invoke installs a player that waits for OK to be
 * disabled, lets the test act, presses OK and, on an OK result, saves the parameter and invokes
 * the action. Any other dialog shown meanwhile is taken as an error dialog, and its label text is
 * collected in errors. Signing answers asynchronously, so await polls until a condition holds.
 */
package com.norderio.ps.util;

import static org.junit.Assert.*;

import com.norderio.ps.model.parameters.BSecureFacet;
import com.tridium.ui.BOptionDialog;
import example.Fixture;
import example.Start;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import javax.baja.sys.*;
import javax.baja.ui.BButton;
import javax.baja.ui.BDialog;
import javax.baja.ui.BLabel;
import javax.baja.ui.BTextField;
import javax.baja.user.BUserService;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;
import org.junit.Test;

/** The e-signature dialog of a secured point's changeFacetsWithAuthentication, as Workbench opens and invokes it. */
public class SecureFacetsFETest {
  /**
   * Fields are initialised for each test instance, so every test runs on a freshly built station,
   * and point and users are read from it.
   */
  BStation st = Start.build("admin");
  BComponent point = (BComponent) ((BComponent) st.get("Points")).get("NumWritable");
  BUserService users = (BUserService) ((BComponent) st.get("Services")).get("UserService");
  /**
   * A copy-on-write list, because the player adds to it while await polls its size during signing.
   */
  List<String> errors = new CopyOnWriteArrayList<>(); // messages of the error dialogs shown

  /** The editor the registry gives for the parameter, inside Workbench's OK/Cancel action dialog. */
  BSecureFacetsFE open(BFacets licence) {
    // A null licence means not licensed: the editor then shows only the message checked in the
    // last test.
    BSecureFacetsFE fe = (BSecureFacetsFE) Fixture.openAction(point, "changeFacetsWithAuthentication", licence);
    // Creating the option dialog makes it the editor's parent widget; d() relies on that.
    new BOptionDialog(null, "changeFacetsWithAuthentication", fe, BDialog.OK_CANCEL, null, null);
    return fe;
  }

  /** The user acts in the shown dialog, then presses OK; on OK Workbench saves the parameter and invokes the action. */
  BSecureFacet invoke(Consumer<BSecureFacetsFE> user) throws Exception {
    BSecureFacetsFE fe = open(Fixture.LICENSED);
    BDialog.setPlayer(d -> {
      // Any dialog other than the editor's is recorded by its label text and answered OK, so the
      // flow can go on.
      if (d.getContent() != fe) { errors.add(((BLabel) d.getContent()).getText()); return BDialog.OK; }
      BButton ok = ((BOptionDialog) d).getOkButton();
      await(() -> !ok.getEnabled()); // the editor disables OK until the change is signed
      user.accept(fe);
      ok.press();
      // Pressing a disabled OK has no effect, so an unsigned change leaves the result other than
      // OK and invoke returns null.
      return BDialog.CANCEL;
    });
    d(fe).open();
    if (d(fe).getResult() != BDialog.OK) return null;
    // This repeats Workbench: the saved parameter is passed to the action, which writes the facets
    // to the point.
    BSecureFacet p = (BSecureFacet) fe.saveValue();
    point.invoke(point.getAction("changeFacetsWithAuthentication"), p);
    return p;
  }

  /** Signing answers on another thread: the user waits for what it shows. */
  static void await(BooleanSupplier shown) {
    // Waits at most 100 × 20 ms = 2 s and returns quietly on timeout, so a miss shows up in the
    // assertions that follow. Interrupts are ignored.
    for (int i = 0; i < 100 && !shown.getAsBoolean(); i++) try { Thread.sleep(20); } catch (InterruptedException e) { }
  }

  static BOptionDialog d(BSecureFacetsFE fe) { return (BOptionDialog) fe.getParentWidget(); }
  static BTextField facets(BSecureFacetsFE fe) { return (BTextField) fe.facetsEditor.get("text"); }
  static String label(BSecureFacetsFE fe) { return ((BLabel) fe.getContent()).getText(); }

  @Test public void signedFacetsChangeIsSavedWithSignerReasonAndComment() throws Exception {
    BSecureFacet p = invoke(fe -> {
      // The point's facets start empty, as the unsigned test shows, so typing alone gives exactly
      // "precision=i:1".
      facets(fe).type("precision=i:1");
      fe.passwordFieldPrimary.type("admin");
      fe.commentEditor.getEditor().type("new sensor");
      fe.signButton.press();
      await(fe.okButton::getEnabled);
    });
    assertEquals(BFacets.make("precision", BInteger.make(1)), point.get("facets"));
    // The test selects no reason, so "Calibration" is the reason the list starts with.
    assertEquals("admin Calibration new sensor", p.get("primaryUser") + " " + p.get("reasonForChange") + " " + p.get("primaryComments"));
    assertEquals(BBoolean.TRUE, p.get("isAuthenticated"));
    assertEquals("[]", errors.toString());
  }

  @Test public void twoLevelChangeNeedsBothSignatures() throws Exception {
    // With isSecuredSecondary set, a second signature is needed: the secondary sign button stays
    // unusable until the primary signs.
    point.add("isSecuredSecondary", BBoolean.TRUE);
    BSecureFacet p = invoke(fe -> {
      assertFalse(fe.secondarySignButton.isUsable());
      facets(fe).type("precision=i:3");
      fe.passwordFieldPrimary.type("admin");
      fe.primarySignButton.press();
      await(fe.secondarySignButton::isUsable);
      assertFalse(fe.okButton.getEnabled());
      // The level 2 signer list starts with "manager" selected.
      assertEquals("manager", fe.userNameFieldSecondary.getSelectedItem());
      fe.passwordFieldSecondary.type("manager");
      fe.commentEditorS.getEditor().type("checked");
      fe.secondarySignButton.press();
      await(fe.okButton::getEnabled);
    });
    assertEquals(BFacets.make("precision", BInteger.make(3)), point.get("facets"));
    assertEquals("manager checked", p.get("secondaryUser") + " " + p.get("secondaryComments"));
  }

  @Test public void unsignedChangeCannotBeConfirmed() throws Exception {
    assertNull(invoke(fe -> {
      facets(fe).type("precision=i:1");
      fe.topPaneReasonList.select(1); // "Other"
      fe.passwordFieldPrimary.type("nimda");
      fe.signButton.press(); // no reason given: not even tried
      fe.otherReasonField.getEditor().type("drift");
      fe.signButton.press();
      // Two error dialogs are expected: the missing "Other" reason, then the failed login with a
      // wrong password.
      await(() -> errors.size() == 2);
    }));
    assertEquals("[Enter a reason when Other is selected., Authentication failed: wrong user name or password.]", errors.toString());
    // The action was never invoked, so the facets are still empty.
    assertEquals("", point.get("facets").toString());
  }

  @Test public void opensWithoutSessionDetails() {
    // The licence facets are merged in and "sessionDetails" is removed before the editor is made
    // directly, with only a username facet.
    BValue arg = point.getActionParameterDefault(point.getAction("changeFacetsWithAuthentication"));
    ((BComponent) arg).set("secureSlotFacets", BFacets.makeRemove(BFacets.make((BFacets) ((BComponent) arg).get("secureSlotFacets"), Fixture.LICENSED), "sessionDetails"));
    BSecureFacetsFE fe = (BSecureFacetsFE) BWbFieldEditor.makeFor(arg, BFacets.make("username", BString.make("admin")));
    new BOptionDialog(null, "changeFacetsWithAuthentication", fe, BDialog.OK_CANCEL, null, null);
    assertNotNull(fe.signButton);
  }

  @Test public void dialogOffersOnlyWhatTheStationAllows() {
    // Without the licence the editor shows only this message.
    assertEquals("Electronic Signature is not licensed on this station.", label(open(null)));
    // With es_reasons empty, the list is left with only the "Other" entry.
    point.set("es_reasons", BString.make(""));
    assertEquals(1, open(Fixture.LICENSED).topPaneReasonList.getList().getItemCount()); // just "Other"
    point.add("isSecuredSecondary", BBoolean.TRUE);
    // When manager has only the operator role, no permitted level 2 signer remains. Clearing
    // admin's level2AuthenticatorRole then gives the "not configured" message instead.
    users.getUser("manager").setRoles("operator");
    assertEquals("No level 2 authenticator has permission for this point.", label(open(Fixture.LICENSED)));
    users.getUser("admin").get("SecureUserMixIn").asComponent().set("level2AuthenticatorRole", BString.make(""));
    assertEquals("No level 2 authenticator role is configured for this point.", label(open(Fixture.LICENSED)));
  }
}
