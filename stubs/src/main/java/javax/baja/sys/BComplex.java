// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.sys;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.baja.naming.SlotPath;

/** Holds property values by slot name; frozen slots come from the type, dynamic ones from add(). */
public abstract class BComplex extends BValue {
  final LinkedHashMap<String, Slot> dynamic = new LinkedHashMap<>();
  final HashMap<String, BValue> values = new HashMap<>();
  final HashMap<String, Integer> flags = new HashMap<>();
  BComplex parent;
  Property propertyInParent;
  private boolean frozenReady;

  protected static Property newProperty(int flags, BValue def, BFacets facets) { return new Property(null, flags, def, facets, false); }
  protected static Property newProperty(int flags, BValue def) { return newProperty(flags, def, null); }
  protected static Property newProperty(int flags, String def, BFacets facets) { return newProperty(flags, BString.make(def), facets); }
  protected static Property newProperty(int flags, boolean def, BFacets facets) { return newProperty(flags, BBoolean.make(def), facets); }
  protected static Property newProperty(int flags, int def, BFacets facets) { return newProperty(flags, BInteger.make(def), facets); }
  protected static Property newProperty(int flags, long def, BFacets facets) { return newProperty(flags, BLong.make(def), facets); }
  protected static Property newProperty(int flags, double def, BFacets facets) { return newProperty(flags, BDouble.make(def), facets); }
  protected static Action newAction(int flags, BValue def, BFacets facets) { return new Action(null, flags, def, facets, false); }
  protected static Action newAction(int flags, BValue def) { return newAction(flags, def, null); }
  protected static Action newAction(int flags, BFacets facets) { return newAction(flags, null, facets); }
  protected static Topic newTopic(int flags, BFacets facets) { return new Topic(null, flags, facets, false); }

  final Map<String, Slot> frozenSlots() {
    Map<String, Slot> m = getType().frozen();
    if (!frozenReady) {
      frozenReady = true;
      for (Slot s : m.values())
        if (s.isProperty() && !values.containsKey(s.name)) {
          BValue d = ((Property) s).def;
          if (d != null) adopt((Property) s, d instanceof BSimple ? d : d.newCopy(true));
        }
    }
    return m;
  }

  void adopt(Property p, BValue v) {
    values.put(p.getName(), v);
    if (v instanceof BComplex) {
      BComplex c = (BComplex) v;
      // This stub silently moves a value that already has another parent, while Niagara throws
      // when an already parented BComplex is set or added.
      if (c.parent != null && c.parent != this && c instanceof BComponent) ((BComponent) c.parent).detach(c);
      c.parent = this;
      c.propertyInParent = p;
    }
  }

  // ---- slots
  public Slot getSlot(String name) {
    if (name == null) return null;
    Slot s = frozenSlots().get(name);
    return s != null ? s : dynamic.get(name);
  }

  public Property getProperty(String name) { Slot s = getSlot(name); return s != null && s.isProperty() ? (Property) s : null; }
  public Action getAction(String name) { Slot s = getSlot(name); return s != null && s.isAction() ? (Action) s : null; }

  List<Slot> slotList() {
    List<Slot> l = new ArrayList<>(frozenSlots().values());
    l.addAll(dynamic.values());
    return l;
  }

  @SuppressWarnings("unchecked")
  private <T extends Slot> List<T> of(Class<T> c) {
    List<T> l = new ArrayList<>();
    for (Slot s : slotList()) if (c.isInstance(s)) l.add((T) s);
    return l;
  }

  public SlotCursor<Slot> getSlots() { return new SlotCursor<>(this, slotList()); }
  public SlotCursor<Property> getProperties() { return new SlotCursor<>(this, of(Property.class)); }
  public SlotCursor<Action> getActions() { return new SlotCursor<>(this, of(Action.class)); }
  public Property[] getPropertiesArray() { return of(Property.class).toArray(new Property[0]); }
  public Action[] getActionsArray() { return of(Action.class).toArray(new Action[0]); }

  public Property[] getDynamicPropertiesArray() {
    List<Property> l = new ArrayList<>();
    for (Slot s : dynamic.values()) if (s.isProperty()) l.add((Property) s);
    return l.toArray(new Property[0]);
  }

  public Property[] getFrozenPropertiesArray() {
    List<Property> l = new ArrayList<>();
    for (Slot s : frozenSlots().values()) if (s.isProperty()) l.add((Property) s);
    return l.toArray(new Property[0]);
  }

  public int getFlags(Slot s) { Integer f = flags.get(s.getName()); return f != null ? f : s.getFlags(); }
  public void setFlags(Slot s, int f) { flags.put(s.getName(), f); }
  public BFacets getSlotFacets(Slot s) { return s.getFacets(); }

  // ---- values
  public BValue get(String name) { frozenSlots(); return values.get(name); }
  public BValue get(Property p) { return get(p.getName()); }
  public void set(String name, BValue v) { set(name, v, null); }
  public void set(Property p, BValue v) { set(p.getName(), v, null); }
  public void set(Property p, BValue v, Context cx) { set(p.getName(), v, cx); }

  public void set(String name, BValue v, Context cx) {
    Property p = getProperty(name);
    if (p == null) throw new IllegalArgumentException("No property " + name + " on " + getType());
    BValue old = values.get(name);
    if (old == v) return;
    if (old instanceof BComplex && ((BComplex) old).parent == this) {
      if (old instanceof BComponent) ((BComponent) old).unmounted();
      ((BComplex) old).parent = null;
    }
    adopt(p, v);
    childSet(p, old, v, cx);
    changed(p, cx);
    if (this instanceof BComponent) ((BComponent) this).propagate(p, v, cx);
  }

  void childSet(Property p, BValue old, BValue v, Context cx) {}

  public String getString(Property p) { BValue v = get(p); return v == null ? null : v.toString(); }
  public void setString(Property p, String v, Context cx) { set(p, BString.make(v), cx); }
  public boolean getBoolean(Property p) { return ((BBoolean) get(p)).getBoolean(); }
  public void setBoolean(Property p, boolean v, Context cx) { set(p, BBoolean.make(v), cx); }
  public int getInt(Property p) { return ((BInteger) get(p)).getInt(); }
  public void setInt(Property p, int v, Context cx) { set(p, BInteger.make(v), cx); }
  public long getLong(Property p) { return ((BLong) get(p)).getLong(); }
  public double getDouble(Property p) { return ((BDouble) get(p)).getDouble(); }
  public void setDouble(Property p, double v, Context cx) { set(p, BDouble.make(v), cx); }
  public float getFloat(Property p) { return ((BFloat) get(p)).getFloat(); }

  protected void changed(Property p, Context cx) {}

  // ---- tree
  public String getName() { return propertyInParent == null ? null : propertyInParent.getName(); }
  public BComplex getParent() { return parent; }
  public Property getPropertyInParent() { return propertyInParent; }
  public BComplex loadSlots() { return this; }

  public String getDisplayName(Context cx) {
    if (parent == null) return getType().getTypeName();
    return parent.getDisplayName(propertyInParent, cx);
  }

  public String getDisplayName(Slot s, Context cx) {
    // This stub reads display names from a BFacets, while Niagara keeps a component's displayNames
    // slot as a BNameMap.
    BValue names = get("displayNames");
    if (names instanceof BFacets && ((BFacets) names).get(s.getName()) != null) return ((BFacets) names).get(s.getName()).toString();
    return s.isDynamic() ? SlotPath.unescape(s.getName()) : s.getDefaultDisplayName(cx);
  }

  public String toString(Context cx) { return getDisplayName(cx); }
  public String toString() { return getType() + (getName() == null ? "" : " " + getName()); }

  // ---- copies
  public BValue newCopy(boolean exact) {
    BComplex c = (BComplex) getType().getInstance();
    copyInto(c, exact);
    return c;
  }

  void copyInto(BComplex c, boolean exact) {
    frozenSlots();
    for (Slot s : slotList()) {
      if (!s.isProperty()) { if (s.dynamic) c.dynamic.put(s.name, s); continue; }
      BValue v = values.get(s.name);
      BValue copy = v == null ? null : v.newCopy(exact);
      Property p = (Property) s;
      if (s.dynamic) {
        Property np = new Property(s.name, s.flags, copy, s.facets, true);
        c.dynamic.put(s.name, np);
        p = np;
      } else c.frozenSlots();
      if (copy != null) c.adopt(p, copy);
    }
    c.flags.putAll(flags);
  }

  public boolean equivalent(Object o) {
    if (o == this) return true;
    if (!(o instanceof BComplex) || ((BComplex) o).getType() != getType()) return false;
    BComplex c = (BComplex) o;
    for (Slot s : slotList()) {
      if (!s.isProperty()) continue;
      BValue a = get(s.name), b = c.get(s.name);
      if (a == null ? b != null : !a.equivalent(b)) return false;
    }
    return c.slotList().size() == slotList().size();
  }
}
