// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.ui;

public class BSubMenuItem extends BAbstractButton {
  BMenu menu;
  public BSubMenuItem(BMenu m) { super(m.getText()); menu = m; }
  public BMenu getSubMenu() { return menu; }
}
