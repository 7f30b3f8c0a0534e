// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.control;

import javax.baja.status.BStatusNumeric;
import javax.baja.sys.*;

public class BNumericPoint extends BControlPoint {
  public static final Property out = newProperty(0, new BStatusNumeric(), null);
  public BStatusNumeric getOut() { return (BStatusNumeric) get(out); }
  public static final Type TYPE = Sys.loadType(BNumericPoint.class);
  public Type getType() { return TYPE; }
}
