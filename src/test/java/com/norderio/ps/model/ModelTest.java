/*
 * Exercises the station side of secured points against a test station built with operator as the
 * user. The call action takes one comma-separated command string and returns a component whose
 * slots carry the answer: isValidUser, isAuthenticatedUser, secUser or secAuthRole. The
 * signed-action tests fill a point's default action parameter the way a dialog would. They then
 * check that the point's out is set and exactly one audit entry is added, that an unsigned
 * parameter is refused, and that a proxy point carries out the change in the remote station.
 */
package com.norderio.ps.model;

import static org.junit.Assert.*;

import com.norderio.ps.model.parameters.BSecureDouble;
import example.Fixture;
import example.Start;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import javax.baja.control.BNumericWritable;
import javax.baja.naming.BOrd;
import javax.baja.security.BPermissions;
import javax.baja.sys.*;
import org.junit.Before;
import org.junit.Test;

/** The station side as the Workbench reaches it: the call protocol and signed actions of a secured point. */
public class ModelTest {
  /**
   * Rebuilt before every test by station(), so changes made in one test don't reach the next.
   */
  BSecuredNumericWritable point;
  BSecuredDashboardConfiguration cfg;

  @Before public void station() {
    BStation st = Start.build("operator");
    point = (BSecuredNumericWritable) BOrd.make("station:|slot:/Points/NumWritable").get(st);
    cfg = (BSecuredDashboardConfiguration) BOrd.make("station:|slot:/SecuredDashboardConfiguration").get(st);
  }

  /**
   * Sends one command string, for example "authorization,operator,setWithAuthentication", to the
   * target's call action and returns the answer component.
   */
  BComponent call(BComponent target, String command) {
    return (BComponent) target.invoke(target.getAction("call"), BString.make(command));
  }

  /**
   * Passwords travel after a semicolon in the command, as Base64 of their UTF-8 bytes.
   */
  static String b64(String s) { return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8)); }

  @Test public void authenticatesByPassword() {
    assertEquals(BBoolean.TRUE, call(point, "authenticateUser,operator;" + b64("operator")).get("isValidUser"));
    assertEquals(BBoolean.FALSE, call(point, "authenticateUser,operator;" + b64("wrong")).get("isValidUser"));
    // An unknown user is rejected, and the dashboard configuration answers the same protocol as a
    // point.
    assertEquals(BBoolean.FALSE, call(cfg, "authenticateUser,nobody;" + b64("x")).get("isValidUser"));
  }

  @Test public void authorisesByPermissionOnThePoint() {
    assertEquals(BBoolean.TRUE, call(point, "authorization,operator,setWithAuthentication").get("isAuthenticatedUser"));
    // A perm_ slot for the user that grants only operator read takes away authorisation for the
    // signed action.
    point.add("perm_operator", BPermissions.operatorRead);
    assertEquals(BBoolean.FALSE, call(point, "authorization,operator,setWithAuthentication").get("isAuthenticatedUser"));
  }

  @Test public void secondaryUsersHoldTheLevel2RoleAndAreNotThePrimary() {
    BComponent r = call(point, "getSecondaryUsers,operator,setWithAuthentication");
    assertEquals("manager", r.get("secUser").toString());
    assertEquals("manager", r.get("secAuthRole").toString());
    // Asked with manager as the primary signer, the list is empty: the primary signer is not
    // offered as their own second signer.
    assertEquals("", call(point, "getSecondaryUsers,manager,setWithAuthentication").get("secUser").toString());
  }

  @Test public void signedValueIsAppliedAndAudited() {
    BSecureDouble p = (BSecureDouble) point.getActionParameterDefault(BSecuredNumericWritable.setWithAuthentication);
    p.setNewValue("42.5");
    // Marks the parameter as signed; the audit entry must carry the reason given here.
    p.set("isValidUser", BBoolean.TRUE);
    p.set("reasonForChange", BString.make("Calibration"));
    // Counting before the invoke lets the test demand exactly one new entry.
    int before = Fixture.audit(cfg.getSecuredHistoryName()).size();
    point.invoke(BSecuredNumericWritable.setWithAuthentication, p);
    assertEquals("42.5", ((BComplex) point.get(BNumericWritable.out)).get("value").toString());
    List<BComponent> history = Fixture.audit(cfg.getSecuredHistoryName());
    assertEquals(before + 1, history.size());
    BComponent entry = history.get(history.size() - 1);
    assertEquals("operator", entry.get("userName").toString());
    assertEquals("Calibration", entry.get("reasonForChange").toString());
    assertEquals("42.5", entry.get("newValue").toString());
  }

  @Test public void unsignedValueIsRefused() {
    BSecureDouble p = (BSecureDouble) point.getActionParameterDefault(BSecuredNumericWritable.setWithAuthentication);
    p.setNewValue("7");
    try {
      point.invoke(BSecuredNumericWritable.setWithAuthentication, p);
      fail("unsigned change applied");
    } catch (ActionInvokeException expected) {
      // The refused change must leave out at something other than 7.0.
      assertNotEquals("7.0", ((BComplex) point.get(BNumericWritable.out)).get("value").toString());
    }
  }

  /** A supervisor's proxy point answers the call protocol and runs its signed actions in the remote station it stands for. */
  @Test public void proxyPointRunsInTheRemoteStation() {
    BStation jace = Start.remote();
    BComponent proxy = (BComponent) BOrd.make("station:|slot:/Drivers/NiagaraNetwork/Jace1/points/Pressure").get(Start.station);
    BComponent pressure = (BComponent) BOrd.make("station:|slot:/Points/Pressure").get(jace);
    ((BComponent) BOrd.make("station:|slot:/Services/UserService").get(jace)).remove("manager"); // Jace1 has no second signer
    assertEquals("", call(proxy, "getSecondaryUsers,operator,setWithAuthentication").get("secUser").toString());
    BSecureDouble p = (BSecureDouble) proxy.getActionParameterDefault(proxy.getAction("setWithAuthentication"));
    p.setNewValue("17.25");
    p.set("isValidUser", BBoolean.TRUE);
    proxy.invoke(proxy.getAction("setWithAuthentication"), p);
    assertEquals("17.25", ((BComplex) pressure.get(BNumericWritable.out)).get("value").toString());
    // The proxy's own out stays at 0.0; the value lands in the remote point.
    assertEquals("0.0", ((BComplex) proxy.get(BNumericWritable.out)).get("value").toString());
    // The audit is read in the remote station's context, where the entry names the remote point.
    List<BComponent> audit = Sys.runIn(jace, () -> Fixture.audit("SecuredPointsHistory"));
    BComponent last = audit.get(audit.size() - 1);
    assertEquals("set 17.25 Pressure", last.get("actionName") + " " + last.get("newValue") + " " + last.get("pointName"));
  }
}
