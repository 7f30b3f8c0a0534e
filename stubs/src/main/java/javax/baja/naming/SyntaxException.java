// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.naming;

public class SyntaxException extends RuntimeException {
  public SyntaxException(String msg) { super(msg); }
}
