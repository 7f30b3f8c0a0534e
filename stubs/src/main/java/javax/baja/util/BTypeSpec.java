// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.util;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BTypeSpec extends BSimple {
  private final String module, name;

  private BTypeSpec(String module, String name) { this.module = module; this.name = name; }

  public static BTypeSpec make(String module, String name) { return new BTypeSpec(module, name); }
  public static BTypeSpec make(String spec) { int i = spec.indexOf(':'); return make(spec.substring(0, i), spec.substring(i + 1)); }
  public String getModuleName() { return module; }
  public String getTypeName() { return name; }
  public Type getResolvedType() { return Sys.getType(toString()); }
  public BObject getInstance() { return getResolvedType().getInstance(); }
  public boolean equals(Object o) { return o instanceof BTypeSpec && o.toString().equals(toString()); }
  public int hashCode() { return toString().hashCode(); }
  public String toString() { return module + ":" + name; }
  public String encodeToString() { return toString(); }
  public BObject decodeFromString(String s) { return make(s); }

  public static final BTypeSpec DEFAULT = make("baja", "Object");
  public static final Type TYPE = Sys.loadType(BTypeSpec.class);
  public Type getType() { return TYPE; }
}
