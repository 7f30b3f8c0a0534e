// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.ui.table;

import java.util.BitSet;

/** Selected rows; updateTable() runs after every change. */
public class TableSelection {
  BTable table;
  TableModel model;
  final BitSet bits = new BitSet();

  public BTable getTable() { return table; }
  public int[] getRows() { return bits.stream().toArray(); }
  public int getRow() { return bits.nextSetBit(0); }
  public boolean isSelected(int row) { return bits.get(row); }
  public boolean isEmpty() { return bits.isEmpty(); }
  public void select(int row) { bits.set(row); updateTable(); }
  public void select(int[] rows) { bits.clear(); for (int r : rows) bits.set(r); updateTable(); }
  public void deselect(int row) { bits.clear(row); updateTable(); }
  public void selectAll() { bits.set(0, rowCount()); updateTable(); }
  public void deselectAll() { bits.clear(); updateTable(); }
  public void updateTable() {}
  int rowCount() { TableModel m = table != null ? table.getModel() : model; return m == null ? 0 : m.getRowCount(); }
  void trim(int n) { if (bits.length() > n) { bits.clear(n, bits.length()); updateTable(); } }
}
