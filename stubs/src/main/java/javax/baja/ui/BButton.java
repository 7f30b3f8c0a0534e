// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.ui;

import javax.baja.gx.BImage;

public class BButton extends BAbstractButton {
  public BButton() {}
  public BButton(String text) { super(text); }
  public BButton(Command c) { super(c); }
  public BButton(BImage image, String text) { super(text); this.image = image; }
}
