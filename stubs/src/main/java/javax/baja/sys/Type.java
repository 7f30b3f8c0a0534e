// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.sys;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.baja.registry.TypeInfo;
import javax.baja.util.BTypeSpec;

public final class Type {
  private final Class<?> cls;
  private final BModule module;
  private final String name;
  private volatile Map<String, Slot> slots;

  Type(Class<?> cls) {
    this.cls = cls;
    this.module = Sys.getModuleForClass(cls);
    this.name = typeName(cls);
  }

  /**
   * The type name comes from the class name here: a leading B is dropped when a capital letter
   * follows, so BDynamicEnum gives DynamicEnum and BIcon gives Icon. Niagara instead reads type
   * names from each module's declared types.
   */
  static String typeName(Class<?> c) {
    String n = c.getSimpleName();
    return n.length() > 1 && n.charAt(0) == 'B' && Character.isUpperCase(n.charAt(1)) ? n.substring(1) : n;
  }

  public String getTypeName() { return name; }
  public BModule getModule() { return module; }
  public BTypeSpec getTypeSpec() { return BTypeSpec.make(module.getModuleName(), name); }
  public TypeInfo getTypeInfo() { return Sys.getRegistry().getType(toString()); }
  public Class<?> getTypeClass() { return cls; }
  public boolean isAbstract() { return Modifier.isAbstract(cls.getModifiers()) || cls.isInterface(); }
  public boolean is(Type t) { return t != null && t.cls.isAssignableFrom(cls); }
  public String toString() { return module.getModuleName() + ":" + name; }

  public BObject getInstance() {
    try {
      java.lang.reflect.Constructor<?> c = cls.getDeclaredConstructor();
      c.setAccessible(true);
      return (BObject) c.newInstance();
    } catch (Exception e) {
      throw new BajaRuntimeException(e);
    }
  }

  /** Frozen slots of this type and its supertypes, supertypes first, by name. */
  Map<String, Slot> frozen() {
    Map<String, Slot> m = slots;
    if (m == null) {
      m = new LinkedHashMap<>();
      List<Class<?>> chain = new ArrayList<>();
      for (Class<?> c = cls; c != null && BObject.class.isAssignableFrom(c); c = c.getSuperclass()) chain.add(0, c);
      for (Class<?> c : chain) {
        nameSlots(c);
        for (Field f : c.getDeclaredFields()) {
          if (!Modifier.isStatic(f.getModifiers()) || !Slot.class.isAssignableFrom(f.getType())) continue;
          Slot s = read(f);
          if (s != null && !s.dynamic && c.getName().equals(s.declaringClass)) m.put(s.name, s);
        }
      }
      slots = m;
    }
    return m;
  }

  static void nameSlots(Class<?> c) {
    for (Field f : c.getDeclaredFields()) {
      if (!Modifier.isStatic(f.getModifiers()) || !Slot.class.isAssignableFrom(f.getType())) continue;
      Slot s = read(f);
      if (s != null && s.name == null) s.name = f.getName();
    }
  }

  private static Slot read(Field f) {
    try { f.setAccessible(true); return (Slot) f.get(null); } catch (Exception e) { return null; }
  }

  static Class<?> classFor(String name) {
    try {
      return Class.forName(name, true, Type.class.getClassLoader());
    } catch (ClassNotFoundException e) {
      try { return Class.forName(name, true, Thread.currentThread().getContextClassLoader()); }
      catch (ClassNotFoundException e2) { throw new BajaRuntimeException(e2); }
    }
  }

  static String friendly(String n) {
    if (n == null || n.isEmpty()) return n;
    StringBuilder b = new StringBuilder().append(Character.toUpperCase(n.charAt(0)));
    for (int i = 1; i < n.length(); i++) {
      char ch = n.charAt(i);
      if (Character.isUpperCase(ch) && !Character.isUpperCase(n.charAt(i - 1))) b.append(' ');
      b.append(ch);
    }
    return b.toString();
  }
}
