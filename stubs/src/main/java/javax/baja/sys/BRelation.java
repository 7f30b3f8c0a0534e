// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.sys;

import javax.baja.naming.BOrd;

/** A relation stored on its target component, pointing at its source (endpoint). */
public class BRelation extends BStruct {
  public static final Property sourceOrd = newProperty(0, BOrd.NULL, null);
  public static final Property relationId = newProperty(0, "", null);

  public BOrd getSourceOrd() { return (BOrd) get(sourceOrd); }
  public void setSourceOrd(BOrd o) { set(sourceOrd, o, null); }
  public String getRelationId() { return getString(relationId); }
  public void setRelationId(String v) { setString(relationId, v, null); }
  public Endpoint getEndpointOrd() { return new Endpoint(getSourceOrd()); }
  public void activateRelation() {}

  public static class Endpoint {
    private final BOrd ord;
    Endpoint(BOrd ord) { this.ord = ord; }
    public BOrd getOrd() { return ord; }
  }

  public static final Type TYPE = Sys.loadType(BRelation.class);
  public Type getType() { return TYPE; }
}
