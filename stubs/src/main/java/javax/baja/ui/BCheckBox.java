// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.ui;

/** Check box; with a ToggleCommand its selected state is the command's. */
public class BCheckBox extends BAbstractButton {
  boolean selected;

  public BCheckBox() {}
  public BCheckBox(String text) { super(text); }
  public BCheckBox(ToggleCommand c) { super(c); }

  public boolean getSelected() { return command instanceof ToggleCommand ? ((ToggleCommand) command).isSelected() : selected; }
  public boolean isSelected() { return getSelected(); }
  public void setSelected(boolean b) {
    if (command instanceof ToggleCommand) ((ToggleCommand) command).setSelected(b); else selected = b;
  }
  void toggle() { if (!(command instanceof ToggleCommand)) selected = !selected; }
}
