// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.sys;

public class Action extends Slot {
  final BValue def;

  Action(String name, int flags, BValue def, BFacets facets, boolean dynamic) {
    super(name, flags, facets, dynamic);
    this.def = def;
  }

  public BValue getParameterDefault() { return def == null ? null : def.newCopy(); }
  public boolean isAction() { return true; }
}
