// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.ui;

public class BNullWidget extends BWidget {
  public void computePreferredSize() { setPreferredSize(0, 0); }
}
