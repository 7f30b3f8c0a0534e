// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.history;

import com.tridium.history.BHistory;
import com.tridium.history.fox.BFoxHistory;
import java.util.Map;
import java.util.WeakHashMap;
import javax.baja.naming.BISession;
import javax.baja.naming.BOrd;
import javax.baja.space.BComponentSpace;
import javax.baja.sys.BComponent;
import javax.baja.sys.BStation;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** The station's histories: children of the root, by name; reached through the station's session. */
public class BHistorySpace extends BComponentSpace {
  private static final Map<BStation, BHistorySpace> spaces = new WeakHashMap<>();

  public BHistorySpace() { super("history", new BComponent()); }

  /** Stand-in: the history space of the current station (each station has its own). */
  public static synchronized BHistorySpace getLocal() { return spaces.computeIfAbsent(Sys.getStation(), s -> new BHistorySpace()); }

  public BISession getSession() {
    BISession s = super.getSession();
    BStation st = Sys.getStation();
    return s != null || st == null || st.getComponentSpace() == null ? s : st.getComponentSpace().getSession();
  }

  public String getOrdInSession() { return "history:"; }
  public String getNavOrdText() { BISession s = getSession(); return (s == null ? "local:" : s.getNavOrd().toString()) + "|history:"; }

  /** Stand-in: adds an empty history (as the Workbench sees it over fox). */
  public BHistory createHistory(String name) {
    BHistory h = new BFoxHistory();
    getRootComponent().add(name, h);
    return h;
  }

  public BHistory[] getHistories() { return getRootComponent().getChildren(BHistory.class); }

  /** The history with this ord (history:/station/name or its nav ord), or null. */
  public BHistory find(BOrd ord) {
    for (BHistory h : getHistories()) if (h.getHistoryOrd().equals(ord) || ord.equals(h.getNavOrd())) return h;
    return null;
  }

  public HistorySpaceConnection getConnection(Context cx) { return new HistorySpaceConnection(this); }

  public static final Type TYPE = Sys.loadType(BHistorySpace.class);
  public Type getType() { return TYPE; }
}
