// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.sys;

import java.util.concurrent.ConcurrentHashMap;

/** One instance per module name. */
public final class BModule extends BObject {
  private static final ConcurrentHashMap<String, BModule> modules = new ConcurrentHashMap<>();
  private final String name;

  private BModule(String name) { this.name = name; }

  public static BModule make(String name) { return modules.computeIfAbsent(name, BModule::new); }
  public String getModuleName() { return name; }
  public String toString() { return name; }
}
