// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.util;

public class CannotValidateException extends Exception {
  public CannotValidateException(String msg) { super(msg); }
}
