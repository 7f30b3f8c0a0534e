// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.sys;

public class ActionInvokeException extends RuntimeException {
  public ActionInvokeException() {}
  public ActionInvokeException(String msg) { super(msg); }
  public ActionInvokeException(Throwable cause) { super(cause); }
  public ActionInvokeException(String msg, Throwable cause) { super(msg, cause); }
}
