// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.sys;

public class Topic extends Slot {
  Topic(String name, int flags, BFacets facets, boolean dynamic) { super(name, flags, facets, dynamic); }

  public boolean isTopic() { return true; }
}
