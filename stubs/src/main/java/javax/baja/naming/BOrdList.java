// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.naming;

import java.util.Arrays;
import java.util.Iterator;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Context;

/** An immutable list of ords, encoded one per line. */
public final class BOrdList extends BSimple implements Iterable<BOrd> {
  public static final BOrdList NULL = new BOrdList(new BOrd[0]);
  public static final BOrdList DEFAULT = NULL;

  private final BOrd[] ords;

  private BOrdList(BOrd[] ords) { this.ords = ords; }

  public static BOrdList make(BOrd ord) { return new BOrdList(new BOrd[] { ord }); }
  public static BOrdList make(BOrd[] ords) { return new BOrdList(ords.clone()); }

  public int size() { return ords.length; }
  public BOrd get(int i) { return ords[i]; }
  public Iterator<BOrd> iterator() { return Arrays.asList(ords).iterator(); }

  public String encodeToString() {
    StringBuilder b = new StringBuilder();
    for (BOrd o : ords) b.append(b.length() == 0 ? "" : "\n").append(o);
    return b.toString();
  }
  public BObject decodeFromString(String s) {
    if (s.isEmpty()) return NULL;
    String[] p = s.split("\n");
    BOrd[] r = new BOrd[p.length];
    for (int i = 0; i < p.length; i++) r[i] = BOrd.make(p[i]);
    return new BOrdList(r);
  }
  public String toString(Context cx) { return encodeToString(); }
  public String toString() { return encodeToString(); }
  public boolean equals(Object o) { return o instanceof BOrdList && Arrays.equals(ords, ((BOrdList) o).ords); }
  public int hashCode() { return Arrays.hashCode(ords); }
}
