// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.sys;

import java.net.InetAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.baja.license.LicenseManager;
import javax.baja.registry.Registry;
import javax.baja.space.BComponentSpace;

public final class Sys {
  private static final Map<Class<?>, Type> types = new ConcurrentHashMap<>();
  private static final Registry registry = new Registry();
  private static final LicenseManager licenseManager = new LicenseManager();
  private static BStation station;

  private Sys() {}

  public static Type loadType(Class<?> c) { return types.computeIfAbsent(c, Type::new); }

  public static Type getType(String spec) {
    javax.baja.registry.TypeInfo t = registry.getType(spec);
    if (t == null) throw new BajaRuntimeException("Unknown type " + spec);
    return t.getType();
  }

  public static BModule getModuleForClass(Class<?> c) { return BModule.make(registry.moduleOf(c.getName())); }
  public static Registry getRegistry() { return registry; }
  public static LicenseManager getLicenseManager() { return licenseManager; }
  public static String getLanguage() { return "en"; }

  public static InetAddress getLocalHost() {
    try { return InetAddress.getLocalHost(); } catch (Exception e) { return InetAddress.getLoopbackAddress(); }
  }

  /** Stand-in: mounts the in-process station in its component space and starts it. */
  public static void setStation(BStation s) {
    station = s;
    if (s != null) new BComponentSpace("station", s).start();
  }

  public static BStation getStation() { return station; }

  public static BComponent getService(Type t) {
    BComponent c = station == null ? null : find(station, t);
    if (c == null) throw new BajaRuntimeException("Service not found: " + t);
    return c;
  }

  private static BComponent find(BComponent c, Type t) {
    if (c.getType().is(t)) return c;
    for (BComponent k : c.getChildComponents()) {
      BComponent r = find(k, t);
      if (r != null) return r;
    }
    return null;
  }
}
