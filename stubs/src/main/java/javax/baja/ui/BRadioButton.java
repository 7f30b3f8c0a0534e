// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.ui;

public class BRadioButton extends BCheckBox {
  public BRadioButton(ToggleCommand c) { super(c); }
  void toggle() { if (!(command instanceof ToggleCommand)) selected = true; }
}
