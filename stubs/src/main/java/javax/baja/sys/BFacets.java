// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.sys;

import java.util.LinkedHashMap;
import java.util.Map;
import javax.baja.data.BIDataValue;

/** Immutable name/value map; also a Context. Encoded as "name=type:value|..." with simple values. */
public final class BFacets extends BSimple implements Context {
  private final LinkedHashMap<String, BObject> map;

  private BFacets(Map<String, ? extends BObject> m) { map = new LinkedHashMap<>(m); }

  public static final BFacets NULL = new BFacets(new LinkedHashMap<String, BObject>()), DEFAULT = NULL;

  public static BFacets make(String[] keys, BObject[] vals) {
    LinkedHashMap<String, BObject> m = new LinkedHashMap<>();
    for (int i = 0; i < keys.length; i++) if (vals[i] != null) m.put(keys[i], vals[i]);
    return new BFacets(m);
  }

  public static BFacets make(String k, BObject v) { return make(new String[] {k}, new BObject[] {v}); }
  public static BFacets make(String k1, BObject v1, String k2, BObject v2) { return make(new String[] {k1, k2}, new BObject[] {v1, v2}); }
  public static BFacets make(String k1, BObject v1, String k2, BObject v2, String k3, BObject v3) {
    return make(new String[] {k1, k2, k3}, new BObject[] {v1, v2, v3});
  }

  public static BFacets make(Map<String, ? extends BIDataValue> m) {
    LinkedHashMap<String, BObject> r = new LinkedHashMap<>();
    for (Map.Entry<String, ? extends BIDataValue> e : m.entrySet()) r.put(e.getKey(), (BObject) e.getValue());
    return new BFacets(r);
  }

  public static BFacets make(BFacets base, String k, BObject v) {
    LinkedHashMap<String, BObject> m = new LinkedHashMap<>(base == null ? NULL.map : base.map);
    if (v == null) m.remove(k); else m.put(k, v);
    return new BFacets(m);
  }

  public static BFacets make(BFacets a, BFacets b) {
    LinkedHashMap<String, BObject> m = new LinkedHashMap<>(a == null ? NULL.map : a.map);
    if (b != null) m.putAll(b.map);
    return new BFacets(m);
  }

  public static BFacets makeRemove(BFacets base, String k) { return make(base, k, null); }

  public static BFacets make(String encoded) {
    LinkedHashMap<String, BObject> m = new LinkedHashMap<>();
    if (encoded != null && !encoded.trim().isEmpty())
      for (String part : encoded.split("\\|")) {
        int eq = part.indexOf('='), colon = part.indexOf(':', eq);
        if (eq < 0 || colon < 0) throw new IllegalArgumentException("Bad facets: " + encoded);
        m.put(part.substring(0, eq), decode(part.substring(eq + 1, colon), unescape(part.substring(colon + 1))));
      }
    return new BFacets(m);
  }

  private static BObject decode(String t, String v) {
    switch (t) {
      case "b": return BBoolean.make(v);
      case "i": return BInteger.make(Integer.parseInt(v));
      case "d": return BDouble.make(Double.parseDouble(v));
      case "l": return BLong.make(Long.parseLong(v));
      case "r": return BRelTime.make(Long.parseLong(v));
      default: return BString.make(v);
    }
  }

  private static String code(BObject v) {
    // Any other value type, such as an enum range, gets code s and encodes as its toString text,
    // so it decodes back as a BString; a real Niagara BFacets keeps such values in their own
    // types.
    return v instanceof BBoolean ? "b" : v instanceof BInteger ? "i" : v instanceof BDouble ? "d" : v instanceof BLong ? "l" : v instanceof BRelTime ? "r" : "s";
  }

  private static String escape(String s) { return s.replace("%", "%25").replace("|", "%7C"); }
  private static String unescape(String s) { return s.replace("%7C", "|").replace("%25", "%"); }

  public BObject get(String k) { return map.get(k); }
  public BObject getFacet(String k) { return map.get(k); }
  public BFacets getFacets() { return this; }
  public String gets(String k, String def) { BObject v = map.get(k); return v == null ? def : v.toString(); }
  public boolean getb(String k, boolean def) { BObject v = map.get(k); return v instanceof BBoolean ? ((BBoolean) v).getBoolean() : v == null ? def : Boolean.parseBoolean(v.toString()); }
  public String[] list() { return map.keySet().toArray(new String[0]); }
  public boolean isNull() { return map.isEmpty(); }

  public boolean equals(Object o) { return o instanceof BFacets && ((BFacets) o).map.equals(map); }
  public int hashCode() { return map.hashCode(); }

  public String encodeToString() {
    StringBuilder b = new StringBuilder();
    for (Map.Entry<String, BObject> e : map.entrySet()) {
      if (b.length() > 0) b.append('|');
      b.append(e.getKey()).append('=').append(code(e.getValue())).append(':').append(escape(e.getValue().toString()));
    }
    return b.toString();
  }

  public BObject decodeFromString(String s) { return make(s); }
  public String toString() { return encodeToString(); }

  public String toString(Context cx) {
    StringBuilder b = new StringBuilder();
    for (Map.Entry<String, BObject> e : map.entrySet()) b.append(b.length() > 0 ? ", " : "").append(e.getKey()).append('=').append(e.getValue());
    return b.toString();
  }

  public static final Type TYPE = Sys.loadType(BFacets.class);
  public Type getType() { return TYPE; }
}
