// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.control;

import javax.baja.status.BStatusEnum;
import javax.baja.sys.*;

public class BEnumPoint extends BControlPoint {
  public static final Property out = newProperty(0, new BStatusEnum(), null);
  public BStatusEnum getOut() { return (BStatusEnum) get(out); }
  public static final Type TYPE = Sys.loadType(BEnumPoint.class);
  public Type getType() { return TYPE; }
}
