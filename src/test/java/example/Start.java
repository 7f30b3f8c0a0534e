/*
 * Builds an in-process station holding the module's configuration, secured points, request store
 * and plain points. For any component it opens what the registry gives (editor, view, action or
 * property field editor, menu, or browser page) and prints widget trees as indented text. build
 * must run first: it sets the static station that every other method reads, and pendingRequest and
 * remote add to it. Tests call these methods directly; main does the same from the command line,
 * printing each dialog through a player that cancels it.
 */
package example;

import com.norderio.ps.model.*;
import com.quarero.alarm.BProtectedConsoleRecipient;
import com.quarero.model.config.*;
import com.tridium.fox.sys.BFoxSession;
import java.lang.reflect.Method;
import javax.baja.agent.AgentInfo;
import javax.baja.agent.AgentList;
import javax.baja.alarm.BAlarmService;
import javax.baja.naming.BOrd;
import javax.baja.security.BPassword;
import javax.baja.security.BPermissions;
import javax.baja.sys.*;
import javax.baja.ui.BDialog;
import javax.baja.ui.BWidget;
import javax.baja.user.BUser;
import javax.baja.user.BUserService;
import javax.baja.util.BFolder;
import javax.baja.workbench.BWbEditor;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

/**
 * Does Workbench's part and no more: builds a small station with the module's components, then opens what the
 * registry gives for a component (its slot path) or for one of its actions ("path#action"), and prints it.
 */
public class Start {
  /**
   * Set by build and replaced on each call; the other helpers read it.
   */
  public static BStation station;

  /** The station, mounted and started, with a Workbench session for the given user. */
  public static BStation build(String sessionUser) {
    BStation st = new BStation();
    BFolder services = new BFolder();
    st.add("Services", services);
    BUserService users = new BUserService();
    services.add("UserService", users);
    // Three users with all permissions. The mix-in user adds names manager as level 2
    // authenticator, which makes manager the approver.
    user(users, "admin", "admin", "admin", BPermissions.all);
    user(users, "operator", "operator", "operator", BPermissions.all);
    user(users, "manager", "manager", "manager", BPermissions.all);
    services.add("AlarmService", new BAlarmService());

    BSecuredDashboardConfiguration cfg = new BSecuredDashboardConfiguration();
    st.add("SecuredDashboardConfiguration", cfg);
    BCustomer customer = new BCustomer();
    customer.setCustomerName("Acme Pharma");
    cfg.add("Customer", customer);
    BZone zone = new BZone();
    zone.set(BZone.zoneName, BString.make("Cleanroom"));
    zone.set(BZone.zoneLocation, BString.make("Hall 1"));
    customer.add("Cleanroom", zone);
    BReasonSet set = new BReasonSet();
    set.set(BReasonSet.reasonSetID, BString.make("1"));
    set.set(BReasonSet.reasonCollection, BString.make("Maintenance"));
    cfg.add("Maintenance", set);
    BReasons reason = new BReasons();
    reason.set(BReasons.reasonID, BString.make("1"));
    reason.set(BReasons.reasonForChange, BString.make("Calibration"));
    // Ties the reason to its set by the set's name.
    reason.set(BReasons.reasonSetName, BString.make("Maintenance"));
    set.add("Calibration", reason);

    BFolder points = new BFolder();
    st.add("Points", points);
    points.add("BoolWritable", new BSecuredBooleanWritable());
    points.add("NumWritable", new BSecuredNumericWritable());
    points.add("EnumWritable", new BSecuredEnumWritable());
    BEnumRange modes = BEnumRange.make(new String[] {"off", "on", "auto"}); // an enum point's range, on its facets and value
    ((BComponent) points.get("EnumWritable")).set("facets", BFacets.make("range", modes));
    ((BComponent) points.get("EnumWritable")).set("fallback", new javax.baja.status.BStatusEnum(BDynamicEnum.make(0, modes), javax.baja.status.BStatus.ok));
    points.add("StrWritable", new BSecuredStringWritable());
    points.add("BoolPoint", new BSecuredBooleanPoint());
    points.add("NumPoint", new BSecuredNumericPoint());
    points.add("EnumPoint", new BSecuredEnumPoint());
    points.add("StrPoint", new BSecuredStringPoint());
    // Every secured point gets an isSecuredPrimary flag and an es_reasons slot. The reason has no
    // handle before the station starts, so es_reasons may start empty and is filled after start.
    for (BComponent p : points.getChildComponents()) {
      p.add("isSecuredPrimary", BBoolean.TRUE, 257);
      p.add("es_reasons", BString.make(reason.getHandle() == null ? "" : String.valueOf(reason.getHandle())), 257);
    }
    st.add("ProtectedConsoleRecipient", new BProtectedConsoleRecipient());
    st.add("SecondaryRemoteAuthentication", new BSecondaryRemoteAuthentication());
    BFolder plant = new BFolder(); // plain (unsecured) control points, for a zone to secure
    st.add("Plant", plant);
    plant.add("Temp", new javax.baja.control.BNumericWritable());
    plant.add("Pump", new javax.baja.control.BBooleanWritable());
    plant.add("Flow", new javax.baja.control.BNumericPoint());

    // The station is made current before the session is made and the steps below run.
    Sys.setStation(st);
    BFoxSession.make(st, sessionUser);
    // The running station has given the reason a handle, so each point's es_reasons now names it.
    for (BComponent p : points.getChildComponents()) p.set("es_reasons", BString.make(String.valueOf(reason.getHandle())));
    for (String p : new String[] {"NumWritable", "BoolWritable"}) { // open alarms of two secured points, seen by the recipient
      javax.baja.alarm.BAlarmRecord a = new javax.baja.alarm.BAlarmRecord();
      // The alarm's source is the point's ord in the session, which is how the recipient ties it
      // to the point.
      a.setSource(javax.baja.naming.BOrdList.make(new BOrd[] {((BComponent) points.get(p)).getOrdInSession()}));
      a.setAlarmData(BFacets.make("msgText", BString.make(p + " offnormal"), "toState", BString.make("offnormal")));
      ((BAlarmService) services.get("AlarmService")).addAlarm(a);
    }
    BAbsTime now = BAbsTime.now(); // histories (the two audits and a plain one), records 10 and 6 years old and of today
    for (String h : new String[] {"SecuredPointsHistory", "SecuredAlarmHistory", "Plant_Temp"}) {
      com.tridium.history.BHistory x = javax.baja.history.BHistorySpace.getLocal().createHistory(h);
      // One record on the first of the current month for 10 and 6 years back and for this year,
      // each valued with its age: 10.0, 6.0 and 0.0.
      for (int age : new int[] {10, 6, 0}) x.append(BAbsTime.make(now.getYear() - age, now.getMonth(), 1), BDouble.make(age));
    }
    // Also stores the station in the static field.
    return station = st;
  }

  /**
   * What operator's e-signature editor sends with "Remote" on NumWritable (made two-level) setWithAuthentication: a request
   * for 42.5 that approver manager has to sign. The point stores it; returns the stored entry.
   */
  public static BComponent pendingRequest() {
    BComponent p = (BComponent) ((BComponent) station.get("Points")).get("NumWritable");
    // Switches NumWritable from primary to secondary, so the request needs an approver.
    p.remove("isSecuredPrimary");
    p.add("isSecuredSecondary", BBoolean.TRUE, 257);
    return pendingRequest(p);
  }

  /** As pendingRequest(), on the two-level point p of any station of this process. */
  public static BComponent pendingRequest(BComponent p) {
    // The action's default parameter is filled as the editor would send it.
    BComponent v = (BComponent) p.getActionParameterDefault(p.getAction("setWithAuthentication"));
    // Name/value pairs. The primary password is stored Base64-encoded, here the encoding of
    // operator.
    String[] s = {"newValue", "42.5", "userName", "operator", "manager", "manager", "reasonForChange", "Calibration",
      "primaryComments", "please approve", "primaryPassword", java.util.Base64.getEncoder().encodeToString("operator".getBytes())};
    for (int i = 0; i < s.length; i += 2) v.set(s[i], BString.make(s[i + 1]));
    for (String f : new String[] {"isSecondaryApproved", "processSecondary", "isValidUser"}) v.set(f, BBoolean.FALSE);
    v.set("isSecondaryRemote", BBoolean.TRUE);
    v.set("isPending", BBoolean.TRUE);
    v.set("requestTime", BAbsTime.now());
    // Adds the type spec of electronicSignature:SecureDoubeFE as feType.
    v.add("feType", Sys.getType("electronicSignature:SecureDoubeFE").getTypeSpec());
    // Invoking the action is what stores the request.
    p.invoke(p.getAction("setWithAuthentication"), v);
    // The store is looked up under Helper.root(p) instead of station, and its last child is taken
    // as the entry just stored.
    BComponent[] r = ((BComponent) Helper.root(p).get("SecondaryRemoteAuthentication")).getChildComponents();
    return r[r.length - 1];
  }

  /**
   * Makes the station a supervisor. Its NiagaraNetwork holds Jace1, a remote station in this process (foxs port 4912) that
   * runs the module: the three users, one two-level point /Points/Pressure with a request of operator pending for manager
   * and one alarm routed to the supervisor's console; the supervisor's proxy point Pressure stands for that point. Jace2,
   * also in the network, has no station behind it. Returns Jace1.
   */
  public static BStation remote() {
    BStation jace = new BStation();
    jace.setStationName("Jace1");
    BFolder services = new BFolder();
    jace.add("Services", services);
    BUserService users = new BUserService();
    services.add("UserService", users);
    for (String u : new String[] {"admin", "operator", "manager"}) user(users, u, u, u, BPermissions.all);
    jace.add("SecuredDashboardConfiguration", new BSecuredDashboardConfiguration());
    jace.add("SecondaryRemoteAuthentication", new BSecondaryRemoteAuthentication());
    BFolder points = new BFolder();
    jace.add("Points", points);
    BSecuredNumericWritable pressure = new BSecuredNumericWritable();
    pressure.add("isSecuredSecondary", BBoolean.TRUE, 257);
    points.add("Pressure", pressure);
    // Jace1 is registered with the process and given an operator session before its request is
    // stored.
    Sys.addStation(jace);
    BFoxSession.make(jace, "operator", 4912);
    pendingRequest(pressure);

    BFolder drivers = new BFolder();
    // Drivers is added to the supervisor station, so build must have run first.
    station.add("Drivers", drivers);
    com.tridium.nd.BNiagaraNetwork net = new com.tridium.nd.BNiagaraNetwork();
    drivers.add("NiagaraNetwork", net);
    // Jace2 is added like Jace1 but has no station behind it, so it shows as unreachable.
    for (String n : new String[] {"Jace1", "Jace2"}) {
      com.tridium.nd.BNiagaraStation s = new com.tridium.nd.BNiagaraStation();
      s.setStationName(n);
      net.add(n, s);
    }
    BSecuredNumericWritable proxy = new BSecuredNumericWritable();
    proxy.add("isSecuredSecondary", BBoolean.TRUE, 257);
    com.quarero.remote.BRemoteSecureNiagaraProxyExt ext = new com.quarero.remote.BRemoteSecureNiagaraProxyExt();
    // The point id is Pressure's escaped slot path ord, which ties the proxy to the point in
    // Jace1. One test gives Jace2 a copy with the same id.
    ext.setPointId(javax.baja.naming.SlotPath.escape(String.valueOf(pressure.getSlotPathOrd())));
    proxy.set(javax.baja.control.BControlPoint.proxyExt, ext);
    ((com.tridium.nd.BNiagaraStation) net.get("Jace1")).getPoints().add("Pressure", proxy);
    javax.baja.alarm.BAlarmRecord a = new javax.baja.alarm.BAlarmRecord(); // source: the point in Jace1, then where it came in
    a.setSource(javax.baja.naming.BOrdList.make(new BOrd[] {pressure.getOrdInSession(), BOrd.make(((BComponent) net.get("Jace1")).getOrdInSession() + "/alarm")}));
    a.setAlarmData(BFacets.make("msgText", BString.make("Pressure offnormal"), "toState", BString.make("offnormal")));
    ((BAlarmService) Sys.getService(BAlarmService.TYPE)).addAlarm(a);
    return jace;
  }

  /**
   * Every caller passes the name as the roles too.
   */
  static BUser user(BUserService users, String name, String password, String roles, BPermissions perms) {
    BUser u = new BUser();
    u.setPassword(BPassword.make(password));
    u.setRoles(roles);
    u.setPermissions(perms);
    BSecureUserMixIn mixIn = new BSecureUserMixIn();
    mixIn.set(BSecureUserMixIn.level2AuthenticatorRole, BString.make("manager"));
    u.add("SecureUserMixIn", mixIn);
    users.add(name, u);
    return u;
  }

  /** The first agent of the target that is a view or editor, loaded with the target. */
  public static BWbEditor open(BObject target, Context cx) throws Exception {
    AgentList agents = target.getAgents(cx);
    for (int i = 0; i < agents.size(); i++) {
      AgentInfo a = agents.get(i);
      // Agents that are not views or editors are skipped; the first editor in the registry's order
      // wins.
      if (!BWbEditor.class.isAssignableFrom(a.getAgentType().getTypeClass())) continue;
      BWbEditor e = (BWbEditor) a.getInstance();
      e.loadValue(target, cx);
      return e;
    }
    throw new IllegalArgumentException("No view or editor for " + target.getType());
  }

  /** The view of that type ("<slot path>|view:<type>"), picked by the user from the target's views; null: as open(). */
  public static BWbEditor open(BObject target, String view, Context cx) throws Exception {
    if (view == null) return open(target, cx);
    // The view is made straight from its type spec, without checking that it is among the target's
    // agents.
    BWbEditor e = (BWbEditor) Sys.getType(view).getInstance();
    e.loadValue(target, cx);
    return e;
  }

  /** The field editor Workbench shows for an action's argument, loaded with the parameter default. */
  public static BWbFieldEditor openAction(BComponent target, String action) {
    return BWbFieldEditor.makeFor(target.getActionParameterDefault(target.getAction(action)), BFacets.make("username", BString.make("admin")));
  }

  /** The field editor a property sheet of owner shows for its property (its slot facets), the shell showing owner. */
  public static BWbFieldEditor openProperty(BComponent owner, String name) {
    javax.baja.workbench.BWbShell.getWbShell(null).hyperlink(owner.getNavOrd());
    // The editor gets the property's slot facets as its context, as a property sheet does.
    return BWbFieldEditor.makeFor(owner.get(name), owner.getSlotFacets(owner.getProperty(name)));
  }

  /** The browser view of c: the hx agent the registry gives for c's first Workbench view that has one. */
  public static javax.baja.hx.BHxView hxView(BComponent c) {
    AgentList views = c.getAgents(null);
    for (int i = 0; i < views.size(); i++) {
      // Looks up the agents registered on the view's type, where the hx agent is found.
      AgentList hx = Sys.getRegistry().getAgents(views.get(i).getAgentType());
      for (int j = 0; j < hx.size(); j++)
        if (javax.baja.hx.BHxView.class.isAssignableFrom(hx.get(j).getAgentType().getTypeClass())) return (javax.baja.hx.BHxView) hx.get(j).getInstance();
    }
    throw new IllegalArgumentException("No browser view for " + c.getType());
  }

  /** The page a browser of user admin gets for c ("path#hx"), then the replies to its onload events. */
  public static String hx(BComponent c) throws Exception {
    javax.baja.hx.BHxView v = hxView(c);
    BUser admin = ((BUserService) Sys.getService(BUserService.TYPE)).getUser("admin");
    // page receives the written view; load, given a parameter map, collects the replies to the
    // onload events.
    javax.baja.hx.HxOp page = new javax.baja.hx.HxOp(c, admin, null), load = new javax.baja.hx.HxOp(c, admin, new java.util.HashMap<>());
    v.write(page);
    StringBuilder b = new StringBuilder();
    for (String js : page.getJavaScripts()) b.append("<script src=\"/ord?").append(js).append("\"></script>\n");
    b.append(page.getContent()).append("\n<script>");
    // The pattern keeps the last single-quoted argument of each onload call, which is fired
    // against load.
    for (String js : page.getOnload()) v.fire(js.replaceAll(".*'([^']+)'\\);$", "$1"), load); // hx.fireEvent(path, id);
    return b.append(load.getContent()).append("</script>").toString();
  }

  /** The menu of the registry's preferred menu agent for c, owned by a transfer widget whose selection is c. */
  public static javax.baja.ui.BMenu menu(BComponent c, javax.baja.ui.transfer.BTransferWidget owner) {
    owner.setSelection(new BComponent[] {c});
    // Keeps only nav menu agents and uses the first one.
    javax.baja.agent.AgentList l = c.getAgents(null).filter(javax.baja.agent.AgentFilter.is(Sys.loadType(javax.baja.workbench.nav.menu.BNavMenuAgent.class)));
    return ((javax.baja.workbench.nav.menu.BNavMenuAgent) l.get(0).getInstance()).makeMenu(owner, c, null);
  }

  /**
   * Prints the type name, the widget name and any non-empty getText, getLabel or getTitle, then a
   * disabled mark, table rows, list items, a submenu and the children, each level indented two
   * more spaces.
   */
  public static void print(BWidget w, String indent, StringBuilder out) {
    out.append(indent).append(w.getType().getTypeName());
    if (w.getName() != null) out.append(" ").append(w.getName());
    // Texts are read by reflection because the widget classes share no common text getter; a class
    // lacking one is skipped.
    for (String getter : new String[] {"getText", "getLabel", "getTitle"}) {
      try {
        Method m = w.getClass().getMethod(getter);
        Object v = m.invoke(w);
        // Newlines are escaped to keep one line per widget.
        if (v != null && !v.toString().isEmpty()) out.append(" \"").append(v.toString().replace("\n", "\\n")).append('"');
      } catch (ReflectiveOperationException ignore) {
        // widget without that kind of text
      }
    }
    if (!w.getEnabled()) out.append(" [disabled]");
    out.append('\n');
    if (w instanceof javax.baja.ui.table.BTable) { // a table's rows, as the user reads them
      javax.baja.ui.table.TableModel m = ((javax.baja.ui.table.BTable) w).getModel();
      // r = -1 prints the column names, then one line per row.
      for (int r = -1; r < m.getRowCount(); r++) out.append(indent).append("  | ").append(java.util.Arrays.toString(r < 0 ? m.getColumnNames() : m.getRowValues(r))).append('\n');
    }
    if (w instanceof javax.baja.ui.list.BList) { // a list's items, "x" before a selected one
      javax.baja.ui.list.BList l = (javax.baja.ui.list.BList) w;
      for (int r = 0; r < l.getItemCount(); r++) out.append(indent).append(l.isSelected(r) ? "  |x " : "  |  ").append(l.getItem(r)).append('\n');
    }
    // A submenu is printed like a child of its item.
    if (w instanceof javax.baja.ui.BSubMenuItem) print(((javax.baja.ui.BSubMenuItem) w).getSubMenu(), indent + "  ", out);
    for (BWidget k : w.getChildWidgets()) print(k, indent + "  ", out);
  }

  public static void main(String[] args) throws Exception {
    String user = System.getProperty("user", "admin"); // -Duser=manager: the approver of pendingRequest()
    build(user);
    // remote() always runs, so the supervisor has Jace1 and Jace2 whatever is opened.
    remote();
    // The local request is stored only when the request store is asked for.
    if (String.join(" ", args).contains("SecondaryRemoteAuthentication")) pendingRequest();
    BDialog.setPlayer(d -> {
      StringBuilder b = new StringBuilder("dialog \"" + d.getTitle() + "\"\n");
      print(d, "  ", b);
      System.out.print(b);
      return BDialog.CANCEL;
    });
    if (args.length == 0) {
      System.out.println("Name a component by slot path, or one of its actions as path#action, e.g.:");
      System.out.println("  /SecuredDashboardConfiguration  /SecuredDashboardConfiguration/Customer  /Points/NumWritable#setWithAuthentication  /Points/NumWritable#menu");
      System.out.println("  \"/SecuredDashboardConfiguration|view:electronicSignature:ProtectedDatabaseMaintenanceView\" (a view by type)");
      return;
    }
    for (String a : args) {
      String[] parts = a.split("#");
      // k is the last slash. If the path does not resolve to a component, the part before k is the
      // owner and the part after it the property name.
      int k = parts[0].lastIndexOf('/'); // a property path opens the property's field editor
      BObject o = BOrd.make("station:|slot:" + parts[0]).get(station);
      BComponent c = o instanceof BComponent ? (BComponent) o : (BComponent) BOrd.make("station:|slot:" + parts[0].substring(0, k)).get(station);
      if (parts.length > 1 && parts[1].equals("hx")) { System.out.println(hx(c)); continue; }
      // Tried in order: #menu, any other action after #, a property path, then a view named after
      // |view: or the default editor.
      BWidget w = a.endsWith("#menu") ? menu(c, new javax.baja.ui.transfer.BTransferWidget()) : parts.length > 1 ? openAction(c, parts[1]) : c != o ? openProperty(c, parts[0].substring(k + 1)) : open(c, a.contains("|view:") ? a.substring(a.indexOf("|view:") + 6) : null, BFacets.make("username", BString.make(user)));
      StringBuilder b = new StringBuilder(a + " -> " + w.getType() + "\n");
      print(w, "  ", b);
      System.out.print(b);
    }
    System.exit(0); // editors' timers would keep the JVM alive
  }
}
