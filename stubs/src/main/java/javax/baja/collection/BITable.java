// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.collection;

import javax.baja.sys.BIObject;

public interface BITable<T extends BIObject> extends BIObject {
  TableCursor<T> cursor();
  ColumnList getColumns();
}
