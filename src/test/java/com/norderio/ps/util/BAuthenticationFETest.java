package com.norderio.ps.util;

import static org.junit.Assert.*;

import com.norderio.ps.model.BSecuredDashboardConfiguration;
import com.tridium.ui.BOptionDialog;
import example.Start;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import javax.baja.control.BControlPoint;
import javax.baja.sys.*;
import javax.baja.ui.BDialog;
import javax.baja.ui.BLabel;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;
import org.junit.After;
import org.junit.Test;

/** The e-signature dialogs of secured point actions, opened and played as Workbench and its user do. */
public class BAuthenticationFETest {
  BComponent station = Start.build("operator");
  final List<String> messages = new ArrayList<>();
  BOptionDialog dialog;

  @After public void tearDown() { BDialog.setPlayer(null); }

  static BComponent point(String name) { return (BComponent) ((BComponent) Start.station.get("Points")).get(name); }

  static void await(BooleanSupplier c) {
    for (long end = System.currentTimeMillis() + 5000; !c.getAsBoolean(); ) {
      if (System.currentTimeMillis() > end) fail("the dialog did not get there");
      try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
    }
  }

  /** Workbench's action dialog around fe: the user waits for OK to go grey, then does his part; other dialogs are read and closed. */
  int show(BWbFieldEditor fe, Consumer<BAuthenticationFE<?>> user) {
    BDialog.setPlayer(d -> {
      if (d.getContent() != fe) {
        synchronized (messages) { messages.add(((BLabel) d.getContent()).getText()); }
        return BDialog.OK;
      }
      dialog = (BOptionDialog) d;
      await(() -> !dialog.getOkButton().getEnabled());
      user.accept((BAuthenticationFE<?>) fe);
      return BDialog.CANCEL;
    });
    return BDialog.open(null, "Set", fe, BDialog.OK_CANCEL);
  }

  /** After OK Workbench saves the editor and invokes the action with the saved value. */
  static void invoke(BComponent p, String action, BWbFieldEditor fe) throws Exception {
    p.invoke(p.getAction(action), (BValue) fe.saveValue());
  }

  static BComponent lastAudit() {
    BSecuredDashboardConfiguration cfg = (BSecuredDashboardConfiguration) Start.station.get("SecuredDashboardConfiguration");
    BComponent h = (BComponent) cfg.getAuditTrail().get("SecuredPointsHistory");
    BComponent[] e = h.getChildComponents();
    return e[e.length - 1];
  }

  static String items(javax.baja.ui.BListDropDown l) {
    StringBuilder b = new StringBuilder();
    for (int i = 0; i < l.getList().getItemCount(); i++) b.append(i > 0 ? "," : "").append(l.getList().getItem(i));
    return b.toString();
  }

  static String out(BComponent p) { return String.valueOf(((BControlPoint) p).getOutStatusValue().getValueValue()); }

  void signAndOk(BAuthenticationFE<?> fe, String password) {
    fe.passwordFieldPrimary.type(password);
    fe.signButton.press();
    await(() -> dialog.getOkButton().getEnabled() || !messages.isEmpty());
    dialog.getOkButton().press();
  }

  @Test public void singleLevelSignSetsTheNumberWithSignerReasonAndComment() throws Exception {
    BComponent p = point("NumWritable");
    BWbFieldEditor fe = Start.openAction(p, "setWithAuthentication", Start.LICENSED);
    assertEquals(BSecureDoubeFE.TYPE, fe.getType());
    assertEquals(BDialog.OK, show(fe, u -> {
      BSecureDoubeFE d = (BSecureDoubeFE) u;
      assertEquals("operator", d.userNameFieldPrimary.getText());
      assertEquals("Calibration,Other", items(d.topPaneReasonList));
      d.newValueFieldTopMenu.getSelection().selectAll();
      d.newValueFieldTopMenu.type("42.5");
      d.commentEditor.getEditor().type("weekly check");
      signAndOk(d, "operator");
    }));
    assertEquals("[]", messages.toString());
    invoke(p, "setWithAuthentication", fe);
    assertEquals("42.5", out(p));
    BComponent a = lastAudit();
    assertEquals("operator", a.get("userName").toString());
    assertEquals("Calibration", a.get("reasonForChange").toString());
    assertEquals("weekly check", a.get("primaryComments").toString());
    assertEquals("42.5", a.get("newValue").toString());
  }
}
