// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package com.tridium.alarm.ui;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BButton;
import javax.baja.ui.BDialog;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.pane.BGridPane;
import javax.baja.ui.pane.BScrollPane;
import javax.baja.ui.table.BTable;

/**
 * Every open alarm of one source. Content: edge pane (center: the table, bottom: border pane > grid of
 * buttons "ack", "close"); "ack" runs the command held in ackCmd at the time of the press.
 */
public class BAlarmReportDialog extends BDialog {
  private Command ackCmd;

  public BAlarmReportDialog(BAlarmConsole console, String title, BTable table) {
    super(console, title, true, new BEdgePane());
    ackCmd = new Command(this, BAlarmConsole.lexicon, "commands.acknowledge") {
      public CommandArtifact doInvoke() { console.acknowledgeAlarms(console.getSelectedAlarms(table)); return null; }
    };
    BGridPane buttons = new BGridPane(2);
    buttons.add("ack", new BButton(new Command(this, ackCmd.getLabel()) {
      public String getLabel() { return ackCmd.getLabel(); }
      public boolean isEnabled() { return ackCmd.isEnabled(); }
      public CommandArtifact doInvoke() { return ackCmd.invoke(); }
    }));
    buttons.add("close", new BButton(new Command(this, "Close") {
      public CommandArtifact doInvoke() { close(); return null; }
    }));
    BEdgePane edge = (BEdgePane) getContent();
    edge.setCenter(new BScrollPane(table));
    edge.setBottom(new BBorderPane(buttons));
  }

  public static final Type TYPE = Sys.loadType(BAlarmReportDialog.class);
  public Type getType() { return TYPE; }
}
