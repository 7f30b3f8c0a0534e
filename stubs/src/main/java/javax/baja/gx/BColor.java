// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.gx;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;

public final class BColor extends BSimple {
  private final String css;

  private BColor(String css) { this.css = css; }

  public static BColor make(String css) { return new BColor(css); }
  public static final BColor lightGray = make("#d3d3d3"), lightGrey = lightGray, white = make("#ffffff"), black = make("#000000"),
      red = make("#ff0000"), green = make("#008000");
  public BBrush toBrush() { return BBrush.makeSolid(this); }
  /**
   * Equality compares the stored text, so "#fff" and "#ffffff" differ in this stub, while
   * Niagara's BColor compares parsed colors.
   */
  public boolean equals(Object o) { return o instanceof BColor && ((BColor) o).css.equals(css); }
  public int hashCode() { return css.hashCode(); }
  public String toString() { return css; }
  public String encodeToString() { return css; }
  public BObject decodeFromString(String s) { return make(s); }
}
