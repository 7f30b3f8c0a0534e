// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.sys;

import javax.baja.naming.BOrd;

/**
 * A link held by its target component: when the source slot fires (topic), is invoked (action) or changes
 * (property), the target slot is invoked, fired or set.
 */
public class BLink extends BRelation {
  public static final Property sourceSlotName = newProperty(0, "", null);
  public static final Property targetSlotName = newProperty(0, "", null);
  public static final Property enabled = newProperty(0, true, null);
  BComponent source;
  private BComponent activeOn;

  public BLink() { setRelationId("n:dataLink"); }

  public BLink(BComponent src, Slot srcSlot, Slot targetSlot) {
    this();
    source = src;
    if (src.getHandleOrd() != null) setSourceOrd(src.getHandleOrd());
    setString(sourceSlotName, srcSlot.getName(), null);
    setString(targetSlotName, targetSlot.getName(), null);
  }

  public String getSourceSlotName() { return getString(sourceSlotName); }
  public String getTargetSlotName() { return getString(targetSlotName); }
  public boolean getEnabled() { return getBoolean(enabled); }
  public BComponent getTargetComponent() { return getParent() instanceof BComponent ? (BComponent) getParent() : null; }
  public boolean isActive() { return activeOn != null && getEnabled(); }

  public BComponent getSourceComponent() {
    BComponent t = getTargetComponent();
    if (t != null && t.space != null && !getSourceOrd().isNull()) {
      // Only handle ords are looked up here, by dropping the two-character scheme prefix, whereas
      // real Niagara resolves any source ord.
      BComponent s = t.space.findByHandle(getSourceOrd().toString().substring(2));
      if (s != null) return s;
    }
    return source;
  }

  public void activate() {
    deactivate();
    BComponent s = getSourceComponent();
    if (s != null && getTargetComponent() != null) { activeOn = s; s.knobs.add(this); }
  }

  public void deactivate() {
    if (activeOn != null) activeOn.knobs.remove(this);
    activeOn = null;
  }

  void deliver(BValue v, Context cx) {
    BComponent t = getTargetComponent();
    Slot s = t == null ? null : t.getSlot(getTargetSlotName());
    if (s == null) return;
    if (s.isAction()) t.invoke((Action) s, v, cx);
    else if (s.isTopic()) t.fire((Topic) s, v, cx);
    else if (v != null) t.set((Property) s, v.newCopy(), cx);
  }

  public BValue newCopy(boolean exact) {
    BLink l = (BLink) super.newCopy(exact);
    l.source = source;
    return l;
  }

  public static final Type TYPE = Sys.loadType(BLink.class);
  public Type getType() { return TYPE; }
}
