// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.sys;

import java.net.InetAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;
import javax.baja.license.LicenseManager;
import javax.baja.registry.Registry;
import javax.baja.space.BComponentSpace;

public final class Sys {
  private static final Map<Class<?>, Type> types = new ConcurrentHashMap<>();
  private static final Registry registry = new Registry();
  private static final LicenseManager licenseManager = new LicenseManager();
  private static BStation station;
  private static final List<BStation> stations = new CopyOnWriteArrayList<>();
  private static final ThreadLocal<BStation> running = new ThreadLocal<>();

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
  /**
   * Always "en" in this stub, whatever the host or user settings; Niagara reports the configured
   * default language.
   */
  public static String getLanguage() { return "en"; }

  public static InetAddress getLocalHost() {
    try { return InetAddress.getLocalHost(); } catch (Exception e) { return InetAddress.getLoopbackAddress(); }
  }

  /** Stand-in: mounts the in-process station in its component space and starts it; the stations added before go. */
  public static void setStation(BStation s) {
    station = s;
    stations.clear();
    if (s != null) addStation(s);
  }

  /** Stand-in: mounts and starts another station in this process (a remote station of the first, by its station name). */
  public static void addStation(BStation s) {
    stations.add(s);
    new BComponentSpace("station", s).start();
  }

  /** Stand-in: the stations of this process (the first is setStation's). */
  public static List<BStation> getStations() { return stations; }

  /** The station the calling code runs in: that of the action being invoked, else setStation's. */
  public static BStation getStation() { return running.get() != null ? running.get() : station; }

  /** Stand-in: runs r in station s, as an action runs in the station holding its component. */
  public static <T> T runIn(BStation s, Supplier<T> r) {
    BStation before = running.get();
    running.set(s);
    try { return r.get(); } finally { running.set(before); }
  }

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
