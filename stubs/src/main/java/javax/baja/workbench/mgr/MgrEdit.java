// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.workbench.mgr;

import java.util.ArrayList;
import java.util.List;
import javax.baja.sys.*;
import javax.baja.ui.BDialog;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.table.*;

/** Rows being added or edited; invoke() prompts the user and commits on OK. */
public class MgrEdit extends TableModel {
  final BAbstractManager manager;
  final String title;
  final List<MgrEditRow> rows = new ArrayList<>();

  public MgrEdit(BAbstractManager manager, String title) { this.manager = manager; this.title = title; }

  public BAbstractManager getManager() { return manager; }
  public String getTitle() { return title; }
  public boolean getSelectAll() { return false; }
  /** The model's editable columns only. */
  public MgrColumn[] getColumns() {
    List<MgrColumn> l = new ArrayList<>();
    for (MgrColumn c : manager.getModel().getColumns()) if (c.isEditable()) l.add(c);
    return l.toArray(new MgrColumn[0]);
  }
  public MgrEditRow[] getRows() { return rows.toArray(new MgrEditRow[0]); }
  public MgrEditRow getRow(int i) { return rows.get(i); }
  public int indexOf(MgrEditRow r) { return rows.indexOf(r); }
  public BComponent getAddContainer() { return (BComponent) manager.getCurrentValue(); }

  /** New rows without a name get a name unique in the add container and this edit. */
  public void addRow(MgrEditRow r) {
    r.edit = this;
    if (r.name == null) {
      String base = r.target.getType().getTypeName(), n = base;
      for (int i = 1; !isNameUnique(r, n); i++) n = base + i;
      r.name = n;
    }
    rows.add(r);
    updateTable();
  }

  public boolean isNameUnique(MgrEditRow row, String name) {
    for (MgrEditRow r : rows) if (r != row && name.equals(r.name)) return false;
    BComponent c = getAddContainer();
    BValue v = c == null ? null : c.get(name);
    return v == null || v == row.target;
  }

  public boolean isReadonly(MgrEditRow[] rows, MgrColumn col) { return !col.isEditable(); }

  /** Throws if a row's name is empty or taken. */
  public void validate(MgrEditRow[] rows) throws Exception {
    for (MgrEditRow r : rows) if (r.name == null || r.name.isEmpty() || !isNameUnique(r, r.name)) throw new Exception("Invalid or duplicate name: " + r.name);
  }

  /** Shows the rows in a dialog; true on OK. */
  public boolean prompt() throws Exception { return BDialog.open(manager, title, new BTable(this, new TableController()), 3) == 1; }

  /**
   * prompt(); on false the controller's doCancel runs and the targets stay untouched. On true: each row's proposed cells
   * are written into its target, existing rows whose name changed are renamed, new rows go to MgrModel.addInstances; the
   * table reloads.
   */
  public CommandArtifact invoke(Context cx) throws Exception {
    if (!prompt()) return manager.getController().doCancel(cx);
    List<MgrEditRow> added = new ArrayList<>();
    for (MgrEditRow r : rows) {
      BComponent t = r.target;
      for (MgrColumn c : getColumns()) c.commit(r);
      if (r.isNew()) added.add(r);
      else if (r.name != null && !r.name.equals(t.getName())) ((BComponent) t.getParent()).rename(t.getPropertyInParent(), r.name);
    }
    CommandArtifact a = added.isEmpty() ? null : manager.getModel().addInstances(added.toArray(new MgrEditRow[0]), cx);
    manager.getModel().load(getAddContainer());
    return a;
  }

  public int getRowCount() { return rows.size(); }
  public int getColumnCount() { return getColumns().length; }
  public String getColumnName(int col) { return getColumns()[col].getDisplayName(); }
  public Object getValueAt(int row, int col) { return getColumns()[col].get(rows.get(row)); }
}
