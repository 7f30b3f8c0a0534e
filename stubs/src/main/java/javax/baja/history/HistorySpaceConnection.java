// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.history;

import com.tridium.history.BHistory;
import javax.baja.naming.BOrd;
import javax.baja.sys.BAbsTime;

/** Changes the histories of a space, named by their ords; unusable after close(). */
public class HistorySpaceConnection {
  private BHistorySpace space;

  HistorySpaceConnection(BHistorySpace space) { this.space = space; }

  private BHistory history(BOrd ord) {
    if (space == null) throw new IllegalStateException("History connection closed");
    BHistory h = space.find(ord);
    if (h == null) throw new HistoryException(new IllegalArgumentException("No history " + ord));
    return h;
  }

  public void clearAllRecords(BOrd[] ords) { for (BOrd o : ords) history(o).clearRecords(null); }
  public void clearOldRecords(BOrd[] ords, BAbsTime before) { for (BOrd o : ords) history(o).clearRecords(before); }
  public void deleteHistories(BOrd[] ords) { for (BOrd o : ords) space.getRootComponent().remove(history(o)); }
  public void close() { space = null; }
}
