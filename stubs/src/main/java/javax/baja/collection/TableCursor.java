// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.collection;

import javax.baja.sys.BIObject;
import javax.baja.sys.Cursor;

public interface TableCursor<T extends BIObject> extends Cursor<T> {
  BIObject cell(Column column);
}
