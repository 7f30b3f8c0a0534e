// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.collection;

public class ColumnList {
  private final Column[] cols;
  public ColumnList(Column[] cols) { this.cols = cols; }
  public int size() { return cols.length; }
  public Column get(int i) { return cols[i]; }
  public Column get(String name) { for (Column c : cols) if (c.getName().equals(name)) return c; return null; }
  int indexOf(Column c) { for (int i = 0; i < cols.length; i++) if (cols[i] == c || cols[i].getName().equals(c.getName())) return i; return -1; }
}
