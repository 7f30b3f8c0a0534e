// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.util;

import com.tridium.fox.sys.BFoxSession;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** Text with %script% parts: %user()% is the session's user, %a.b% reads slot b of slot a of the base. */
public final class BFormat extends BSimple {
  private final String pattern;

  private BFormat(String p) { pattern = p == null ? "" : p; }

  public static BFormat make(String p) { return new BFormat(p); }
  public static String format(String pattern, BObject base) { return format(pattern, base, null); }
  public static String format(String pattern, BObject base, Context cx) { return make(pattern).format(base, cx); }
  public String format(Object base) { return format(base, null); }

  public String format(Object base, Context cx) {
    StringBuilder b = new StringBuilder();
    int i = 0;
    while (i < pattern.length()) {
      int s = pattern.indexOf('%', i), e = s < 0 ? -1 : pattern.indexOf('%', s + 1);
      if (s < 0 || e < 0) { b.append(pattern.substring(i)); break; }
      b.append(pattern, i, s);
      b.append(s + 1 == e ? "%" : eval(pattern.substring(s + 1, e), base, cx));
      i = e + 1;
    }
    return b.toString();
  }

  /**
   * Only user() and dotted slot paths are evaluated here; the framework's BFormat also understands
   * other script calls, such as lexicon(module:key), which this stub does not handle.
   */
  private static String eval(String script, Object base, Context cx) {
    if (script.equals("user()")) {
      if (base instanceof BComponent && ((BComponent) base).getSession() instanceof BFoxSession)
        return ((BFoxSession) ((BComponent) base).getSession()).getUsername();
      return cx != null && cx.getUser() != null ? cx.getUser().getUsername() : "";
    }
    Object v = base;
    for (String part : script.split("\\.")) {
      if (v instanceof BFacets) v = ((BFacets) v).get(part);
      else if (v instanceof BComplex) v = ((BComplex) v).get(part);
      else return "%" + script + "%";
    }
    return v instanceof BObject ? ((BObject) v).toString(cx) : "%" + script + "%";
  }

  public boolean equals(Object o) { return o instanceof BFormat && ((BFormat) o).pattern.equals(pattern); }
  public int hashCode() { return pattern.hashCode(); }
  public String toString() { return pattern; }
  public String encodeToString() { return pattern; }
  public BObject decodeFromString(String s) { return make(s); }

  public static final BFormat DEFAULT = make("");
  public static final Type TYPE = Sys.loadType(BFormat.class);
  public Type getType() { return TYPE; }
}
