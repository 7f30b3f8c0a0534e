// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.ui.text;

public class TextSelection {
  boolean all;
  public void selectAll() { all = true; }
}
