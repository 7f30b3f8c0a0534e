// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.gx;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;

public final class BSize extends BSimple {
  public final double width, height;

  private BSize(double w, double h) { width = w; height = h; }

  public static final BSize NULL = new BSize(0, 0), DEFAULT = NULL;
  public static BSize make(double w, double h) { return new BSize(w, h); }
  public boolean equals(Object o) { return o instanceof BSize && ((BSize) o).width == width && ((BSize) o).height == height; }
  public int hashCode() { return toString().hashCode(); }
  public String toString() { return width + "," + height; }
  public String encodeToString() { return toString(); }
  public BObject decodeFromString(String s) { String[] p = s.split(","); return make(Double.parseDouble(p[0]), Double.parseDouble(p[1])); }
}
