// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.gx;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;

public final class BBrush extends BSimple {
  private final String spec;

  private BBrush(String spec) { this.spec = spec; }

  public static final BBrush NULL = new BBrush("null"), DEFAULT = new BBrush("default");
  public static BBrush makeSolid(BColor c) { return new BBrush(c.toString()); }
  public static BBrush makeInverse(BColor c) { return new BBrush("inverse(" + c + ")"); }
  public boolean isNull() { return this == NULL || spec.equals("null"); }
  public boolean equals(Object o) { return o instanceof BBrush && ((BBrush) o).spec.equals(spec); }
  public int hashCode() { return spec.hashCode(); }
  public String toString() { return spec; }
  public String encodeToString() { return spec; }
  /**
   * Any text becomes the spec unparsed here, while Niagara's BBrush parses the paint it names.
   */
  public BObject decodeFromString(String s) { return s.equals("null") ? NULL : new BBrush(s); }
}
