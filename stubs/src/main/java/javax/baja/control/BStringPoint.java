// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.control;

import javax.baja.status.BStatusString;
import javax.baja.sys.*;

public class BStringPoint extends BControlPoint {
  public static final Property out = newProperty(0, new BStatusString(), null);
  public BStatusString getOut() { return (BStatusString) get(out); }
  public static final Type TYPE = Sys.loadType(BStringPoint.class);
  public Type getType() { return TYPE; }
}
