// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.registry;

import java.io.File;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.*;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import javax.baja.agent.AgentInfo;
import javax.baja.agent.AgentList;
import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BIObject;

/**
 * The types of every jar or class folder that carries META-INF/niagara-modules.properties (package prefix = module),
 * and the agents their @NiagaraType annotations declare.
 */
public class Registry {
  private static final String MAP = "META-INF/niagara-modules.properties";
  private final Map<String, String> prefixes = new HashMap<>();
  private final Map<String, TypeInfo> bySpec = new LinkedHashMap<>();
  private final Map<String, List<AgentInfo>> agents = new HashMap<>();
  private boolean loaded;

  private ClassLoader loader() {
    ClassLoader l = Thread.currentThread().getContextClassLoader();
    return l != null ? l : Registry.class.getClassLoader();
  }

  public synchronized String moduleOf(String className) {
    scan();
    String best = null;
    for (String p : prefixes.keySet())
      if (className.startsWith(p + ".") && (best == null || p.length() > best.length())) best = p;
    return best == null ? "unknown" : prefixes.get(best);
  }

  public synchronized TypeInfo getType(String spec) { scan(); return bySpec.get(spec); }

  /** Concrete and abstract subtypes of base (base included). */
  public synchronized TypeInfo[] getTypes(TypeInfo base) {
    scan();
    List<TypeInfo> r = new ArrayList<>();
    for (TypeInfo t : bySpec.values()) if (t.is(base)) r.add(t);
    return r.toArray(new TypeInfo[0]);
  }

  /** Agents registered on the type or its supertypes; nearest type first, preferred agents first within a type. */
  public synchronized AgentList getAgents(TypeInfo target) {
    scan();
    AgentList list = new AgentList();
    if (target == null) return list;
    for (Class<?> c = target.getTypeClass(); c != null; c = c.getSuperclass()) {
      addAgents(list, c);
      for (Class<?> i : c.getInterfaces()) addAgents(list, i);
    }
    return list;
  }

  private void addAgents(AgentList list, Class<?> c) {
    if (!BIObject.class.isAssignableFrom(c)) return;
    List<AgentInfo> on = agents.get(moduleOf(c.getName()) + ":" + typeName(c));
    if (on != null) for (AgentInfo a : on) if (list.get(a.getAgentId()) == null) list.add(a);
  }

  Class<?> load(String className) {
    try { return Class.forName(className, true, loader()); }
    catch (ClassNotFoundException e) { throw new IllegalStateException(e); }
  }

  private static String typeName(Class<?> c) {
    String n = c.getSimpleName();
    return n.length() > 1 && n.charAt(0) == 'B' && Character.isUpperCase(n.charAt(1)) ? n.substring(1) : n;
  }

  /**
   * Runs once per Registry instance, on first use, and finds modules through a properties file on
   * the class path, whereas Niagara builds its registry from the installed module jars.
   */
  private void scan() {
    if (loaded) return;
    loaded = true;
    List<String> classes = new ArrayList<>();
    try {
      Enumeration<URL> maps = loader().getResources(MAP);
      while (maps.hasMoreElements()) {
        URL u = maps.nextElement();
        Properties p = new Properties();
        try (InputStream in = u.openStream()) { p.load(in); }
        for (String k : p.stringPropertyNames()) prefixes.put(k, p.getProperty(k).trim());
        if ("jar".equals(u.getProtocol())) {
          try (JarFile jar = ((JarURLConnection) u.openConnection()).getJarFile()) {
            for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements();) addClass(classes, e.nextElement().getName());
          }
        } else if ("file".equals(u.getProtocol())) {
          File root = new File(u.toURI()).getParentFile().getParentFile();
          walk(root, root.getPath().length() + 1, classes);
        }
      }
    } catch (Exception e) {
      throw new IllegalStateException("registry scan failed", e);
    }
    List<AgentOn> pending = new ArrayList<>();
    List<TypeInfo> owners = new ArrayList<>();
    for (String cn : classes) {
      Class<?> c;
      try { c = Class.forName(cn, false, loader()); } catch (Throwable t) { continue; }
      if (!BIObject.class.isAssignableFrom(c) || c.isAnonymousClass() || c.getSimpleName().isEmpty()) continue;
      TypeInfo t = new TypeInfo(moduleOf(cn), typeName(c), cn);
      bySpec.putIfAbsent(t.getTypeSpec(), t);
      NiagaraType nt = c.getAnnotation(NiagaraType.class);
      if (nt != null) for (AgentOn a : nt.agent()) { pending.add(a); owners.add(t); }
    }
    for (int i = 0; i < pending.size(); i++) {
      AgentOn a = pending.get(i);
      for (String on : a.types()) {
        List<AgentInfo> l = agents.computeIfAbsent(on, k -> new ArrayList<>());
        AgentInfo info = new AgentList.Info(owners.get(i), a.defaultAgent() == AgentOn.Preference.PREFERRED, a.requiredPermissions());
        if (a.defaultAgent() == AgentOn.Preference.PREFERRED) l.add(0, info); else l.add(info);
      }
    }
  }

  private void walk(File dir, int cut, List<String> out) {
    File[] fs = dir.listFiles();
    if (fs == null) return;
    for (File f : fs) {
      if (f.isDirectory()) walk(f, cut, out);
      else addClass(out, f.getPath().substring(cut).replace(File.separatorChar, '/'));
    }
  }

  private void addClass(List<String> out, String path) {
    if (path.endsWith(".class") && !path.contains("$")) out.add(path.substring(0, path.length() - 6).replace('/', '.'));
  }
}
