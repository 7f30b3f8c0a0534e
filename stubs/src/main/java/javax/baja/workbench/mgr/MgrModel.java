// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.workbench.mgr;

import java.util.ArrayList;
import java.util.List;
import javax.baja.sys.*;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.table.TableModel;

/** The manager table's model: the loaded target's children of the include types, one row each. */
public class MgrModel extends TableModel {
  final BAbstractManager manager;
  MgrColumn[] columns;
  String title;
  BComponent[] rows = new BComponent[0];

  public MgrModel(BAbstractManager manager) { this.manager = manager; }

  protected String makeTableTitle() { return manager.getType().getTypeName(); }
  protected MgrColumn[] makeColumns() { return new MgrColumn[] { new MgrColumn.Name() }; }
  public Type[] getIncludeTypes() { return new Type[] { Sys.loadType(BComponent.class) }; }
  public MgrTypeInfo[] getNewTypes() { return null; }

  public BMgrTable getTable() { return manager.table; }
  public MgrColumn[] getColumns() { if (columns == null) columns = makeColumns(); return columns; }
  public BComponent newInstance(MgrTypeInfo t) { return t.newInstance(); }
  public BComponent getComponentAt(int row) { return rows[row]; }

  /** Adds each new row's target to the edit's add container under the row's name. */
  public CommandArtifact addInstances(MgrEditRow[] rows, Context cx) throws Exception {
    for (MgrEditRow r : rows) r.getEdit().getAddContainer().add(r.getName(), r.getTarget(), 0, null, cx);
    return null;
  }

  /** Refills the rows from the manager's target. */
  public void load(BComponent target) {
    if (title == null) title = makeTableTitle();
    List<BComponent> l = new ArrayList<>();
    if (target != null) for (BComponent c : target.getChildComponents()) for (Type t : getIncludeTypes()) if (c.getType().is(t)) { l.add(c); break; }
    rows = l.toArray(new BComponent[0]);
    updateTable();
  }

  public int getRowCount() { return rows.length; }
  public int getColumnCount() { return getColumns().length; }
  public String getColumnName(int col) { return getColumns()[col].getDisplayName(); }
  public Object getValueAt(int row, int col) { return getColumns()[col].get(new MgrEditRow(rows[row], null, null)); }
}
