// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.ui.table;

/** Rows and columns shown by a BTable. */
public abstract class TableModel {
  BTable table;
  TableSelection selection;

  public abstract int getRowCount();
  public abstract int getColumnCount();
  public abstract String getColumnName(int col);
  public abstract Object getValueAt(int row, int col);

  public BTable getTable() { return table; }
  /** The selection of the table showing this model (or the model's own while it has no table). */
  public TableSelection getSelection() {
    if (table != null) return table.getSelection();
    if (selection == null) { selection = new TableSelection(); selection.model = this; }
    return selection;
  }
  public Object[] getRowValues(int row) {
    Object[] r = new Object[getColumnCount()];
    for (int c = 0; c < r.length; c++) r[c] = getValueAt(row, c);
    return r;
  }
  public String[] getColumnNames() {
    String[] r = new String[getColumnCount()];
    for (int c = 0; c < r.length; c++) r[c] = getColumnName(c);
    return r;
  }
  /** Rows changed: selections past the last row are dropped. */
  public void updateTable() { getSelection().trim(getRowCount()); }
}
