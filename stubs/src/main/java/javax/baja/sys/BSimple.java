// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.sys;

import java.io.IOException;

/** Immutable value. */
public abstract class BSimple extends BValue {
  public BValue newCopy(boolean exact) { return this; }
  public abstract String encodeToString() throws IOException;
  public abstract BObject decodeFromString(String s) throws IOException;
}
