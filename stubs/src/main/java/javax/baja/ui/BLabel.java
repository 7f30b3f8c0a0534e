// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.ui;

import javax.baja.gx.BFont;
import javax.baja.gx.BImage;
import javax.baja.ui.enums.BHalign;

public class BLabel extends BWidget {
  String text = "";
  BImage image;
  BFont font;
  BHalign halign = BHalign.center;
  int wrap = -1;

  public BLabel() {}
  public BLabel(String text) { setText(text); }
  public BLabel(String text, BHalign halign) { this(text); this.halign = halign; }
  public BLabel(String text, BFont font) { this(text); this.font = font; }
  public BLabel(BImage image, String text) { this(text); this.image = image; }

  public String getText() { return text; }
  public void setText(String t) { text = str(t); }
  public BImage getImage() { return image; }
  public void setImage(BImage i) { image = i; }
  public BFont getFont() { return font; }
  public void setFont(BFont f) { font = f; }
  public BHalign getHalign() { return halign; }
  public void setHalign(BHalign a) { halign = a; }
  /** Word wrap at the given width in pixels (-1: off). */
  public void setWordWrapEnabled(boolean b, int width) { wrap = b ? width : -1; }
  /**
   * Estimates the size as 7 pixels per character plus 4, or 24 with an image, and a fixed height
   * of 18; Niagara measures the text with its font instead.
   */
  public void computePreferredSize() { setPreferredSize(7 * text.length() + (image == null ? 4 : 24), 18); }
}
