// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.sys;

import com.tridium.fox.sys.BFoxSession;
import com.tridium.sys.schema.ComponentSlotMap;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import javax.baja.agent.AgentList;
import javax.baja.naming.BISession;
import javax.baja.naming.BOrd;
import javax.baja.naming.SlotPath;
import javax.baja.security.BPermissions;
import javax.baja.space.BComponentSpace;
import javax.baja.user.BUser;

public class BComponent extends BComplex {
  Object handle;
  BComponentSpace space;
  final List<BLink> knobs = new ArrayList<>();

  public BComponent() {}

  // ---- dynamic slots
  public Property add(String name, BValue v) { return add(name, v, 0, null, null); }
  public Property add(String name, BValue v, int flags) { return add(name, v, flags, null, null); }

  public Property add(String name, BValue v, int flags, BFacets facets, Context cx) {
    if (name == null) name = Character.toLowerCase(v.getType().getTypeName().charAt(0)) + v.getType().getTypeName().substring(1) + "?";
    if (name.endsWith("?")) {
      String base = name.substring(0, name.length() - 1);
      name = base;
      for (int i = 1; getSlot(name) != null; i++) name = base + i;
    }
    // If a dynamic slot with this name already exists, this stub removes it and adds the new value
    // in its place. Niagara throws DuplicateSlotException instead, unless the name ends in '?'.
    Slot old = getSlot(name);
    if (old != null) {
      if (old.isFrozen()) throw new IllegalArgumentException("Duplicate frozen slot " + name);
      remove(old.getName());
    }
    Property p = new Property(name, flags, v, facets, true);
    dynamic.put(name, p);
    adopt(p, v);
    childSet(p, null, v, cx);
    added(p, cx);
    return p;
  }

  public void remove(String name) {
    Slot s = getSlot(name);
    if (s == null) return;
    if (s.isFrozen()) throw new IllegalArgumentException("Cannot remove frozen slot " + name);
    dynamic.remove(name);
    flags.remove(name);
    BValue old = values.remove(name);
    if (s.isProperty()) {
      release(old);
      removed((Property) s, old, null);
    }
  }

  public void remove(Property p) { remove(p.getName()); }

  public void remove(BValue v) {
    for (Slot s : slotList()) if (s.isProperty() && values.get(s.name) == v) { remove(s.name); return; }
  }

  void detach(BComplex child) {
    if (child.propertyInParent != null && child.propertyInParent.isDynamic()) remove(child.propertyInParent.getName());
  }

  /**
   * This stub makes no renamed callback after the name changes, while Niagara's rename calls
   * renamed on the parent component.
   */
  public void rename(Property p, String newName) {
    if (!p.isDynamic() || getSlot(newName) != null) throw new IllegalArgumentException("Cannot rename " + p + " to " + newName);
    String old = p.getName();
    LinkedHashMap<String, Slot> copy = new LinkedHashMap<>(dynamic);
    dynamic.clear();
    for (Slot s : copy.values()) {
      if (s == p) s.name = newName;
      dynamic.put(s.name, s);
    }
    BValue v = values.remove(old);
    if (v != null) values.put(newName, v);
    Integer f = flags.remove(old);
    if (f != null) flags.put(newName, f);
  }

  private void release(BValue old) {
    if (old instanceof BLink) ((BLink) old).deactivate();
    if (old instanceof BComplex && ((BComplex) old).parent == this) {
      if (old instanceof BComponent) ((BComponent) old).unmounted();
      ((BComplex) old).parent = null;
      ((BComplex) old).propertyInParent = null;
    }
  }

  void childSet(Property p, BValue old, BValue v, Context cx) {
    if (old instanceof BLink) ((BLink) old).deactivate();
    if (v instanceof BLink) ((BLink) v).activate();
    if (v instanceof BComponent && space != null) space.mount((BComponent) v);
  }

  void unmounted() {
    for (BValue v : values.values()) if (v instanceof BComponent) ((BComponent) v).unmounted();
    if (space != null) {
      space.unmount(this);
      stopped();
    }
  }

  /** Stand-in: called by BComponentSpace. */
  public final void mounted(BComponentSpace s, Object h) { space = s; handle = h; }
  public final void unmountedFrom() { space = null; }

  public final void setHandleInSpace(Object h) {
    if (space != null) space.rehandle(this, h); else handle = h;
  }

  protected void set(Property p, Context cx) {}

  // ---- actions and topics
  public BValue invoke(Action a, BValue arg) { return invoke(a, arg, null); }

  public BValue invoke(Action a, BValue arg, Context cx) {
    if (a == null) throw new NullPointerException("action");
    BComponent root = space == null ? null : space.getRootComponent();
    if (root instanceof BStation && root != Sys.getStation()) return Sys.runIn((BStation) root, () -> invoke(a, arg, cx));
    Method m = find("do" + Character.toUpperCase(a.getName().charAt(0)) + a.getName().substring(1));
    BValue result = null;
    if (m != null) {
      int n = m.getParameterCount();
      Object[] args = n == 0 ? new Object[0] : n == 1 ? new Object[] {arg} : new Object[] {arg, cx};
      try {
        Object r = m.invoke(this, args);
        if (r instanceof BValue) result = (BValue) r;
      } catch (InvocationTargetException e) {
        Throwable t = e.getCause();
        if (t instanceof RuntimeException) throw (RuntimeException) t;
        if (t instanceof Error) throw (Error) t;
        throw new ActionInvokeException(t);
      } catch (IllegalAccessException e) {
        throw new ActionInvokeException(e);
      }
    }
    propagate(a, arg, cx);
    return result;
  }

  private Method find(String name) {
    Method best = null;
    for (Method m : getClass().getMethods()) {
      if (!m.getName().equals(name) || m.getParameterCount() > 2) continue;
      if (m.getParameterCount() == 2 && !Context.class.isAssignableFrom(m.getParameterTypes()[1])) continue;
      if (best == null || m.getParameterCount() > best.getParameterCount()) best = m;
    }
    return best;
  }

  public void fire(Topic t, BValue event, Context cx) {
    fired(t, event, cx);
    propagate(t, event, cx);
  }

  protected void fired(Topic t, BValue event, Context cx) {}

  void propagate(Slot src, BValue v, Context cx) {
    for (BLink l : new ArrayList<>(knobs)) if (l.isActive() && l.getSourceSlotName().equals(src.getName())) l.deliver(v, cx);
  }

  public BValue getActionParameterDefault(Action a) { return a.getParameterDefault(); }

  // ---- links
  public BLink linkTo(BComponent src, Slot srcSlot, Slot targetSlot) { return linkTo(null, src, srcSlot, targetSlot); }

  public BLink linkTo(String name, BComponent src, Slot srcSlot, Slot targetSlot) {
    BLink l = new BLink(src, srcSlot, targetSlot);
    add(name == null ? "link?" : name, l);
    return l;
  }

  public Knob[] getKnobs() {
    List<Knob> r = new ArrayList<>();
    for (BLink l : knobs) if (l.isActive()) r.add(new Knob(l));
    return r.toArray(new Knob[0]);
  }

  /**
   * This always returns an empty array here, while Niagara lists the relations that involve this
   * component.
   */
  public RelationKnob[] getRelationKnobs() { return new RelationKnob[0]; }
  public BLink[] getLinks() { return getChildren(BLink.class); }
  public BRelation[] getComponentRelations() { return getChildren(BRelation.class); }

  // ---- children
  @SuppressWarnings("unchecked")
  public <T> T[] getChildren(Class<T> c) {
    List<T> l = new ArrayList<>();
    for (Slot s : slotList()) {
      BValue v = s.isProperty() ? values.get(s.name) : null;
      if (c.isInstance(v)) l.add((T) v);
    }
    return l.toArray((T[]) Array.newInstance(c, l.size()));
  }

  public BComponent[] getChildComponents() { return getChildren(BComponent.class); }
  public boolean isChildLegal(BComponent c) { return true; }

  public BComplex getMixIn(Type t) {
    for (BValue v : getChildren(BValue.class)) if (v.getType().is(t)) return (BComplex) v;
    return null;
  }

  // ---- naming
  public Object getHandle() { return handle; }
  public BOrd getHandleOrd() { return handle == null ? null : BOrd.make("h:" + handle); }
  public BComponentSpace getComponentSpace() { return space; }
  public boolean isMounted() { return space != null; }
  public BISession getSession() { return space == null ? null : space.getSession(); }

  public SlotPath getSlotPath() {
    if (space == null) return null;
    StringBuilder b = new StringBuilder();
    for (BComplex c = this; c.parent != null; c = c.parent) b.insert(0, "/" + c.getName());
    return new SlotPath(b.length() == 0 ? "/" : b.toString());
  }

  public BOrd getSlotPathOrd() { SlotPath p = getSlotPath(); return p == null ? null : BOrd.make(p.toString()); }
  public BOrd getOrdInSpace() { return getSlotPathOrd(); }
  public BOrd getOrdInSession() { return space == null ? null : BOrd.make(space.getOrdInSession() + "|" + getSlotPath()); }
  public BOrd getNavOrd() { return space == null ? null : BOrd.make(space.getNavOrdText() + "|" + getSlotPath()); }
  public BOrd getAbsoluteOrd() { return space == null ? null : BOrd.make(space.getNavOrdText() + "|h:" + handle); }

  // ---- lifecycle
  public void lease() {}
  /**
   * Both lease methods do nothing here. In Niagara, leasing subscribes a component for a short
   * while, so a proxy component's values are brought up to date.
   */
  public void lease(int depth) {}
  /**
   * Here any mounted component counts as subscribed. In Niagara this is true only while something
   * holds a subscription on the component.
   */
  public boolean isSubscribed() { return space != null; }
  public void unsubscribed() {}
  public boolean isRunning() { return space != null && space.isRunning(); }
  public void started() throws Exception {}
  public void stopped() {}
  public void added(Property p, Context cx) {}
  public void removed(Property p, BValue old, Context cx) {}

  // ---- misc
  public BPermissions getPermissions(Context cx) {
    BUser u = cx == null ? null : cx.getUser();
    if (u == null && getSession() instanceof BFoxSession) u = ((BFoxSession) getSession()).getUser();
    return u == null ? BPermissions.all : u.getPermissionsFor(this);
  }

  public boolean isComponentReadonly() { return space != null && space.isSpaceReadonly(); }
  public BIcon getNavIcon() { return BIcon.std("object.png"); }
  public Object fw(int x) { return x == 1 ? new ComponentSlotMap(this) : null; }
  public AgentList getAgents() { return getAgents(null); }

}
