// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.naming;

import com.tridium.bql.Bql;
import com.tridium.fox.sys.BFoxSession;
import com.tridium.nd.BNiagaraStation;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import javax.baja.alarm.BAlarmService;
import javax.baja.history.BHistorySpace;
import javax.baja.space.BComponentSpace;
import javax.baja.sys.*;

/** An ord: queries "scheme:body" joined by "|", resolved left to right against the in-process station. */
public final class BOrd extends BSimple {
  public static final BOrd NULL = new BOrd("null");
  public static final BOrd DEFAULT = NULL;

  private final String s;

  private BOrd(String s) { this.s = s; }

  public static BOrd make(String s) {
    if (s == null) return NULL;
    s = s.trim();
    return s.isEmpty() || s.equals("null") ? NULL : new BOrd(s);
  }
  public static BOrd make(BOrd a, BOrd b) {
    if (a == null || a.isNull()) return b == null ? NULL : b;
    return b == null || b.isNull() ? a : new BOrd(a.s + "|" + b.s);
  }
  public static BOrd make(BOrd a, String b) { return make(a, make(b)); }
  public static BOrd make(OrdQuery q) { return make(q.toString()); }

  public boolean isNull() { return s.equals("null"); }
  public boolean hasVariables() { return s.contains("$("); }

  public OrdQuery[] parse() {
    if (isNull()) return new OrdQuery[0];
    List<OrdQuery> r = new ArrayList<>();
    int start = 0;
    boolean quoted = false;
    for (int i = 0; i <= s.length(); i++) {
      if (i < s.length() && s.charAt(i) == '\'') quoted = !quoted;
      if (i == s.length() || (s.charAt(i) == '|' && !quoted)) { r.add(query(s.substring(start, i).trim())); start = i + 1; }
    }
    return r.toArray(new OrdQuery[0]);
  }

  private static OrdQuery query(String q) {
    int c = q.indexOf(':');
    if (c <= 0 || !q.substring(0, c).matches("[A-Za-z0-9_.\\-]+")) throw new SyntaxException("Invalid ord query: \"" + q + "\"");
    String scheme = q.substring(0, c), body = q.substring(c + 1);
    return scheme.equals("slot") ? new SlotPath(body) : new Query(scheme, body);
  }

  static final class Query implements OrdQuery {
    final String scheme, body;
    Query(String scheme, String body) { this.scheme = scheme; this.body = body; }
    public String getScheme() { return scheme; }
    public String getBody() { return body; }
    public String toString() { return scheme + ":" + body; }
  }

  /** 1 host, 2 session, 3 space, 4 absolute path in a space, 5 anything else. */
  private static int level(OrdQuery q) {
    switch (q.getScheme()) {
      case "local": case "ip": case "module": case "file": return 1;
      case "fox": case "foxs": return 2;
      case "station": case "history": case "alarm": case "bog": return 3;
      case "h": return 4;
      case "slot": return ((SlotPath) q).isAbsolute() ? 4 : 6;
      default: return 5;
    }
  }

  private static BOrd join(List<OrdQuery> qs) {
    StringBuilder b = new StringBuilder();
    for (OrdQuery q : qs) b.append(b.length() == 0 ? "" : "|").append(q);
    return make(b.toString());
  }

  /** Drops what a later host/session/space/absolute query replaces and merges relative slot paths. */
  public BOrd normalize() {
    List<OrdQuery> out = new ArrayList<>();
    for (OrdQuery q : parse()) {
      int lv = level(q);
      if (lv == 6 && !out.isEmpty() && out.get(out.size() - 1) instanceof SlotPath) {
        out.set(out.size() - 1, ((SlotPath) out.get(out.size() - 1)).merge((SlotPath) q));
        continue;
      }
      if (lv < 5) while (!out.isEmpty() && level(out.get(out.size() - 1)) >= lv) out.remove(out.size() - 1);
      out.add(q);
    }
    return join(out);
  }

  /** Everything after the session query ("local:|foxs:4911|station:|slot:/a" -> "station:|slot:/a"). */
  public BOrd relativizeToSession() {
    OrdQuery[] qs = parse();
    for (int i = qs.length - 1; i >= 0; i--)
      if (level(qs[i]) == 2) {
        List<OrdQuery> r = new ArrayList<>();
        for (int j = i + 1; j < qs.length; j++) r.add(qs[j]);
        return join(r);
      }
    return this;
  }

  public static BISession toSession(BObject o) {
    if (o instanceof BISession) return (BISession) o;
    if (o instanceof BComponentSpace) return ((BComponentSpace) o).getSession();
    while (o instanceof BComplex && !(o instanceof BComponent)) o = ((BComplex) o).getParent();
    return o instanceof BComponent ? ((BComponent) o).getSession() : null;
  }

  public BObject get() { return resolve(null).get(); }
  public BObject get(BObject base) { return resolve(base).get(); }
  public OrdTarget resolve() { return resolve(null); }

  public OrdTarget resolve(BObject base) {
    try {
      if (isNull()) throw new UnresolvedException("null ord");
      OrdTarget t = base == null ? null : new OrdTarget(null, base);
      BObject cur = base;
      String file = null;
      StringBuilder sofar = new StringBuilder();
      for (OrdQuery q : parse()) {
        sofar.append(sofar.length() == 0 ? "" : "|").append(q);
        BOrd ord = new BOrd(sofar.toString());
        String b = q.getBody();
        switch (q.getScheme()) {
          case "local": cur = null; break;
          // Only names or addresses of this host are accepted here, whereas in Niagara an ip:
          // query can name a remote host to connect to.
          case "ip": if (!isLocalHost(b.trim())) throw new UnresolvedException("Unknown host " + b); cur = null; break;
          case "fox": case "foxs": {
            // No network connection is opened here: the session is that of an in-process station
            // whose port matches, whereas Niagara connects to the station over Fox.
            int port = b.trim().isEmpty() ? (q.getScheme().equals("foxs") ? 4911 : 1911) : Integer.parseInt(b.trim());
            cur = null;
            for (BStation st : Sys.getStations()) {
              BISession ss = st.getComponentSpace().getSession();
              if (ss instanceof BFoxSession && port == ((BFoxSession) ss).getPort()) cur = (BObject) ss;
            }
            if (cur == null) throw new UnresolvedException("No station at port " + port);
            break;
          }
          case "station": { // the session's station, the station a NiagaraStation stands for, else the base's or the current one
            BStation st = cur instanceof BFoxSession ? ((BFoxSession) cur).getStation() : cur instanceof BNiagaraStation ? remote((BNiagaraStation) cur)
              : cur instanceof BComponent && root((BComponent) cur) instanceof BStation ? (BStation) root((BComponent) cur) : null;
            if (st == null || st.getComponentSpace() == null) st = Sys.getStation();
            if (st == null) throw new UnresolvedException("No station");
            cur = st.getComponentSpace(); break;
          }
          case "slot": t = walk(t, cur, (SlotPath) q, ord); cur = t.get(); continue;
          case "h": {
            BComponent c = space(cur).findByHandle(b.trim());
            if (c == null) throw new UnresolvedException("No component with handle " + b);
            cur = c; break;
          }
          case "bql": cur = Bql.query(cur instanceof BComponent || cur instanceof BComponentSpace ? cur : space(cur), b); break;
          case "history": {
            // A non-empty body throws in this stub, whereas Niagara resolves a history id to that
            // history; only an empty body gives the local history space.
            if (!b.trim().isEmpty()) throw new UnresolvedException("History lookup not supported: " + q);
            cur = BHistorySpace.getLocal(); break;
          }
          case "alarm": {
            cur = Sys.getService(BAlarmService.TYPE);
            if (cur == null) throw new UnresolvedException("No alarm service");
            break;
          }
          case "file": file = b.trim().replaceFirst("^!", ""); cur = null; break; // a file under the home = a class path resource
          case "bog": cur = com.tridium.file.types.bog.BBogSpace.read(file); break;
          case "view": continue;
          default: throw new UnresolvedException("Cannot resolve " + q);
        }
        t = new OrdTarget(t, cur, ord, null, null, null);
      }
      return t == null ? new OrdTarget(null, null, this, null, null, null) : t.withOrd(this);
    }
    catch (UnresolvedException e) { throw e; }
    catch (Exception e) { throw new UnresolvedException("Cannot resolve " + s + ": " + e, e); }
  }

  private static BComplex root(BComplex c) { return c.getParent() == null ? c : root(c.getParent()); }

  /** The in-process station a NiagaraStation stands for, by its station name; none: the station is down. */
  private static BStation remote(BNiagaraStation n) {
    for (BStation st : Sys.getStations()) if (st.getStationName().equals(n.getStationName()) && root(n) != st) return st;
    throw new UnresolvedException("Station " + n.getStationName() + " is not reachable");
  }

  private static BComponentSpace space(BObject cur) {
    if (cur instanceof BComponentSpace) return (BComponentSpace) cur;
    while (cur instanceof BComplex && !(cur instanceof BComponent)) cur = ((BComplex) cur).getParent();
    if (cur instanceof BComponent && ((BComponent) cur).getComponentSpace() != null) return ((BComponent) cur).getComponentSpace();
    BStation st = Sys.getStation();
    if (st == null) throw new UnresolvedException("No station");
    return st.getComponentSpace();
  }

  private static OrdTarget walk(OrdTarget t, BObject cur, SlotPath p, BOrd ord) {
    BObject o = p.isAbsolute() || !(cur instanceof BComplex) ? space(cur).getRootComponent() : cur;
    BComponent comp = o instanceof BComponent ? (BComponent) o : null;
    List<Slot> path = new ArrayList<>();
    for (String n : p.getNames()) {
      if (!path.isEmpty() && !path.get(path.size() - 1).isProperty()) throw new UnresolvedException("No slot " + n + " under an action or topic");
      if (n.equals("..")) { o = o instanceof BComplex ? ((BComplex) o).getParent() : null; if (!path.isEmpty()) path.remove(path.size() - 1); }
      else {
        Slot s = o instanceof BComplex ? ((BComplex) o).getSlot(n) : null;
        if (s == null) throw new UnresolvedException("No slot \"" + n + "\" in " + p);
        path.add(s);
        if (s.isProperty()) o = ((BComplex) o).get(s.asProperty());
      }
      if (o == null) throw new UnresolvedException("Cannot resolve " + p);
      if (o instanceof BComponent && o != comp) { comp = (BComponent) o; path.clear(); }
    }
    List<Property> props = new ArrayList<>();
    for (Slot s : path) if (s.isProperty()) props.add(s.asProperty());
    return new OrdTarget(t, o, ord, comp, path.isEmpty() ? null : path.get(0), props.toArray(new Property[0]));
  }

  static boolean isLocalHost(String h) {
    if (h.equalsIgnoreCase("localhost") || h.startsWith("127.") || h.equals("::1") || h.equals("0:0:0:0:0:0:0:1")) return true;
    InetAddress a = Sys.getLocalHost();
    return a != null && (h.equalsIgnoreCase(a.getHostName()) || h.equals(a.getHostAddress()) || h.equalsIgnoreCase(a.getCanonicalHostName()));
  }

  public String encodeToString() { return s; }
  public BObject decodeFromString(String str) { return make(str); }
  public String toString(Context cx) { return s; }
  public String toString() { return s; }
  public boolean equals(Object o) { return o instanceof BOrd && ((BOrd) o).s.equals(s); }
  public int hashCode() { return s.hashCode(); }
}
