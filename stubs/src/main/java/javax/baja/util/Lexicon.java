// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.util;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import javax.baja.sys.BModule;
import javax.baja.sys.Sys;

/** A module's texts, read from "<module>.lexicon" (properties, UTF-8) on the class path. */
public final class Lexicon {
  private static final Map<String, Lexicon> cache = new ConcurrentHashMap<>();
  public final BModule module;
  private final Properties texts = new Properties();

  private Lexicon(String name) {
    module = BModule.make(name);
    ClassLoader l = Thread.currentThread().getContextClassLoader();
    try (InputStream in = (l != null ? l : Lexicon.class.getClassLoader()).getResourceAsStream(name + ".lexicon")) {
      if (in != null) texts.load(new InputStreamReader(in, StandardCharsets.UTF_8));
    } catch (java.io.IOException e) {
      throw new IllegalStateException(e);
    }
  }

  public static Lexicon make(String module) { return cache.computeIfAbsent(module, Lexicon::new); }
  public static Lexicon make(Class<?> c) { return make(Sys.getModuleForClass(c).getModuleName()); }

  /** The text, or null when the key is missing. */
  public String get(String key) { return texts.getProperty(key); }
  /** The text, or the key itself when it is missing. */
  public String getText(String key) { return texts.getProperty(key, key); }
  public String getText(String key, Object[] args) { return MessageFormat.format(getText(key), args); }
}
