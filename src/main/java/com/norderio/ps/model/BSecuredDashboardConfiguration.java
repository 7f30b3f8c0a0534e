/*
 * Holds a station's signature settings and answers the requests of the signature screens.
 * Properties choose the alarm reason sets and the audit history names. Lookup methods resolve ords
 * relative to this component and read customer, reason set and reason children. Actions classify
 * alarm sources by signature level, list NiagaraNetwork stations, check two users' rights on
 * points and record audit entries. Every record, whether from updateHistory, updateHistories or a
 * direct call, goes through the synchronized audit method, which appends to a named history in the
 * local history space.
 */
package com.norderio.ps.model;

import com.norderio.ps.model.parameters.BSecureCall;
import com.quarero.model.config.BCustomer;
import com.quarero.model.config.BReasonSet;
import com.quarero.model.config.BReasons;
import com.quarero.model.config.BSecondaryRemoteAuthentication;
import com.tridium.history.BHistory;
import com.tridium.json.JSONArray;
import com.tridium.json.JSONObject;
import com.tridium.nd.BNiagaraStation;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.logging.Logger;
import javax.baja.collection.BITable;
import javax.baja.control.BControlPoint;
import javax.baja.history.BHistorySpace;
import javax.baja.naming.BOrd;
import javax.baja.naming.SlotPath;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BLink;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.user.BUser;
import javax.baja.user.BUserService;

/**
 * The station's electronic signature configuration (one, a child of the station root): customer,
 * reason sets, alarm signing options, the licence gate and the names of the audit histories.
 */
@NiagaraType
@NiagaraProperty(name = "alarmReasonSets", type = "String", defaultValue = "All")
@NiagaraProperty(name = "useSingleAuthenticationForAlarm", type = "boolean", defaultValue = "false")
@NiagaraProperty(name = "remoteStations", type = "String", defaultValue = "")
@NiagaraProperty(name = "securedHistoryName", type = "String", defaultValue = "SecuredPointsHistory")
@NiagaraProperty(name = "securedAlarmHistoryName", type = "String", defaultValue = "SecuredAlarmHistory")
@NiagaraAction(name = "call", parameterType = "BValue", defaultValue = "BString.DEFAULT", returnType = "BComponent")
@NiagaraAction(name = "pointAuthenticationInfo", parameterType = "BString", defaultValue = "BString.DEFAULT", returnType = "BString")
@NiagaraAction(name = "getStationListFromDriver", returnType = "BComponent")
@NiagaraAction(name = "getUserServices", returnType = "BUserService")
@NiagaraAction(name = "unRegister", parameterType = "BString", defaultValue = "BString.DEFAULT")
@NiagaraAction(name = "updateHistory", parameterType = "BSecureCall", defaultValue = "new BSecureCall()")
@NiagaraAction(name = "updateHistories", parameterType = "BString", defaultValue = "BString.DEFAULT")
@NiagaraAction(name = "checkPermissions", parameterType = "BComponent", defaultValue = "new BComponent()", returnType = "BComponent")
public class BSecuredDashboardConfiguration extends BComponent {
  /**
   * Holds either the word All or a comma list of reason set names in escaped form, the form
   * getAlarmReasons compares against.
   */
  public static final Property alarmReasonSets = newProperty(0, "All", BFacets.make("fieldEditor", BString.make("electronicSignature:ReasonsetSelectionWbFE")));
  public static final Property useSingleAuthenticationForAlarm = newProperty(0, false, null);
  public static final Property remoteStations = newProperty(0, "", BFacets.make("fieldEditor", BString.make("electronicSignature:StationListFE")));
  /**
   * Both history names are escaped by audit before lookup, so any text is accepted here.
   */
  public static final Property securedHistoryName = newProperty(0, "SecuredPointsHistory", null);
  public static final Property securedAlarmHistoryName = newProperty(0, "SecuredAlarmHistory", null);
  public static final Action call = newAction(0, BString.DEFAULT, null);
  public static final Action pointAuthenticationInfo = newAction(0, BString.DEFAULT, null);
  public static final Action getStationListFromDriver = newAction(0, null);
  public static final Action getUserServices = newAction(0, null);
  public static final Action unRegister = newAction(0, BString.DEFAULT, null);
  public static final Action updateHistory = newAction(0, new BSecureCall(), null);
  public static final Action updateHistories = newAction(0, BString.DEFAULT, null);
  public static final Action checkPermissions = newAction(0, new BComponent(), null);

  /**
   * Receives one fine-level line per audit record, giving the history name and its fields.
   */
  static final Logger log = Logger.getLogger("electronicSignature:SecuredDashboardConfiguration");

  public String getAlarmReasonSets() { return getString(alarmReasonSets); }
  public boolean getUseSingleAuthenticationForAlarm() { return getBoolean(useSingleAuthenticationForAlarm); }
  public String getSecuredHistoryName() { return getString(securedHistoryName); }
  public String getSecuredAlarmHistoryName() { return getString(securedAlarmHistoryName); }

  /**
   * Goes through invoke rather than calling doUpdateHistory directly, so the work is dispatched as
   * the updateHistory action.
   */
  public void updateHistory(BSecureCall c) { invoke(updateHistory, c, null); }
  public BComponent checkPermissions(BComponent p) { return (BComponent) invoke(checkPermissions, p, null); }

  // ---- licence

  /** The electronicSignature feature of the station licence; refused features count as unlicensed. */
  public boolean getIsLicensed() {
    try {
      // Check throws when the feature is absent or not licensed. Any exception of any kind is read
      // as unlicensed.
      Sys.getLicenseManager().getFeature("electronicSignature", "eSignature").check();
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  /**
   * Licensed means no practical limit (Integer.MAX_VALUE), and unlicensed allows none.
   */
  public int getMaxPointCount() { return getIsLicensed() ? Integer.MAX_VALUE : 0; }
  public int getUsedPointCount() { return count(Helper.root(this)); }

  private static int count(BComponent c) {
    // A node counts only if it is a control point whose type comes from this class's module, so
    // framework points are skipped. For example, a tree holding two BSecuredNumericWritable and
    // one BNumericWritable gives 2.
    int n = c instanceof BControlPoint && c.getType().getModule() == TYPE.getModule() ? 1 : 0;
    // The recursion visits every descendant, so the cost grows with the whole tree under
    // Helper.root(this).
    for (BComponent k : c.getChildComponents()) n += count(k);
    return n;
  }

  // ---- lookups

  public BCustomer getCustomer() {
    BCustomer[] c = getChildren(BCustomer.class);
    // Only the first BCustomer child is used, and none gives null.
    return c.length == 0 ? null : c[0];
  }

  /** Reasons of the reason sets chosen for alarms ("All" = every set), comma separated. */
  public String getAlarmReasons() {
    // An empty setting splits into one empty name, which no set matches, so the result is empty.
    // Example: with sets A and B, a setting of A, and A holding reasons x and y, the result is
    // x,y.
    List<String> sets = Arrays.asList(getAlarmReasonSets().split(","));
    StringJoiner j = new StringJoiner(",");
    for (BReasonSet s : getChildren(BReasonSet.class))
      if (sets.contains("All") || sets.contains(SlotPath.escape(s.getName()))) // the editor saves names escaped
        for (BReasons r : s.getChildren(BReasons.class)) j.add(SlotPath.unescape(r.getReasonForChange()));
    return j.toString();
  }

  /** Handle of the configuration of the station holding c. */
  public static String getESignatureHandle(BComponent c) {
    BSecuredDashboardConfiguration cfg = Helper.config(c);
    // Returns null when no configuration is found for c, and otherwise the handle as text.
    return cfg == null ? null : String.valueOf(cfg.getHandle());
  }

  @SuppressWarnings("unchecked")
  public BITable getData(String ord, BFacets facets) { return (BITable) BOrd.make(ord).get(this); }
  public BComponent getPointData(String ord) { return (BComponent) BOrd.make(ord).get(this); }
  @SuppressWarnings("unchecked")
  public BITable<BLink> getPointDataForBLink(String ord) { return (BITable<BLink>) BOrd.make(ord).get(this); }

  // ---- actions

  public BComponent doCall(BValue arg) { return Helper.answer(this, arg); }

  /** "ord1,ord2" -> "ord1-Primary,ord2-Normal": the signature level of each alarm source. */
  public BString doPointAuthenticationInfo(BString ords) {
    StringJoiner j = new StringJoiner(",");
    for (String o : ords.getString().split(",")) {
      // Empty entries, such as the one left by a trailing comma, are skipped and produce no
      // output.
      if (o.isEmpty()) continue;
      BValue c;
      // A failed resolution is treated like a non-component and reported as Normal.
      try { c = (BValue) BOrd.make(o).get(this); } catch (Exception e) { c = null; }
      // Only the presence of the marker slots matters, not their values, and Secondary wins when
      // both exist. A point with both isSecuredSecondary and isSecuredPrimary gives ord-Secondary.
      String level = !(c instanceof BComponent) ? "Normal" : ((BComponent) c).get("isSecuredSecondary") != null ? "Secondary"
        : ((BComponent) c).get("isSecuredPrimary") != null ? "Primary" : "Normal";
      j.add(o + "-" + level);
    }
    return BString.make(j.toString());
  }

  /** stationNameList: the stations of the NiagaraNetwork (slot absent without one). */
  public BComponent doGetStationListFromDriver() {
    BComponent r = new BComponent();
    BComponent n = Helper.network(this);
    // Without a network the result is an empty component rather than null. A network with no
    // stations gives an empty list.
    if (n != null) {
      StringJoiner j = new StringJoiner(",");
      for (BNiagaraStation s : n.getChildren(BNiagaraStation.class)) j.add(s.getName());
      r.add("stationNameList", BString.make(j.toString()));
    }
    return r;
  }

  public BUserService doGetUserServices() { return Helper.users(this); }

  /** A point leaves the secured set: its pending remote requests are dropped. */
  public void doUnRegister(BString slotPath) {
    // Nothing is discarded when no service is returned.
    BSecondaryRemoteAuthentication s = BSecondaryRemoteAuthentication.of(this, false);
    if (s != null) s.discard(slotPath.getString());
  }

  public void doUpdateHistory(BSecureCall c) {
    Map<String, String> m = new LinkedHashMap<>();
    // Only BString-valued properties of the call become fields, kept in the order the call holds
    // them.
    for (Property p : c.getPropertiesArray()) if (c.get(p) instanceof BString) m.put(p.getName(), c.get(p).toString());
    audit(getSecuredHistoryName(), m);
  }

  /** {"pointListWithHistory":[{ord, loggedInUserName, operation[, primComments, secComments, managerName]}]} */
  public void doUpdateHistories(BString json) {
    // getJSONArray throws when pointListWithHistory is missing, so nothing is recorded for such a
    // body.
    JSONArray a = new JSONObject(json.getString()).getJSONArray("pointListWithHistory");
    for (int i = 0; i < a.length(); i++) {
      JSONObject o = a.getJSONObject(i);
      Map<String, String> m = new LinkedHashMap<>();
      for (Iterator<String> k = o.keys(); k.hasNext(); ) {
        String key = k.next();
        // Keys are renamed to history field names, and unknown keys are kept as they are. For
        // example, ord and operation become pointOrd and actionName. Each array element becomes
        // its own record.
        m.put(key.equals("ord") ? "pointOrd" : key.equals("loggedInUserName") ? "userName" : key.equals("operation") ? "actionName"
          : key.equals("primComments") ? "primaryComments" : key.equals("secComments") ? "secondaryComments" : key.equals("managerName") ? "manager" : key, o.getString(key));
      }
      audit(getSecuredHistoryName(), m);
    }
  }

  /** primaryUser, secondaryUser, pointList ("slot:/..." comma list): which points each user may not change. */
  public BComponent doCheckPermissions(BComponent p) {
    BComponent r = new BComponent();
    // A missing slot becomes the text null through String.valueOf, and that text is then looked up
    // as a user name.
    String pu = String.valueOf(p.get("primaryUser")), su = String.valueOf(p.get("secondaryUser"));
    BUser a = Helper.user(this, pu), b = Helper.user(this, su);
    // If both users are unknown, only the primary name is reported and no point is checked.
    if (a == null || b == null) {
      r.add("authenticationError", BString.make("Unknown user " + (a == null ? pu : su)));
      return r;
    }
    StringJoiner da = new StringJoiner(","), db = new StringJoiner(",");
    for (String o : String.valueOf(p.get("pointList")).split(",")) {
      BComponent c;
      // Entries are slot paths, prefixed with station:| to form an ord. For example,
      // slot:/Floor1/Temp is resolved as station:|slot:/Floor1/Temp.
      try { c = o.isEmpty() ? null : getPointData("station:|" + o); } catch (Exception e) { c = null; }
      // Empty or unresolvable entries are skipped without being reported as denied.
      if (c == null) continue;
      // Each user is checked separately, so one point can appear in both lists.
      if (!Helper.may(a, c, "")) da.add(o);
      if (!Helper.may(b, c, "")) db.add(o);
    }
    // A StringJoiner's length is zero only when nothing was added, so this is true when either
    // list is nonempty.
    r.add("isAnyPointAccessDenied", BBoolean.make(da.length() + db.length() > 0));
    r.add("primaryAccessDeniedList", BString.make(da.toString()));
    r.add("secondaryAccessDeniedList", BString.make(db.toString()));
    return r;
  }

  // ---- audit

  /** Appends a record (now, fields) to the local history space's history of that name, created when missing. */
  public synchronized BComponent audit(String history, Map<String, String> fields) {
    BHistorySpace space = BHistorySpace.getLocal();
    // The escaped name serves both the lookup and the creation, so the two agree on names
    // containing spaces or symbols.
    String n = SlotPath.escape(history);
    BHistory h = (BHistory) space.getRootComponent().get(n);
    // The lookup and createHistory run under the method's lock, so two concurrent records for a
    // new name on this configuration cannot both create the history.
    if (h == null) h = space.createHistory(n);
    BComponent e = new BComponent();
    // Null field values are stored as empty strings.
    for (Map.Entry<String, String> f : fields.entrySet()) e.add(f.getKey(), BString.make(f.getValue() == null ? "" : f.getValue()));
    h.append(BAbsTime.now(), e);
    log.fine(history + ": " + fields);
    return e;
  }

  public static final Type TYPE = Sys.loadType(BSecuredDashboardConfiguration.class);
  public Type getType() { return TYPE; }
}
