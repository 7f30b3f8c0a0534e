// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package com.tridium.history;

import java.util.ArrayList;
import java.util.List;
import javax.baja.history.BIHistory;
import javax.baja.naming.BOrd;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.BStation;
import javax.baja.sys.BValue;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** A history in the history space (slot name = history name): its records are (timestamp, value) pairs. */
public class BHistory extends BComponent implements BIHistory {
  private final List<Object[]> records = new ArrayList<>();

  /** "/station/name" */
  public String getId() {
    BStation s = Sys.getStation();
    return "/" + (s == null ? "station" : s.getStationName()) + "/" + getName();
  }

  /** history:/station/name */
  public BOrd getHistoryOrd() { return BOrd.make("history:" + getId()); }

  public synchronized void append(BAbsTime t, BValue v) { records.add(new Object[] {t, v}); }
  public synchronized int getRecordCount() { return records.size(); }
  /** Stand-in: the records' values, oldest first. */
  public synchronized List<BValue> getRecords() {
    List<BValue> l = new ArrayList<>();
    for (Object[] r : records) l.add((BValue) r[1]);
    return l;
  }

  /** Removes the records older than before, or all of them for null. */
  public synchronized void clearRecords(BAbsTime before) {
    records.removeIf(r -> before == null || ((BAbsTime) r[0]).isBefore(before));
  }

  public static final Type TYPE = Sys.loadType(BHistory.class);
  public Type getType() { return TYPE; }
}
