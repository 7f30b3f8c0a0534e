// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.security;

public class PermissionException extends RuntimeException {
  public PermissionException(String msg) { super(msg); }
}
