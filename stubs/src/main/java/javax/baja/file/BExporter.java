// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.file;

import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public abstract class BExporter extends BObject {
  public static final Type TYPE = Sys.loadType(BExporter.class);
  public Type getType() { return TYPE; }
}
