// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.history;

import javax.baja.sys.BajaRuntimeException;

public class HistoryException extends BajaRuntimeException {
  public HistoryException(Throwable cause) { super(cause); }
}
