/*
 * Holds the station-side logic shared by every secured component, as static methods over the
 * component tree. Lookups walk from any component to the station root and find the signing
 * configuration, the user service and the session's user, and the role and permission checks build
 * on them. answer serves the Workbench's call requests, while facets and fillParameter prepare
 * what the signing dialogs show. run applies a signed change, branching on the parameter's
 * remote-approval flags, and audit then writes the history entry through the configuration.
 */
package com.norderio.ps.model;

import com.norderio.ps.model.parameters.BSecureCall;
import com.norderio.ps.model.parameters.BSecureFacet;
import com.norderio.ps.model.parameters.BSecureValue;
import com.quarero.model.config.BReasonSet;
import com.quarero.model.config.BReasons;
import com.quarero.model.config.BSecondaryRemoteAuthentication;
import com.quarero.model.config.BSecureUserMixIn;
import com.tridium.fox.sys.BFoxSession;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringJoiner;
import java.util.logging.Logger;
import javax.baja.control.BControlPoint;
import javax.baja.naming.BISession;
import javax.baja.naming.SlotPath;
import javax.baja.security.BPermissions;
import javax.baja.status.BStatusValue;
import javax.baja.sys.Action;
import javax.baja.sys.ActionInvokeException;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDouble;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnum;
import javax.baja.sys.BFacets;
import javax.baja.data.BIDataValue;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Slot;
import javax.baja.user.BUser;
import javax.baja.user.BUserService;
import javax.baja.util.Lexicon;

/**
 * Station-side rules of electronic signatures: users, roles and permissions, the "call" protocol,
 * the parameters of secured actions and how a signed action is carried out and audited.
 */
public final class Helper {
  private Helper() {}
  static final Logger log = Logger.getLogger("electronicSignature:Helper");
  private static final Lexicon LEX = Lexicon.make(Helper.class);

  /** Refuses (ActionInvokeException) an operation on a dual-signature component nobody may second-sign. */
  public static void checkSecondaryAuthenticatorRole(BBoolean isSecuredSecondary, String secondaryManagerRoles, BComponent point, String loginUserName, String operation) {
    // Only components whose isSecuredSecondary is TRUE are checked; null or false returns at once.
    if (isSecuredSecondary == null || !isSecuredSecondary.getBoolean()) return;
    // An empty or null login name falls back to the session user's name.
    String user = loginUserName == null || loginUserName.isEmpty() ? login(point) : loginUserName;
    BUser u = user(point, user);
    // Roles come from that user's signing mix-in when the user exists, otherwise from the
    // secondaryManagerRoles argument.
    String roles = u != null ? level2(u) : secondaryManagerRoles;
    // Refuses when no other user holds one of those roles with permission for operation. For
    // example, roles qa with only the primary user in qa gives an empty list and a refusal.
    if (secondaryUsers(point, user, roles, operation).isEmpty())
      throw new ActionInvokeException("No second signer holding [" + roles + "] may " + operation + " " + point.getName());
  }

  public static String getNextReasonID(BReasonSet set) { return next(set.getChildren(BReasons.class), BReasons.reasonID); }
  public static String getNextReasonSetID(BSecuredDashboardConfiguration cfg) { return next(cfg.getChildren(BReasonSet.class), BReasonSet.reasonSetID); }

  /**
   * The digits of each ID are read as one number, so R3, R12 and x give 3, 12 and nothing (x is
   * skipped), and the result is 13. With no children, or no digits anywhere, the result is 1.
   */
  private static String next(BComponent[] cs, Property p) {
    int max = 0;
    for (BComponent c : cs) try { max = Math.max(max, Integer.parseInt(c.getString(p).replaceAll("\\D", ""))); } catch (NumberFormatException e) { }
    return String.valueOf(max + 1);
  }

  // ---- station tree, users, permissions

  public static BComponent root(BComponent c) {
    // Climbs parents until none is left; for a component with no parent that is the component
    // itself.
    BComplex r = c;
    while (r.getParent() != null) r = r.getParent();
    return (BComponent) r;
  }

  public static BSecuredDashboardConfiguration config(BComponent c) {
    // Only direct children of the root are searched and the first match wins; null when the root
    // has none.
    BSecuredDashboardConfiguration[] a = root(c).getChildren(BSecuredDashboardConfiguration.class);
    return a.length == 0 ? null : a[0];
  }

  /** The NiagaraNetwork of c's station, or null without one. */
  public static BComponent network(BComponent c) {
    // Follows only root/Drivers/NiagaraNetwork by those slot names; any link of the chain that is
    // missing or not a component gives null.
    BValue d = root(c).get("Drivers");
    BValue n = d instanceof BComponent ? ((BComponent) d).get("NiagaraNetwork") : null;
    return n instanceof BComponent ? (BComponent) n : null;
  }

  public static BUserService users(BComponent c) {
    // Uses the same kind of fixed path, root/Services/UserService, and gives null unless the value
    // found is a BUserService.
    BValue s = root(c).get("Services");
    s = s instanceof BComponent ? ((BComponent) s).get("UserService") : null;
    return s instanceof BUserService ? (BUserService) s : null;
  }

  public static BUser user(BComponent c, String name) {
    BUserService s = users(c);
    // Gives null for a missing service or an empty or null name, so callers can pass a login name
    // unchecked.
    return s == null || name == null || name.isEmpty() ? null : s.getUser(name);
  }

  /** Name of the user whose session shows c ("" in the station itself). */
  public static String login(BComponent c) {
    BISession s = c.getSession();
    // Only a Fox session carries a user name. Any other session, or none, gives the empty string,
    // which user() turns into null.
    return s instanceof BFoxSession ? ((BFoxSession) s).getUsername() : "";
  }

  public static String level2(BUser u) {
    // A null user, or a user without the signing mix-in, gives the empty string, which callers
    // treat as no roles.
    BComplex m = u == null ? null : u.getMixIn(BSecureUserMixIn.TYPE);
    return m == null ? "" : ((BSecureUserMixIn) m).getLevel2AuthenticatorRole();
  }

  /** Exact, case-sensitive match of one of the user's roles with one of roles (comma lists). */
  public static boolean hasRole(BUser u, String roles) {
    // Both lists are split on commas without trimming. User roles "a, qa" match "a" but not "qa",
    // because of the space, and empty entries in roles never match.
    for (String r : u.getRoles().split(","))
      for (String m : roles.split(",")) if (!m.isEmpty() && r.equals(m)) return true;
    return false;
  }

  /** Operator or admin invoke (actions) / write (properties) by the slot's operator flag; other operations need admin write. */
  public static boolean may(BUser u, BComponent t, String action) {
    // No user, or no permissions for t, means no permission.
    BPermissions p = u == null ? null : u.getPermissionsFor(t);
    if (p == null) return false;
    Slot s = t.getSlot(action);
    // A name that is not a slot of t needs admin write. This includes the empty name answer passes
    // when no action is given.
    if (s == null) return p.hasAdminWrite();
    boolean op = Flags.isOperator(t, s);
    // For example, an operator-flagged action needs operator invoke and an unflagged property
    // needs admin write.
    return s.isAction() ? (op ? p.hasOperatorInvoke() : p.hasAdminInvoke()) : (op ? p.hasOperatorWrite() : p.hasAdminWrite());
  }

  /** Users other than primary holding one of roles who may perform action on t. */
  static String secondaryUsers(BComponent t, String primary, String roles, String action) {
    // The primary user is skipped by a case-insensitive name compare. The result is a comma list,
    // empty without a user service or roles.
    StringJoiner j = new StringJoiner(",");
    BUserService us = users(t);
    if (us != null && roles != null && !roles.isEmpty())
      for (BUser u : us.getChildren(BUser.class))
        if (!u.getName().equalsIgnoreCase(primary) && hasRole(u, roles) && may(u, t, action)) j.add(u.getName());
    return j.toString();
  }

  static boolean password(BUser u, String base64) {
    // The password arrives base64-encoded and is decoded with the platform charset. Text that is
    // not valid base64 gives false instead of throwing.
    try { return u != null && u.checkPassword(new String(Base64.getDecoder().decode(base64))); }
    catch (IllegalArgumentException e) { return false; }
  }

  // ---- the call protocol

  /** Answers "command,args" from the Workbench; the reply's slots are read by name. */
  public static BComponent answer(BComponent t, BValue arg) {
    // A fresh component is returned on every call, left empty for unknown commands and for cases
    // that find no user.
    BComponent r = new BComponent();
    String s = arg instanceof BString ? ((BString) arg).getString() : "";
    int i = s.indexOf(',');
    // For example, getSecondaryUsers,alice,set gives command getSecondaryUsers with arguments
    // alice and set. Text without a comma is all command and leaves one empty argument, so a[0]
    // always exists.
    String cmd = i < 0 ? s : s.substring(0, i), rest = i < 0 ? "" : s.substring(i + 1);
    String[] a = rest.split(",", -1);
    // The first argument is read as a user name for every command, even by those that ignore it.
    BUser u = user(t, a[0]);
    switch (cmd) {
      case "getSecondaryUsers":
        String roles = level2(u);
        r.add("secUser", BString.make(secondaryUsers(t, a[0], roles, a.length > 1 ? a[1] : "")));
        r.add("secAuthRole", BString.make(roles));
        // When the target has these properties and the user exists, the user and their roles are
        // also stored on it. facets later reads secondaryManagerRoles from there.
        if (t.getProperty("secondaryManagerRoles") != null && u != null) {
          t.set("loginUserName", BString.make(a[0]));
          t.set("secondaryManagerRoles", BString.make(roles));
        }
        break;
      case "getSecondaryUserDetails":
        if (u == null) break;
        r.add("roles", BString.make(u.getRoles()));
        BPermissions p = u.getPermissionsFor(t);
        if (p != null) r.add("permission", p);
        r.add("authRoles", BString.make(level2(u)));
        break;
      case "authenticateUser":
        // Here the rest is name;password, split at the first semicolon. A missing semicolon, or
        // one at the start, gives false.
        int k = rest.indexOf(';');
        r.add("isValidUser", BBoolean.make(k > 0 && password(user(t, rest.substring(0, k)), rest.substring(k + 1))));
        break;
      case "authorization":
        r.add("isAuthenticatedUser", BBoolean.make(may(u, t, a.length > 1 ? a[1] : "")));
        break;
      case "getLegalText":
        r.add("legalText", BString.make(legalText(t, a[0], a.length > 1 ? a[1] : "")));
        break;
      case "getreasons":
        r.add("reasons", BString.make(reasons(t)));
        break;
      default:
        log.fine("Unknown call " + s);
    }
    return r;
  }

  static String legalText(BComponent t, String customer, String user) {
    BSecuredDashboardConfiguration cfg = config(t);
    // The customer argument may arrive as the text null. That, or an empty one, is replaced by the
    // configured customer's name when a configuration with a customer exists.
    if ((customer.isEmpty() || customer.equals("null")) && cfg != null && cfg.getCustomer() != null) customer = cfg.getCustomer().getCustomerName();
    // In the lexicon text legal.text, {0} is replaced by the user and {1} by the customer, and a
    // remaining text null shows as empty.
    return LEX.get("legal.text").replace("{0}", user).replace("{1}", customer.equals("null") ? "" : customer);
  }

  /** Texts of the reasons whose handles are in t's es_reasons, ";;;" separated. */
  static String reasons(BComponent t) {
    StringJoiner j = new StringJoiner(";;;");
    BValue h = t.get("es_reasons");
    // es_reasons holds a comma list of component handles. Empty entries, unresolved handles and
    // components that are not BReasons are skipped, so h1,,h9 with only h1 a reason gives one
    // text.
    if (h != null && t.getComponentSpace() != null)
      for (String s : h.toString().split(",")) {
        BComponent c = s.isEmpty() ? null : t.getComponentSpace().findByHandle(s);
        // Each reason text passes through SlotPath.unescape before it is joined.
        if (c instanceof BReasons) j.add(SlotPath.unescape(((BReasons) c).getReasonForChange()));
      }
    return j.toString();
  }

  // ---- parameters of secured actions

  /** Hides a secured component's unsigned actions, so that menus offer only the signed ones. */
  public static void hidePlainActions(BComponent c) {
    // Matches by name only: call and any action ending in WithAuthentication stay visible, and
    // every other action gets HIDDEN added to its existing flags.
    for (Action a : c.getActionsArray())
      if (!a.getName().equals("call") && !a.getName().endsWith("WithAuthentication")) c.setFlags(a, c.getFlags(a) | Flags.HIDDEN);
  }

  /** secureSlotFacets for action a of t: the point's facets plus what the signing editors read. */
  public static BFacets facets(BComponent t, Slot a) {
    // Every entry is rebuilt on each request, so the facets follow the current login,
    // configuration and session.
    BSecuredDashboardConfiguration cfg = config(t);
    String login = login(t);
    BUser u = user(t, login);
    BISession s = t.getSession();
    BValue pf = t.get("facets");
    Map<String, BIDataValue> m = new LinkedHashMap<>();
    m.put("isMultiline", BBoolean.FALSE);
    m.put("handle", BString.make(String.valueOf(t.getHandle())));
    m.put("SlotName", BString.make(a == null ? "" : a.getName()));
    m.put("Name", BString.make(t.getName()));
    m.put("componentDisplayName", BString.make(t.getDisplayName(null)));
    m.put("loginUserName", BString.make(login));
    // Roles come from the logged-in user's mix-in, else from the secondaryManagerRoles slot that
    // answer stores, else empty.
    m.put("secondaryAuthenticatorRoles", BString.make(u != null ? level2(u) : t.get("secondaryManagerRoles") != null ? t.get("secondaryManagerRoles").toString() : ""));
    m.put("isLicensed", BBoolean.make(cfg != null && cfg.getIsLicensed()));
    // For example, 10 used of 10 allowed is in range and 11 is not. Without a configuration, both
    // licence entries are false.
    m.put("withinCountRange", BBoolean.make(cfg != null && cfg.getUsedPointCount() <= cfg.getMaxPointCount()));
    if (s instanceof BFoxSession) m.put("sessionDetails", BString.make(((BFoxSession) s).getHost() + ":" + ((BFoxSession) s).getPort()));
    // usesFoxs is always TRUE, and port is the session's port, or a fixed 4911 without a Fox
    // session.
    m.put("usesFoxs", BBoolean.TRUE);
    m.put("port", BString.make(String.valueOf(s instanceof BFoxSession ? ((BFoxSession) s).getPort() : 4911)));
    // Without a session the ord text is local:.
    m.put("SessionNavOrd", BString.make(s == null ? "local:" : s.getNavOrd().toString()));
    m.put("customerName", BString.make(cfg == null || cfg.getCustomer() == null ? "" : cfg.getCustomer().getCustomerName()));
    m.put("reasons", BString.make(reasons(t)));
    if (cfg != null) m.put("dashboardHandle", BString.make(String.valueOf(cfg.getHandle())));
    if (t.get("isSecuredSecondary") != null) m.put("isSecuredSecondary", BBoolean.TRUE);
    // When the point has BFacets in its facets slot, they are combined with the signing entries;
    // otherwise the signing entries alone are returned.
    return pf instanceof BFacets ? BFacets.make((BFacets) pf, BFacets.make(m)) : BFacets.make(m);
  }

  /** Completes the default argument of a secured action with its facets, the point and its current value. */
  public static BValue fillParameter(BComponent t, Action a, BValue def) {
    // Non-component defaults are passed through untouched.
    if (!(def instanceof BComponent)) return def;
    BComponent v = (BComponent) def;
    // put writes only slots that the parameter type declares, so each parameter class gets just
    // the fields it has.
    put(v, "secureSlotFacets", facets(t, a));
    put(v, "actionName", BString.make(a.getName()));
    put(v, "componentHandle", BString.make(String.valueOf(t.getHandle())));
    put(v, "pointOrd", BString.make(String.valueOf(t.getSlotPathOrd())));
    put(v, "pointName", BString.make(t.getName()));
    put(v, "userName", BString.make(login(t)));
    // Counts as connected when there is no Fox session at all.
    put(v, "connected", BBoolean.make(!(t.getSession() instanceof BFoxSession) || ((BFoxSession) t.getSession()).isConnected()));
    if (v instanceof BSecureFacet && t.get("facets") instanceof BFacets) ((BSecureFacet) v).setOldFacets((BFacets) t.get("facets"));
    // For a call, oldValue carries the point's name, not a value.
    if (v instanceof BSecureCall) put(v, "oldValue", BString.make(t.getName()));
    // Call parameters and components that are not control points stop here; the rest take the
    // current output below.
    if (!(t instanceof BControlPoint) || v instanceof BSecureCall) return v;
    BStatusValue out = ((BControlPoint) t).getOutStatusValue();
    // Each named slot is filled according to the type of its default value. For an output of 21.5,
    // a String slot gets 21.5, a double slot 21.5, and a boolean slot false, because only the text
    // true counts. Missing slots, and enum slots when the output is not an enum, are left alone.
    for (String n : new String[] {"newValue", "value", "oldValue", "oldValueString", "statusValue", "controlChoice"}) {
      Property p = v.getProperty(n);
      BValue d = p == null ? null : p.getDefaultValue(), cur = out.getValueValue();
      // A status-value slot gets a copy of the whole output, value and status together.
      if (d instanceof BStatusValue) v.set(p, out.newCopy());
      else if (d instanceof BBoolean) v.set(p, BBoolean.make("true".equals(cur.toString())));
      else if (d instanceof BDouble) v.set(p, BDouble.make(number(text(cur))));
      else if (d instanceof BDynamicEnum && cur instanceof BEnum) v.set(p, dyn((BEnum) cur));
      else if (d instanceof BString) v.set(p, BString.make(text(cur)));
    }
    return v;
  }

  /**
   * Keeps both the ordinal and the range, so the tag shown stays the same.
   */
  public static BDynamicEnum dyn(BEnum e) { return BDynamicEnum.make(e.getOrdinal(), e.getRange()); }

  private static void put(BComponent v, String n, BValue x) { if (v.getProperty(n) != null) v.set(n, x); }

  static String text(BValue v) {
    // A complex with a value slot is read through that slot. An enum gives its tag, and null gives
    // the empty string.
    if (v instanceof BComplex && ((BComplex) v).get("value") != null) v = ((BComplex) v).get("value");
    return v == null ? "" : v instanceof BEnum ? ((BEnum) v).getTag() : v.toString();
  }

  /**
   * Plain decimal text is tried first, then the default locale's number format. That format reads
   * 1,234.5 as 1234.5 in an English locale and accepts a number followed by other text. Text with
   * no leading number throws ActionInvokeException, which fails the caller.
   */
  static double number(String s) {
    try { return Double.parseDouble(s.trim()); }
    catch (NumberFormatException e) {
      try { return java.text.NumberFormat.getNumberInstance().parse(s.trim()).doubleValue(); }
      catch (java.text.ParseException x) { throw new ActionInvokeException("Not a number: " + s); }
    }
  }

  // ---- carrying out signed actions

  /**
   * Carries out plain(arg) on t for a signed parameter p: a pending remote request is stored for its
   * approver, an approved or rejected one is executed or discarded, any other needs a valid signature.
   * Each outcome is audited through the configuration.
   */
  static void run(BComponent t, BComponent p, Action plain, BValue arg) {
    // outcome prefixes the audited action name: Approved:, Rejected:, Requested:, or nothing for a
    // direct signed change.
    String outcome = "";
    // First branch: an approver answers a stored request, which must exist and still be pending.
    if (p instanceof BSecureValue && is(p, "processSecondary")) {
      BSecondaryRemoteAuthentication store = BSecondaryRemoteAuthentication.of(t, true);
      BComponent req = store.find(p);
      if (req == null || !is(req, "isPending")) throw new ActionInvokeException("No pending request to process");
      // The change runs only if the approver both approved and passed the password check.
      // Otherwise the request is closed as rejected and nothing is applied.
      boolean ok = is(p, "isSecondaryApproved") && is(p, "isValidUser");
      if (ok) apply(t, plain, arg);
      // The approver's comments and verdict are copied onto the stored request, added as new slots
      // where the request lacks them.
      for (String n : new String[] {"manager", "secondaryComments", "rejectedComments", "isRejected"})
        if (p.get(n) != null) { if (req.getProperty(n) == null) req.add(n, p.get(n).newCopy()); else req.set(n, p.get(n).newCopy()); }
      req.set("isSecondaryApproved", BBoolean.make(ok));
      req.set("processSecondary", BBoolean.TRUE);
      // Once a request is marked processed and not pending, a second processing attempt fails the
      // pending check above.
      req.set("isPending", BBoolean.FALSE);
      outcome = ok ? "Approved: " : "Rejected: ";
    } else if (p instanceof BSecureValue && is(p, "isSecondaryRemote") && is(p, "isPending")) {
      BSecondaryRemoteAuthentication.of(t, true).store(t, (BSecureValue) p);
      outcome = "Requested: ";
    } else {
      // Third branch: facets parameters must be flagged isAuthenticated and all others
      // isValidUser, or nothing is applied or audited.
      if (!is(p, p instanceof BSecureFacet ? "isAuthenticated" : "isValidUser")) throw new ActionInvokeException("Not signed by a valid user");
      apply(t, plain, arg);
    }
    // Reached only when nothing threw, so refused attempts leave no audit entry. A null plain
    // action is audited as changeFacets.
    audit(t, p, outcome + (plain == null ? "changeFacets" : plain.getName()), arg);
  }

  /** plain null: the signed change is a new facets value. */
  private static void apply(BComponent t, Action plain, BValue arg) {
    // Otherwise the plain action is invoked with a null context.
    if (plain == null) t.set("facets", arg); else t.invoke(plain, arg, null);
  }

  /**
   * Only BBoolean.TRUE counts; a missing slot or any other value is false.
   */
  static boolean is(BComponent c, String n) { return BBoolean.TRUE.equals(c.get(n)); }

  /** Writes one entry into the configuration's audit history (none without a configuration). */
  static void audit(BComponent t, BComponent p, String action, BValue arg) {
    BSecuredDashboardConfiguration cfg = config(t);
    if (cfg == null) return;
    BSecureCall c = new BSecureCall();
    // Every String slot of p whose name matches a BSecureCall property is copied, such as
    // reasonForChange or the comments.
    for (Property q : c.getPropertiesArray()) if (p.get(q.getName()) instanceof BString) c.set(q, p.get(q.getName()));
    if (p instanceof BSecureFacet) {
      // For a facets change, the old facets and arg are recorded as text, and the two signers come
      // from primaryUser and secondaryUser.
      c.set(BSecureCall.oldValue, BString.make(p.get("oldFacets").toString()));
      c.set(BSecureCall.userName, p.get("primaryUser"));
      c.set(BSecureCall.manager, p.get("secondaryUser"));
      c.setNewValue(arg.toString());
    } else c.setNewValue(text(arg != null ? arg : p.get("newValue"))); // emergency active/inactive: the value the parameter names
    // A parameter's oldValueString fills the old value only when nothing has set it yet.
    if (p.get("oldValueString") != null && c.get(BSecureCall.oldValue).toString().isEmpty()) c.set(BSecureCall.oldValue, p.get("oldValueString"));
    c.set(BSecureCall.pointOrd, BString.make(String.valueOf(t.getSlotPathOrd())));
    c.set(BSecureCall.pointName, BString.make(t.getName()));
    // action already carries the outcome prefix, for example Approved: set.
    c.setActionName(action);
    cfg.updateHistory(c);
  }
}
