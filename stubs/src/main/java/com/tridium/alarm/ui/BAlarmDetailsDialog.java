// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package com.tridium.alarm.ui;

import javax.baja.alarm.BAlarmRecord;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BButton;
import javax.baja.ui.BDialog;
import javax.baja.ui.BLabel;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.pane.BGridPane;
import javax.baja.ui.pane.BScrollPane;

/**
 * The fields of one alarm (a label per property, named like it). Content: edge pane (center: fields,
 * bottom: border pane > grid of buttons "ack", "prev", "next", "close"); prev/next walk the console's rows.
 */
public class BAlarmDetailsDialog extends BDialog {
  protected BAlarmRecord alarm;
  protected final BAlarmConsole console;
  protected final ConsoleTableModel table;
  protected final Context cx;
  private final BGridPane fields = new BGridPane(1);

  public BAlarmDetailsDialog(BAlarmConsole console, BTimeZoneDisplay tz, BAlarmRecord alarm, ConsoleTableModel table, Context cx) {
    super(console, "Alarm Details", true, new BEdgePane());
    this.console = console;
    this.alarm = alarm;
    this.table = table;
    this.cx = cx;
    BGridPane buttons = new BGridPane(4);
    buttons.add("ack", new BButton(new Command(this, BAlarmConsole.lexicon, "commands.acknowledge") {
      public CommandArtifact doInvoke() { console.acknowledgeAlarms(new BAlarmRecord[] {BAlarmDetailsDialog.this.alarm}); showAlarm(); return null; }
    }));
    buttons.add("prev", new BButton(new Command(this, "Previous") {
      public CommandArtifact doInvoke() { go(-1); return null; }
    }));
    buttons.add("next", new BButton(new Command(this, "Next") {
      public CommandArtifact doInvoke() { go(1); return null; }
    }));
    buttons.add("close", new BButton(new Command(this, "Close") {
      public CommandArtifact doInvoke() { close(); return null; }
    }));
    BEdgePane edge = (BEdgePane) getContent();
    edge.setCenter(new BScrollPane(fields));
    edge.setBottom(new BBorderPane(buttons));
    showAlarm();
  }

  void go(int step) {
    int row = -1;
    for (int i = 0; i < table.getRowCount(); i++) if (table.getRecord(i).getUuid().equals(alarm.getUuid())) row = i;
    if (row + step >= 0 && row + step < table.getRowCount()) { alarm = table.getRecord(row + step); showAlarm(); }
  }

  void showAlarm() {
    for (Property p : fields.getDynamicPropertiesArray()) fields.remove(p);
    for (Property p : alarm.getPropertiesArray()) {
      BValue v = alarm.get(p);
      if (!Flags.isHidden(alarm, p)) fields.add(p.getName(), new BLabel(p.getDefaultDisplayName(cx) + ": " + (v == null ? "" : v.toString(cx))));
    }
  }

  public static final Type TYPE = Sys.loadType(BAlarmDetailsDialog.class);
  public Type getType() { return TYPE; }
}
