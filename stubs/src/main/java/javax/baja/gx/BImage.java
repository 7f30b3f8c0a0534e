// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.gx;

import javax.baja.naming.BOrd;
import javax.baja.sys.BIcon;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;

/** An image is only its ord; nothing is loaded or drawn. */
public final class BImage extends BSimple {
  private final String ord;

  private BImage(String ord) { this.ord = ord; }

  public static final BImage NULL = new BImage("");
  public static BImage make(String ord) { return new BImage(ord); }
  public static BImage make(BIcon icon) { return new BImage(icon.getOrd()); }
  public static BImage make(BOrd ord) { return new BImage(ord.toString()); }
  public BOrd getOrd() { return BOrd.make(ord); }
  public BImage getDisabledImage() { return new BImage(ord + "#disabled"); }
  public BImage getHighlightedImage() { return new BImage(ord + "#highlighted"); }
  public boolean equals(Object o) { return o instanceof BImage && ((BImage) o).ord.equals(ord); }
  public int hashCode() { return ord.hashCode(); }
  public String toString() { return ord; }
  public String encodeToString() { return ord; }
  public BObject decodeFromString(String s) { return make(s); }
}
