// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package com.tridium.alarm.ui;

import java.util.ArrayList;
import java.util.List;
import javax.baja.alarm.BAlarmRecord;
import javax.baja.naming.BOrdList;
import javax.baja.sys.Property;
import javax.baja.ui.table.BTable;
import javax.baja.ui.table.TableModel;
import javax.baja.ui.table.TableSelection;

/** The console's open alarms of one source, newest first; empty once closed. */
public class AlarmTableModel extends TableModel {
  static final Property[] COLUMNS = {BAlarmRecord.timestamp, BAlarmRecord.source, BAlarmRecord.sourceState,
    BAlarmRecord.ackState, BAlarmRecord.priority, BAlarmRecord.alarmClass};
  private ConsoleTableModel console;
  private final BOrdList source;
  BTable shownBy;

  AlarmTableModel(ConsoleTableModel console, BOrdList source) { this.console = console; this.source = source; }

  List<BAlarmRecord> rows() {
    List<BAlarmRecord> l = new ArrayList<>();
    if (console != null) for (BAlarmRecord r : console.records) if (r.getSource().equals(source)) l.add(r);
    l.sort((a, b) -> b.getTimestamp().compareTo(a.getTimestamp()));
    return l;
  }

  public BAlarmRecord getRecord(int row) { return rows().get(row); }
  public int getRowCount() { return rows().size(); }
  public int getColumnCount() { return COLUMNS.length + 1; }
  public String getColumnName(int col) { return col < COLUMNS.length ? COLUMNS[col].getDefaultDisplayName(null) : "Message"; }

  public Object getValueAt(int row, int col) {
    BAlarmRecord r = getRecord(row);
    return col < COLUMNS.length ? r.get(COLUMNS[col]) : r.getAlarmData().get("msgText");
  }

  /** The selection of the table showing this model (also when wrapped in a DynamicTableModel). */
  public TableSelection getSelection() { return shownBy != null ? shownBy.getSelection() : super.getSelection(); }

  public void close() { console = null; }
}
