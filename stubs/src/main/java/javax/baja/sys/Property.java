// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.sys;

public class Property extends Slot {
  final BValue def;

  Property(String name, int flags, BValue def, BFacets facets, boolean dynamic) {
    super(name, flags, facets, dynamic);
    this.def = def;
  }

  public BValue getDefaultValue() { return def; }
  public Type getType() { return def == null ? null : def.getType(); }
  public boolean isProperty() { return true; }
}
