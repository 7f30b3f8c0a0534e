// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.control.ext;

import javax.baja.sys.*;

/** Proxy ext of a point not bound to any driver. */
public class BNullProxyExt extends BAbstractProxyExt {
  public static final Type TYPE = Sys.loadType(BNullProxyExt.class);
  public Type getType() { return TYPE; }
}
