// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.nre.util;

import java.util.Comparator;

public class SortUtil {
  /** Comparable values by compareTo, other values (e.g. ord lists) by their text. */
  @SuppressWarnings({"unchecked", "rawtypes"})
  public static final Comparator<Object> ASCENDING = (a, b) -> a == null ? (b == null ? 0 : -1) : b == null ? 1
    : a instanceof Comparable ? ((Comparable) a).compareTo(b) : a.toString().compareTo(b.toString());
  public static final Comparator<Object> DESCENDING = ASCENDING.reversed();

  /** Sorts keys and reorders values the same way. */
  public static <T> void sort(T[] keys, Object[] values, Comparator<? super T> c) {
    Integer[] idx = new Integer[keys.length];
    for (int i = 0; i < idx.length; i++) idx[i] = i;
    T[] k = keys.clone();
    Object[] v = values == null ? null : values.clone();
    java.util.Arrays.sort(idx, (x, y) -> c.compare(k[x], k[y]));
    for (int i = 0; i < idx.length; i++) { keys[i] = k[idx[i]]; if (v != null) values[i] = v[idx[i]]; }
  }
}
