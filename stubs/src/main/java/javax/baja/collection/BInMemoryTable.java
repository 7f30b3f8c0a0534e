// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.collection;

import java.util.ArrayList;
import java.util.List;
import javax.baja.sys.BIObject;
import javax.baja.sys.BObject;

/** A table held in memory: one row object per row plus one cell per column (BQL results are these). */
public class BInMemoryTable extends BObject implements BITable<BIObject> {
  private final ColumnList cols;
  private final List<Row> rows = new ArrayList<>();

  public BInMemoryTable(ColumnList cols) { this.cols = cols; }

  public BInMemoryTable(BITable<?> t) {
    this(t.getColumns());
    try (TableCursor<?> c = t.cursor()) {
      while (c.next()) {
        BIObject[] v = new BIObject[cols.size()];
        for (int i = 0; i < v.length; i++) v[i] = c.cell(cols.get(i));
        add(c.get(), v);
      }
    }
  }

  public void add(BIObject row, BIObject[] cells) { rows.add(new Row(row, cells)); }
  public ColumnList getColumns() { return cols; }
  public int size() { return rows.size(); }
  public Row get(int row) { return rows.get(row); }

  public TableCursor<BIObject> cursor() {
    return new TableCursor<BIObject>() {
      private int i = -1;
      public boolean next() { return ++i < rows.size(); }
      public BIObject get() { return rows.get(i).obj; }
      public BIObject cell(Column c) { return rows.get(i).cell(c); }
      public void close() {}
    };
  }

  public class Row {
    private final BIObject obj;
    private final BIObject[] cells;
    Row(BIObject obj, BIObject[] cells) { this.obj = obj; this.cells = cells; }
    public BIObject get() { return obj; }
    public BIObject cell(Column c) { int k = cols.indexOf(c); return k < 0 ? null : cells[k]; }
  }
}
