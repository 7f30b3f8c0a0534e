// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.ui;

/** Base of the drop downs. */
public class BDropDown extends BWidget {
  boolean dropDownEnabled = true;
  public void setDropDownEnabled(boolean b) { dropDownEnabled = b; }
}
