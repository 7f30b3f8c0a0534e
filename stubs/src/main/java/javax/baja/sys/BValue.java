// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.sys;

public abstract class BValue extends BObject {
  public BValue newCopy() { return newCopy(false); }
  public abstract BValue newCopy(boolean exact);
  public boolean equivalent(Object o) { return equals(o); }
}
