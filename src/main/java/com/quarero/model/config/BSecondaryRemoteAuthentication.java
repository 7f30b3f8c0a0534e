/*
 * Keeps pending second-signature requests as deep-copied BSecureValue children and answers queries
 * over them. store adds a copy under a generated slot name and records that name in requestId, and
 * find maps a copied parameter back to its stored entry through requestId. discard removes the
 * pending entries of a point. doGetRemoteRequests filters the local entries and, if asked, gathers
 * those of other stations through the same action on their stores, which of() locates or creates.
 */
package com.quarero.model.config;

import com.norderio.ps.model.BSecuredDashboardConfiguration;
import com.norderio.ps.model.Helper;
import com.norderio.ps.model.parameters.BSecureValue;
import com.tridium.bql.util.BDynamicTimeRange;
import com.tridium.nd.BNiagaraStation;
import java.util.StringJoiner;
import javax.baja.naming.BOrd;
import javax.baja.naming.SlotPath;
import javax.baja.naming.UnresolvedException;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Requests waiting for a remote second signer. Each is a copy of the signed parameter (passwords
 * removed) kept as a child; approving or rejecting it on the point updates the stored copy.
 */
@NiagaraType
@NiagaraProperty(name = "refreshInterval", type = "BRelTime", defaultValue = "BRelTime.make(30000)")
@NiagaraAction(name = "getRemoteRequests", parameterType = "BRemoteRequestParameter", defaultValue = "new BRemoteRequestParameter()", returnType = "BComponent")
@NiagaraAction(name = "hasPermission", parameterType = "BString", defaultValue = "BString.DEFAULT", returnType = "BBoolean")
public class BSecondaryRemoteAuthentication extends BComponent {
  /**
   * BRelTime.make takes milliseconds, so the default is 30 seconds.
   */
  public static final Property refreshInterval = newProperty(0, BRelTime.make(30000), null);
  public static final Action getRemoteRequests = newAction(0, new BRemoteRequestParameter(), null);
  public static final Action hasPermission = newAction(0, BString.DEFAULT, null);

  public BRelTime getRefreshInterval() { return (BRelTime) get(refreshInterval); }
  public String getLoginUserName() { return Helper.login(this); }
  public BComponent getRemoteRequests(BRemoteRequestParameter p) { return (BComponent) invoke(getRemoteRequests, p, null); }
  public BBoolean hasPermission(BString s) { return (BBoolean) invoke(hasPermission, s, null); }

  /**
   * Copies of the stored requests of the time range that the user (empty = anyone) made or has to sign. With searchJaces,
   * also those of each remote station of the NiagaraNetwork (marked remoteJace = its station name); downJaces names the
   * stations that could not be reached.
   */
  public BComponent doGetRemoteRequests(BRemoteRequestParameter p) {
    BComponent r = new BComponent();
    // A null filter means any user, the default time range and no search of other stations.
    String u = p == null ? "" : p.getUser();
    BDynamicTimeRange range = p == null ? BDynamicTimeRange.DEFAULT : p.getTimeRange();
    // The bounds are computed from the current time, and a NULL bound leaves that side open. Both
    // bounds are inclusive, so a request stamped exactly at from or to is kept.
    BAbsTime now = BAbsTime.now(), from = range.getStartTime(now), to = range.getEndTime(now);
    for (BSecureValue e : getChildren(BSecureValue.class)) {
      BAbsTime t = (BAbsTime) e.get(BSecureValue.requestTime);
      if ((from.isNull() || !t.isBefore(from)) && (to.isNull() || !t.isAfter(to))
        && (u.isEmpty() || u.equals(e.get("manager").toString()) || u.equals(e.get("userName").toString()))) r.add(e.getName(), e.newCopy(true));
    }
    if (p == null || !p.getSearchJaces()) return r;
    // The forwarded filter has searchJaces off, so each remote store answers with its own requests
    // and does not fan out again.
    BRemoteRequestParameter q = (BRemoteRequestParameter) p.newCopy();
    q.setSearchJaces(false);
    StringJoiner down = new StringJoiner(",");
    BComponent net = Helper.network(this);
    for (BNiagaraStation s : net == null ? new BNiagaraStation[0] : net.getChildren(BNiagaraStation.class)) {
      BComponent remote;
      // Only UnresolvedException marks a station as down; other failures propagate out of the
      // action.
      try { remote = (BComponent) BOrd.make("station:|slot:/").get(s); } catch (UnresolvedException e) { down.add(s.getStationName()); continue; }
      // create is false, so a query never adds a store to a remote station; stations without a
      // store add nothing.
      BSecondaryRemoteAuthentication a = of(remote, false);
      if (a != null) for (BComponent e : a.getRemoteRequests(q).getChildComponents()) {
        BComponent c = (BComponent) e.newCopy(true);
        c.add("remoteJace", BString.make(s.getStationName()));
        // The station-name prefix keeps names unique across stations: request "request1" of
        // station "Jace1" becomes "Jace1_request1".
        r.add(SlotPath.escape(s.getStationName()) + "_" + e.getName(), c);
      }
    }
    if (down.length() > 0) r.add("downJaces", BString.make(down.toString()));
    return r;
  }

  /** "componentHandle;manager;actionName;user": the user is the chosen approver and may invoke the action. */
  public BBoolean doHasPermission(BString a) {
    String[] s = a.getString().split(";", -1);
    // The -1 limit keeps empty fields. Fewer than four fields, no component space or an unknown
    // handle give false.
    BComponent c = s.length < 4 || getComponentSpace() == null ? null : getComponentSpace().findByHandle(s[0]);
    // The manager named in the string must equal the user being checked, and Helper.may must
    // accept that user, component and action name.
    return BBoolean.make(c != null && s[1].equals(s[3]) && Helper.may(Helper.user(this, s[3]), c, s[2]));
  }

  /** Stores a pending request for point t. */
  public BComponent store(BComponent t, BSecureValue p) {
    BSecureValue e = (BSecureValue) p.newCopy(true);
    e.set(BSecureValue.primaryPassword, BString.DEFAULT);
    e.set(BSecureValue.secondaryPassword, BString.DEFAULT);
    e.set(BSecureValue.componentHandle, BString.make(String.valueOf(t.getHandle())));
    e.set(BSecureValue.pointOrd, BString.make(String.valueOf(t.getSlotPathOrd())));
    if (e.get(BSecureValue.requestTime).equals(BAbsTime.NULL)) e.set(BSecureValue.requestTime, BAbsTime.now());
    // A name ending in '?' lets add pick a free slot name. The name it chose is then written into
    // requestId for find.
    Property slot = add("request?", e);
    e.add("requestId", BString.make(slot.getName()));
    return e;
  }

  /** The stored request a parameter copied from it refers to. */
  public BComponent find(BComponent p) {
    // Returns null when the parameter has no requestId, or when that name no longer holds a
    // BSecureValue, as after discard.
    BValue id = p.get("requestId"), e = id == null ? null : get(id.toString());
    return e instanceof BSecureValue ? (BComponent) e : null;
  }

  /** Drops the requests still pending for a point that is no longer secured. */
  public void discard(String pointOrd) {
    for (BSecureValue e : getChildren(BSecureValue.class))
      if (pointOrd.equals(e.get("pointOrd").toString()) && BBoolean.TRUE.equals(e.get("isPending"))) remove(e.getName());
  }

  /** The request store of the station holding c: a child of the station or of its configuration. */
  public static BSecondaryRemoteAuthentication of(BComponent c, boolean create) {
    BComponent root = Helper.root(c);
    BSecuredDashboardConfiguration cfg = Helper.config(c);
    BComponent home = cfg != null ? cfg : root;
    // Looks under the station root first, then under the configuration; when no configuration
    // exists, both are the root. A store under the root is therefore found even when a
    // configuration exists. A new store is always added under home as
    // SecondaryRemoteAuthentication.
    for (BComponent h : new BComponent[] {root, home}) {
      BSecondaryRemoteAuthentication[] a = h.getChildren(BSecondaryRemoteAuthentication.class);
      if (a.length > 0) return a[0];
    }
    if (!create) return null;
    BSecondaryRemoteAuthentication s = new BSecondaryRemoteAuthentication();
    home.add("SecondaryRemoteAuthentication", s);
    return s;
  }

  public static final Type TYPE = Sys.loadType(BSecondaryRemoteAuthentication.class);
  public Type getType() { return TYPE; }
}
