// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.workbench;

public class CannotSaveException extends Exception {
  public CannotSaveException(String msg) { super(msg); }
}
