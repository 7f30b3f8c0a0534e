// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.sys;

public abstract class BEnum extends BSimple {
  public abstract int getOrdinal();
  public abstract String getTag();
  public abstract BEnumRange getRange();
  public String getDisplayTag(Context cx) { return getRange().getDisplayTag(getOrdinal(), cx); }
  public String toString() { return getTag(); }
  public String encodeToString() { return getTag(); }
  public boolean equals(Object o) { return o instanceof BEnum && ((BEnum) o).getOrdinal() == getOrdinal() && o.getClass() == getClass(); }
  public int hashCode() { return getOrdinal(); }
}
