// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package com.tridium.alarm.ui;

import com.tridium.alarm.AlarmActionEnum;
import java.util.ArrayList;
import java.util.List;
import javax.baja.alarm.AlarmDbConnection;
import javax.baja.alarm.BAckState;
import javax.baja.alarm.BAlarmRecord;
import javax.baja.alarm.BAlarmService;
import javax.baja.alarm.BSourceState;
import javax.baja.naming.BOrdList;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BButton;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.pane.BGridPane;
import javax.baja.ui.pane.BScrollPane;
import javax.baja.ui.table.BTable;
import javax.baja.ui.table.DynamicTableModel;
import javax.baja.ui.table.TableCellRenderer;
import javax.baja.ui.table.TableController;
import javax.baja.ui.table.TableModel;
import javax.baja.ui.table.TableSelection;
import javax.baja.ui.util.BTitlePane;
import javax.baja.user.BUser;
import javax.baja.util.BFormat;
import javax.baja.util.Lexicon;
import javax.baja.workbench.view.BWbView;

/**
 * Alarm console view on a console recipient: the station's open alarms, one row per source.
 * Content: title pane > edge pane (center: source table, bottom: border pane > grid of buttons
 * "ack", "ackRecent", "forceClear", "viewAll"). Double click on a row opens the details dialog.
 */
public class BAlarmConsole extends BWbView {
  public static final Lexicon lexicon = Lexicon.make("alarm");

  protected Command ackCommand, ackRecentCommand, forceClear;
  protected BTable sourceTable, alarmTable;
  protected ConsoleTableModel sourceModel = new ConsoleTableModel();
  protected BAlarmReportDialog alarmReport;
  protected BAlarmDetailsDialog detailsDlg;
  protected Options options = new Options();
  protected Context ctx;
  private final TableController controller = new TableController() {
    public void cellDoubleClicked(BMouseEvent e, int row, int col) {
      BTable t = (BTable) e.getWidget();
      if (model(t) instanceof ConsoleTableModel) showDetailsDialog(t, row);
    }
  };

  public BAlarmConsole() {
    ackCommand = new Command(this, lexicon, "commands.acknowledge") {
      public CommandArtifact doInvoke() { acknowledgeAlarms(getSelectedAlarmsDeep(sourceTable)); return null; }
    };
    ackRecentCommand = new Command(this, lexicon, "commands.acknowledgeRecent") {
      public CommandArtifact doInvoke() { acknowledgeAlarms(getSelectedAlarms(sourceTable)); return null; }
    };
    forceClear = new Command(this, lexicon, "commands.forceClear") {
      public CommandArtifact doInvoke() throws Exception { forceClearAlarms(getSelectedAlarms(sourceTable)); return null; }
    };
    sourceTable = new BTable(new DynamicTableModel(sourceModel), controller);
    sourceModel.shownBy = sourceTable;
    sourceTable.setSelection(new TableSelection() {
      public void updateTable() { super.updateTable(); updateCommands(); }
    });
    sourceTable.setCellRenderer(new AlarmTableCellRenderer(this));
    BGridPane buttons = new BGridPane(4);
    buttons.add("ack", new BButton(ackCommand));
    buttons.add("ackRecent", new BButton(new Current(1)));
    buttons.add("forceClear", new BButton(new Current(2)));
    buttons.add("viewAll", new BButton(new Command(this, "View All") {
      public CommandArtifact doInvoke() { viewAll(); return null; }
    }));
    BEdgePane edge = new BEdgePane();
    edge.setCenter(new BScrollPane(sourceTable));
    edge.setBottom(new BBorderPane(buttons));
    setContent(new BTitlePane("Alarm Console", edge));
    updateCommands();
  }

  /** Runs the command now in the field (subclasses replace the fields). */
  private class Current extends Command {
    final int which;
    Current(int which) { super(BAlarmConsole.this, ""); this.which = which; }
    Command cmd() { return which == 1 ? ackRecentCommand : forceClear; }
    public String getLabel() { return cmd().getLabel(); }
    public boolean isEnabled() { return cmd().isEnabled(); }
    public CommandArtifact doInvoke() { return cmd().invoke(); }
  }

  void updateCommands() {
    boolean any = !sourceTable.getSelection().isEmpty();
    ackCommand.setEnabled(any);
    ackRecentCommand.setEnabled(any);
    forceClear.setEnabled(any);
  }

  public TableController getController() { return controller; }

  /** Loads the open alarms of the station's alarm service. */
  public void doLoadValue(BObject value, Context cx) throws Exception {
    ctx = cx;
    sourceModel.load(getAlarmService().getOpenAlarms());
  }

  public BAlarmService getAlarmService() { return (BAlarmService) Sys.getService(BAlarmService.TYPE); }

  static AlarmTableModel model(BTable t) {
    TableModel m = t.getModel();
    return (AlarmTableModel) (m instanceof DynamicTableModel ? ((DynamicTableModel) m).getRootModel() : m);
  }

  /** The records of the selected rows (for the source table: each source's newest alarm). */
  public BAlarmRecord[] getSelectedAlarms(BTable t) {
    AlarmTableModel m = model(t);
    int[] rows = t.getSelection().getRows();
    BAlarmRecord[] r = new BAlarmRecord[rows.length];
    for (int i = 0; i < rows.length; i++) r[i] = m.getRecord(rows[i]);
    return r;
  }

  /** For the source table: every open alarm of the selected sources. */
  public BAlarmRecord[] getSelectedAlarmsDeep(BTable t) {
    if (!(model(t) instanceof ConsoleTableModel)) return getSelectedAlarms(t);
    List<BAlarmRecord> l = new ArrayList<>();
    for (BAlarmRecord r : getSelectedAlarms(t)) l.addAll(sourceModel.getModelForSource(r.getSource()).rows());
    return l.toArray(new BAlarmRecord[0]);
  }

  public void acknowledgeAlarms(BAlarmRecord[] records) { ackAlarms(records); }

  /** Acknowledges the records through the alarm service, as this console's user. */
  public void ackAlarms(BAlarmRecord[] records) {
    for (BAlarmRecord r : records) {
      r.setUser(getUsername(r));
      r.setAckTime(BAbsTime.now());
      r.setAckState(BAckState.acked);
      getAlarmService().ackAlarm(r);
      sourceModel.update(r);
    }
  }

  void forceClearAlarms(BAlarmRecord[] records) throws Exception {
    for (BAlarmRecord r : records) {
      BAlarmRecord c = (BAlarmRecord) r.newCopy();
      c.setSourceState(BSourceState.normal);
      c.setAckState(BAckState.acked);
      c.addAlarmFacet("forceCleared", BString.make(getUsername(c)));
      if (c.getAckTime().isNull()) c.setAckTime(BAbsTime.now());
      if (c.getNormalTime().isNull()) c.setNormalTime(BAbsTime.now());
      sendUpdatedAlarm(c, AlarmActionEnum.FORCE_CLEARED);
      getAlarmService().auditForceClear(c);
      removeAlarm(c);
    }
  }

  /** The user of this console (its context's user, else the user of the session of the loaded value). */
  public String getUsername(BAlarmRecord r) {
    BUser u = ctx == null ? null : ctx.getUser();
    if (u != null) return u.getUsername();
    BObject n = ctx == null ? null : ctx.getFacet("username");
    return n != null ? n.toString() : BFormat.format("%user()%", getCurrentValue());
  }

  /** Writes the changed record to the alarm database and shows it (or drops it once closed). */
  public void sendUpdatedAlarm(BAlarmRecord r, AlarmActionEnum action) throws Exception {
    AlarmDbConnection c = getAlarmService().getAlarmDb().getDbConnection(ctx);
    try { c.update(r); } finally { c.close(); }
    sourceModel.update(r);
  }

  public void removeAlarm(BAlarmRecord r) { sourceModel.remove(r); }

  public void showDetailsDialog(BTable t, int row) {
    ConsoleTableModel m = (ConsoleTableModel) model(t);
    detailsDlg = new BAlarmDetailsDialog(this, options.getTimeZoneDisplay(), m.getRecord(row), m, ctx);
    detailsDlg.setBoundsCenteredOnOwner();
    detailsDlg.open();
  }

  /** Opens the report of every open alarm of the selected source. */
  protected void viewAll() {
    int row = sourceModel.getSelection().getRow();
    if (row < 0) return;
    BOrdList source = sourceModel.getRecord(row).getSource();
    AlarmTableModel m = sourceModel.getModelForSource(source);
    alarmTable = new BTable(new DynamicTableModel(m), controller);
    alarmTable.setCellRenderer(new AlarmTableCellRenderer(this));
    alarmReport = new BAlarmReportDialog(this, source.toString(), alarmTable);
    alarmReport.open();
    m.close();
    alarmTable = null;
  }

  public static class Options {
    private final BTimeZoneDisplay timeZoneDisplay = new BTimeZoneDisplay();
    public BTimeZoneDisplay getTimeZoneDisplay() { return timeZoneDisplay; }
  }

  /** Cell colours of the alarm tables. */
  public static class AlarmTableCellRenderer extends TableCellRenderer {
    final BAlarmConsole console;
    public AlarmTableCellRenderer(BAlarmConsole console) { this.console = console; }
  }

  public static final Type TYPE = Sys.loadType(BAlarmConsole.class);
  public Type getType() { return TYPE; }
}
