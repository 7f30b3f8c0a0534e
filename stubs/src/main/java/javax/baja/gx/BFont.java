// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.gx;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;

public final class BFont extends BSimple {
  public static final int BOLD = 1, ITALIC = 2;
  private final String name;
  private final double size;
  private final int style;

  private BFont(String name, double size, int style) { this.name = name; this.size = size; this.style = style; }

  public static final BFont DEFAULT = new BFont("sans-serif", 12, 0);
  public static BFont make(String name, double size) { return new BFont(name, size, 0); }
  public static BFont make(String name, double size, int style) { return new BFont(name, size, style); }
  public static BFont make(BFont f, int style) { return new BFont(f.name, f.size, style); }
  public boolean isBold() { return (style & BOLD) != 0; }
  public boolean equals(Object o) { return o instanceof BFont && o.toString().equals(toString()); }
  public int hashCode() { return toString().hashCode(); }
  public String toString() { return (isBold() ? "bold " : "") + ((style & ITALIC) != 0 ? "italic " : "") + size + "pt " + name; }
  public String encodeToString() { return toString(); }
  /**
   * In this stub decoding ignores the text and always returns DEFAULT, while Niagara's BFont
   * parses the encoded font.
   */
  public BObject decodeFromString(String s) { return DEFAULT; }
}
