// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.sys;

import javax.baja.naming.BOrd;

public class RelationKnob {
  private final BRelation relation;

  RelationKnob(BRelation r) { relation = r; }

  public BOrd getRelationOrd() { BComplex t = relation.getParent(); return t instanceof BComponent ? ((BComponent) t).getHandleOrd() : BOrd.NULL; }
}
