// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.util;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;

/** Wire sheet position of a component. */
public final class BWsAnnotation extends BSimple {
  private final int x, y, width;

  private BWsAnnotation(int x, int y, int width) { this.x = x; this.y = y; this.width = width; }

  public static BWsAnnotation make(int x, int y, int width) { return new BWsAnnotation(x, y, width); }
  public static BWsAnnotation merge(BWsAnnotation a, BWsAnnotation b) { return b != null ? b : a; }
  public boolean equals(Object o) { return o instanceof BWsAnnotation && o.toString().equals(toString()); }
  public int hashCode() { return toString().hashCode(); }
  public String toString() { return x + "," + y + "," + width; }
  public String encodeToString() { return toString(); }
  public BObject decodeFromString(String s) { String[] p = s.split(","); return make(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2])); }
}
