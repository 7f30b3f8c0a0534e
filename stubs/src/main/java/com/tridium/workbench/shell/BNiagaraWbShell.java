// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package com.tridium.workbench.shell;

import java.util.ArrayList;
import java.util.List;
import javax.baja.naming.BOrd;
import javax.baja.ui.Command;
import javax.baja.workbench.BWbShell;

/** The stand-in workbench shell: hyperlinks go into a process-wide history; the save command saves nothing. */
public class BNiagaraWbShell extends BWbShell {
  static final WbHistory history = new WbHistory();
  final Command save = new Command(this, "Save");

  public static WbHistory getWbHistory() { return history; }
  public Command getSaveCommand() { return save; }

  public void hyperlink(BOrd ord) {
    super.hyperlink(ord);
    history.add(ord);
  }

  public static class WbHistory {
    final List<Entry> list = new ArrayList<>();

    synchronized void add(BOrd ord) { list.add(0, new Entry(ord)); }
    /** Visited ords, most recent first. */
    public synchronized Entry[] recentList() { return list.toArray(new Entry[0]); }
  }

  public static class Entry {
    public final BOrd ord;
    Entry(BOrd ord) { this.ord = ord; }
  }
}
