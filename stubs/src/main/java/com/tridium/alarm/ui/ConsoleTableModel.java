// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package com.tridium.alarm.ui;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.baja.alarm.BAlarmRecord;
import javax.baja.naming.BOrdList;
import javax.baja.ui.table.TableModel;

/** The console's open alarms: one row per source (its newest alarm), newest first. */
public class ConsoleTableModel extends AlarmTableModel {
  final List<BAlarmRecord> records = new ArrayList<>();

  public ConsoleTableModel() { super(null, null); }

  List<BAlarmRecord> rows() {
    Map<BOrdList, BAlarmRecord> m = new LinkedHashMap<>();
    for (BAlarmRecord r : records) {
      BAlarmRecord o = m.get(r.getSource());
      if (o == null || o.getTimestamp().isBefore(r.getTimestamp())) m.put(r.getSource(), r);
    }
    List<BAlarmRecord> l = new ArrayList<>(m.values());
    l.sort((a, b) -> b.getTimestamp().compareTo(a.getTimestamp()));
    return l;
  }

  public AlarmTableModel getModelForSource(BOrdList source) { return new AlarmTableModel(this, source); }
  public TableModel getColumns() { return this; }

  public void load(List<BAlarmRecord> open) { records.clear(); records.addAll(open); updateTable(); }

  /** Keeps the record while it is open (replacing the one with its uuid), drops it when closed. */
  public void update(BAlarmRecord r) {
    records.removeIf(x -> x.getUuid().equals(r.getUuid()));
    if (r.isOpen()) records.add(r);
    updateTable();
  }

  public void remove(BAlarmRecord r) { records.removeIf(x -> x.getUuid().equals(r.getUuid())); updateTable(); }
}
