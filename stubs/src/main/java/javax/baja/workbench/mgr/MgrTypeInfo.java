// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.workbench.mgr;

import javax.baja.sys.BComponent;
import javax.baja.sys.Type;

/** A type the manager can create. */
public class MgrTypeInfo {
  final Type type;

  MgrTypeInfo(Type t) { type = t; }

  public static MgrTypeInfo[] makeArray(Type t) { return new MgrTypeInfo[] { new MgrTypeInfo(t) }; }
  public BComponent newInstance() { return (BComponent) type.getInstance(); }
}
