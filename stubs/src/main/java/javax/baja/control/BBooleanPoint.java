// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.control;

import javax.baja.status.BStatusBoolean;
import javax.baja.sys.*;

public class BBooleanPoint extends BControlPoint {
  public static final Property out = newProperty(0, new BStatusBoolean(), null);
  public BStatusBoolean getOut() { return (BStatusBoolean) get(out); }
  public static final Type TYPE = Sys.loadType(BBooleanPoint.class);
  public Type getType() { return TYPE; }
}
