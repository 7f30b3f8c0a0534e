// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.workbench.mgr;

import javax.baja.sys.*;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.util.Lexicon;
import javax.baja.workbench.BWbShell;

/** The manager's commands and user actions. Default commands: [0] new, [1] edit (both MgrCommands). */
public class MgrController {
  static final Lexicon LEX = Lexicon.make("workbench");
  final BAbstractManager manager;
  IMgrCommand[] commands = new IMgrCommand[0];

  public MgrController(BAbstractManager manager) { this.manager = manager; }

  public interface IMgrCommand {}

  public static class MgrCommand extends Command implements IMgrCommand {
    int flags;
    public MgrCommand(BWidget owner, Lexicon lex, String keyBase) { super(owner, lex, keyBase); }
    public int getFlags() { return flags; }
    public void setFlags(int f) { flags = f; }
  }

  class Default extends MgrCommand {
    final boolean edit;
    Default(boolean edit) { super(manager, LEX, edit ? "mgr.edit" : "mgr.new"); this.edit = edit; }
    public CommandArtifact doInvoke() throws Exception { return edit ? doEdit(null) : doNew(null); }
  }

  public BAbstractManager getManager() { return manager; }
  public MgrModel getModel() { return manager.getModel(); }
  public BWbShell getWbShell() { return manager.getWbShell(); }
  public IMgrCommand getCommand(int i) { return commands[i]; }

  protected IMgrCommand[] makeCommands() { return new IMgrCommand[] { new Default(false), new Default(true) }; }

  public static IMgrCommand[] append(IMgrCommand[] a, IMgrCommand[] b) {
    IMgrCommand[] r = new IMgrCommand[a.length + b.length];
    System.arraycopy(a, 0, r, 0, a.length);
    System.arraycopy(b, 0, r, a.length, b.length);
    return r;
  }

  /** Called with the manager's target before the table is filled. */
  public void load(BComponent target) {}

  public MgrEdit makeEdit(String title) { return new MgrEdit(manager, title); }

  /** An edit with one new row of the first new type, or null when the model has no new types. */
  public MgrEdit promptForNew(Context cx) throws Exception {
    MgrTypeInfo[] t = getModel().getNewTypes();
    if (t == null || t.length == 0) return null;
    MgrEdit e = makeEdit(((Command) commands[0]).getLabel());
    e.addRow(new MgrEditRow(getModel().newInstance(t[0]), null, t));
    return e;
  }

  public CommandArtifact doNew(Context cx) throws Exception {
    MgrEdit e = promptForNew(cx);
    return e == null ? null : e.invoke(cx);
  }

  /** Edits the selected rows of the table; failures propagate unchecked. */
  public CommandArtifact doEdit(Context cx) {
    BComponent[] sel = manager.table.getSelectedComponents();
    if (sel.length == 0) return null;
    MgrEdit e = makeEdit(LEX.getText("mgr.edit.label"));
    for (BComponent c : sel) e.addRow(new MgrEditRow(c, null, null));
    try { return e.invoke(cx); }
    catch (RuntimeException x) { throw x; }
    catch (Exception x) { throw new BajaRuntimeException(x); }
  }

  /** Called when an edit dialog is cancelled. */
  public CommandArtifact doCancel(Context cx) throws Exception { return null; }

  /** Default: edit the double-clicked row. */
  public void cellDoubleClicked(BMgrTable table, BMouseEvent event, int row, int col) {
    table.getSelection().select(row);
    doEdit(null);
  }
}
