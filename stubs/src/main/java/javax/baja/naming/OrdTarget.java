// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.naming;

import com.tridium.fox.sys.BFoxSession;
import java.util.ArrayList;
import java.util.List;
import javax.baja.security.BPermissions;
import javax.baja.sys.*;
import javax.baja.user.BUser;

/** What an ord resolved to: the object, the component holding it and the slot path inside that component. */
public class OrdTarget implements Context {
  private OrdTarget base;
  private BObject obj;
  private BOrd ord = BOrd.NULL;
  private BComponent comp;
  private Slot slot;
  private Property[] path = new Property[0];

  protected OrdTarget() {}
  protected OrdTarget(OrdTarget t) { this(t.base, t.obj, t.ord, t.comp, t.slot, t.path); }

  public OrdTarget(OrdTarget base, BObject obj) {
    this.base = base;
    this.obj = obj;
    if (base != null) ord = base.getOrd();
    List<Property> p = new ArrayList<>();
    BObject o = obj;
    while (o instanceof BComplex && !(o instanceof BComponent) && ((BComplex) o).getPropertyInParent() != null) {
      p.add(0, ((BComplex) o).getPropertyInParent());
      o = ((BComplex) o).getParent();
    }
    if (o instanceof BComponent) { comp = (BComponent) o; path = p.toArray(path); slot = path.length > 0 ? path[0] : null; }
  }

  OrdTarget(OrdTarget base, BObject obj, BOrd ord, BComponent comp, Slot slot, Property[] path) {
    this.base = base;
    this.obj = obj;
    this.ord = ord;
    this.comp = comp != null ? comp : obj instanceof BComponent ? (BComponent) obj : null;
    this.slot = slot;
    if (path != null) this.path = path;
  }

  OrdTarget withOrd(BOrd o) { ord = o; return this; }

  public BObject get() { return obj; }
  public BComponent getComponent() { return comp != null ? comp : base != null ? base.getComponent() : null; }
  public Slot getSlotInComponent() { return slot; }
  public Property[] getPropertyPathInComponent() { return path; }
  public BOrd getOrd() { return ord; }
  public OrdTarget getBase() { return base; }

  public BPermissions getPermissionsForTarget() {
    BComponent c = getComponent();
    return c == null ? null : c.getPermissions(this);
  }

  public BFacets getFacets() {
    if (comp != null && slot != null) return comp.getSlotFacets(slot);
    return base != null ? base.getFacets() : BFacets.NULL;
  }

  public BUser getUser() {
    BISession s = BOrd.toSession(getComponent());
    if (s instanceof BFoxSession) return ((BFoxSession) s).getUser();
    return base != null ? base.getUser() : null;
  }
}
