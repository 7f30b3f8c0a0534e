/*
 * Tests picking delete in the secured component menu. A secured point is deleted only after the
 * e-signature popup is signed, and it is recorded in the secured points history. The
 * configuration's reasons, sets and zones are deleted at once, with no popup and no record. One
 * User player answers every dialog and records what it saw. history renders the audit entries as
 * "action point old>new primary/secondary/manager" so the tests can compare them as text.
 */
package com.quarero.ui.mgr.command;

import static org.junit.Assert.*;

import com.norderio.ps.model.BSecuredDashboardConfiguration;
import com.quarero.model.config.BSecureUserMixIn;
import com.tridium.ui.BOptionDialog;
import com.tridium.workbench.shell.BPasswordField;
import example.Fixture;
import example.Start;
import static example.Fixture.all;
import static example.Fixture.waitFor;
import java.util.*;
import javax.baja.naming.BOrd;
import javax.baja.security.BPermissions;
import javax.baja.sys.*;
import javax.baja.ui.*;
import javax.baja.ui.pane.BTextEditorPane;
import javax.baja.ui.transfer.BTransferWidget;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Delete picked in the secured component menu: signed and recorded for a secured point, at once for the configuration's parts. */
public class DeleteCommandTest {
  /** The user: signs the e-signature popup (level 2 too when it asks), types `text` into a dialog's field, answers OK. */
  static class User implements BDialog.Player {
    /**
     * Holds dialog titles, plus ": first label" for plain dialogs, in the order shown. Checks read
     * its size while dialogs add to it, so the list is synchronized.
     */
    final List<String> seen = Collections.synchronizedList(new ArrayList<>());
    String password = "admin", comment = "", text;
    String[] level2; // password, comment

    /**
     * A dialog with no password field is recorded, gets text if its content is a text field, and
     * is answered with OK. A signature popup is signed and then always returns CANCEL, so
     * acceptance comes only from the OK press.
     */
    public int play(BDialog d) {
      List<BPasswordField> pw = all(d, BPasswordField.class);
      if (pw.isEmpty()) {
        List<BLabel> l = all(d, BLabel.class);
        seen.add(d.getTitle() + (l.isEmpty() ? "" : ": " + l.get(0).getText()));
        if (d.getContent() instanceof BTextField) ((BTextField) d.getContent()).setText(text);
        return BDialog.OK;
      }
      seen.add(d.getTitle());
      BButton ok = ((BOptionDialog) d).getOkButton();
      waitFor(() -> !ok.getEnabled()); // the popup locks OK once shown
      List<BTextEditorPane> comments = all(d, BTextEditorPane.class);
      comments.get(0).getEditor().type(comment);
      pw.get(0).type(password);
      int n = seen.size();
      // When no level 2 signer is set the popup has a single "Sign" button; otherwise level 1 is
      // signed with "Sign (Level 1)".
      button(d, level2 == null ? "Sign" : "Sign (Level 1)").press();
      if (level2 != null) {
        waitFor(() -> pw.get(1).isUsable() || seen.size() > n); // the level 2 tab opens once level 1 is signed
        comments.get(1).getEditor().type(level2[1]);
        pw.get(1).type(level2[0]);
        button(d, "Sign (Level 2)").press();
      }
      // The wait ends either when OK unlocks after a full signature or when an error dialog has
      // been recorded.
      waitFor(() -> ok.getEnabled() || seen.size() > n);
      ok.press(); // ignored while OK is locked
      return BDialog.CANCEL;
    }
  }

  static BAbstractButton button(BWidget w, String text) {
    // Returns the first button whose text matches. If there is none, get() throws
    // NoSuchElementException.
    return all(w, BAbstractButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().get();
  }

  /**
   * The path is resolved in Start.station, for example "/Points/NumWritable".
   */
  static BComponent at(String path) { return (BComponent) BOrd.make("station:|slot:" + path).get(Start.station); }
  /** Picks the item of the component's right-click menu. */
  static void pick(String path, String item) { ((BAbstractButton) Start.menu(at(path), new BTransferWidget()).get(item)).press(); }
  /** The entries of the secured points audit history: "actionName pointName old>new comments/secondary comments/manager". */
  static List<String> history() {
    List<String> l = new ArrayList<>();
    for (BComponent e : Fixture.audit("SecuredPointsHistory"))
      l.add(e.get("actionName") + " " + e.get("pointName") + " " + e.get("oldValue") + ">" + e.get("newValue") + " " + e.get("primaryComments")
        + "/" + e.get("secondaryComments") + "/" + e.get("manager"));
    return l;
  }

  User user = new User();

  @Before public void station() {
    Start.build("admin");
    BDialog.setPlayer(user);
  }
  @After public void quit() { BDialog.setPlayer(null); }

  @Test public void signedDeleteOfASecuredPointIsRecorded() {
    user.comment = "retired";
    pick("/Points/NumWritable", "delete");
    assertEquals("[Authenticate User]", user.seen.toString());
    assertNull(at("/Points").get("NumWritable"));
    // NumWritable is both the point name and the old value, with an empty new value. The comment
    // appears as the primary comment, with no secondary comment and no manager.
    assertEquals("[delete NumWritable NumWritable> retired//]", history().toString());
  }

  @Test public void twoLevelDeleteRecordsTheManager() {
    BComponent p = at("/Points/EnumPoint");
    p.remove("isSecuredPrimary");
    // The point is switched from primary to secondary securing, so delete needs the level 2 signer
    // named in level2.
    p.add("isSecuredSecondary", BBoolean.TRUE, 257);
    user.level2 = new String[] {"manager", "checked"};
    pick("/Points/EnumPoint", "delete");
    assertNull(at("/Points").get("EnumPoint"));
    assertEquals("[delete EnumPoint EnumPoint> /checked/manager]", history().toString());
  }

  /**
   * A wrong password shows the authentication error and leaves OK locked, so nothing is deleted
   * and nothing is recorded.
   */
  @Test public void failedSignatureDeletesNothing() {
    user.password = "wrong";
    pick("/Points/NumWritable", "delete");
    assertEquals("[Authenticate User, Authentication Error: Authentication failed: wrong user name or password.]", user.seen.toString());
    assertNotNull(at("/Points").get("NumWritable"));
    assertEquals("[]", history().toString());
  }

  @Test public void missingRoleOrPermissionRefusesBeforeThePopup() {
    BComponent two = at("/Points/StrPoint");
    // StrPoint becomes a secondary point while admin's level 2 authenticator role is set to
    // auditor. This refusal is the role case.
    two.add("isSecuredSecondary", BBoolean.TRUE, 257);
    ((BComponent) at("/Services/UserService/admin").get("SecureUserMixIn")).set(BSecureUserMixIn.level2AuthenticatorRole, BString.make("auditor"));
    pick("/Points/StrPoint", "delete");
    // BoolPoint's admin permission lacks the operator write and invoke bits. This refusal is the
    // permission case.
    at("/Points/BoolPoint").add("perm_admin", BPermissions.make(BPermissions.ADMIN_READ | BPermissions.ADMIN_WRITE | BPermissions.OPERATOR_READ));
    pick("/Points/BoolPoint", "delete");
    assertEquals(Collections.nCopies(2, "Permission Error: You do not have permission to perform this action."), user.seen);
    // Both refusals come before any popup, and the Points folder still has 8 children.
    assertEquals(8, at("/Points").getChildComponents().length);
  }

  @Test public void reasonsSetsAndZonesGoAtOnce() {
    // The reason is deleted first, then its set, then a zone. None of them shows a dialog or
    // writes history.
    pick("/SecuredDashboardConfiguration/Maintenance/Calibration", "delete");
    pick("/SecuredDashboardConfiguration/Maintenance", "delete");
    pick("/SecuredDashboardConfiguration/Customer/Cleanroom", "delete");
    assertEquals("[]", user.seen.toString());
    assertEquals(0, at("/SecuredDashboardConfiguration/Customer").getChildComponents().length);
    assertNull(at("/SecuredDashboardConfiguration").get("Maintenance"));
    assertEquals("[]", history().toString());
  }
}
