// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.ui.text;

import javax.baja.gx.BBrush;

public class TextRenderer {
  public BBrush getBackground() { return BBrush.DEFAULT; }
  public BBrush getForeground(Segment seg) { return BBrush.DEFAULT; }
}
