// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.ui.table;

import java.util.BitSet;

/** Wraps a root model; columns can be hidden (only shown columns are exposed). */
public class DynamicTableModel extends TableModel {
  final TableModel root;
  final BitSet hidden = new BitSet(), unshowable = new BitSet();

  public DynamicTableModel(TableModel root) { this.root = root; }

  public TableModel getRootModel() { return root; }
  public boolean showColumn(int col) { return !hidden.get(col); }
  public void setShowColumn(int col, boolean b) { hidden.set(col, !b); }
  public boolean isColumnShowable(int col) { return !unshowable.get(col); }
  public void setColumnShowable(int col, boolean b) { unshowable.set(col, !b); }

  int map(int col) { int c = -1; while (col >= 0) if (!hidden.get(++c)) col--; return c; }
  public int getRowCount() { return root.getRowCount(); }
  public int getColumnCount() { return root.getColumnCount() - hidden.get(0, root.getColumnCount()).cardinality(); }
  public String getColumnName(int col) { return root.getColumnName(map(col)); }
  public Object getValueAt(int row, int col) { return root.getValueAt(row, map(col)); }
}
