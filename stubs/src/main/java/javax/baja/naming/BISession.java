// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.naming;

public interface BISession {
  BOrd getAbsoluteOrd();
  BOrd getNavOrd();
  boolean isConnected();
  void connect();
}
