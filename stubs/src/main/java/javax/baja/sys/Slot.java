// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.sys;

/** A named slot: frozen ones are static fields of their class (name = field name), dynamic ones live on one object. */
public abstract class Slot {
  String name;
  final String declaringClass;
  final int flags;
  final BFacets facets;
  final boolean dynamic;

  Slot(String name, int flags, BFacets facets, boolean dynamic) {
    this.name = name;
    this.flags = flags;
    this.facets = facets == null ? BFacets.NULL : facets;
    this.dynamic = dynamic;
    this.declaringClass = dynamic ? null : callerClass();
  }

  private static String callerClass() {
    for (StackTraceElement e : new Throwable().getStackTrace()) {
      String c = e.getClassName();
      if (!c.equals(BComplex.class.getName()) && !c.equals(Slot.class.getName()) && !c.equals(Property.class.getName())
          && !c.equals(Action.class.getName()) && !c.equals(Topic.class.getName())) return c;
    }
    return null;
  }

  public String getName() {
    if (name == null && declaringClass != null) {
      Type.nameSlots(Type.classFor(declaringClass));
    }
    return name;
  }

  public int getFlags() { return flags; }
  public BFacets getFacets() { return facets; }
  public boolean isDynamic() { return dynamic; }
  public boolean isFrozen() { return !dynamic; }
  public boolean isProperty() { return false; }
  public boolean isAction() { return false; }
  public boolean isTopic() { return false; }
  public Property asProperty() { return (Property) this; }
  public Action asAction() { return (Action) this; }
  /**
   * Here this is only the slot name made friendly, so "fooBar" becomes "Foo Bar"; Niagara first
   * looks the name up in the module lexicon.
   */
  public String getDefaultDisplayName(Context cx) { return Type.friendly(getName()); }
  public String toString() { return getName(); }
}
