// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.gx;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;

public final class BInsets extends BSimple {
  public final double top, right, bottom, left;

  private BInsets(double t, double r, double b, double l) { top = t; right = r; bottom = b; left = l; }

  public static final BInsets NULL = new BInsets(0, 0, 0, 0), DEFAULT = NULL;
  public static BInsets make(double t, double r, double b, double l) { return new BInsets(t, r, b, l); }
  public static BInsets make(BInsets i) { return make(i.top, i.right, i.bottom, i.left); }
  public boolean equals(Object o) { return o instanceof BInsets && o.toString().equals(toString()); }
  public int hashCode() { return toString().hashCode(); }
  public String toString() { return top + " " + right + " " + bottom + " " + left; }
  public String encodeToString() { return toString(); }
  public BObject decodeFromString(String s) { String[] p = s.split(" "); return make(Double.parseDouble(p[0]), Double.parseDouble(p[1]), Double.parseDouble(p[2]), Double.parseDouble(p[3])); }
}
