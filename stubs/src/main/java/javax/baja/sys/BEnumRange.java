// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.sys;

import java.util.Arrays;

/** Ordinals with their tags. Encoded as "0=a,1=b". */
public final class BEnumRange extends BSimple {
  private final int[] ordinals;
  private final String[] tags;

  private BEnumRange(int[] ordinals, String[] tags) { this.ordinals = ordinals; this.tags = tags; }

  public static BEnumRange make(int[] ordinals, String[] tags) { return new BEnumRange(ordinals.clone(), tags.clone()); }

  public static BEnumRange make(String[] tags) {
    int[] o = new int[tags.length];
    for (int i = 0; i < o.length; i++) o[i] = i;
    return new BEnumRange(o, tags.clone());
  }

  public static final BEnumRange DEFAULT = make(new String[0]);

  private int index(int ordinal) { for (int i = 0; i < ordinals.length; i++) if (ordinals[i] == ordinal) return i; return -1; }
  public int[] getOrdinals() { return ordinals.clone(); }
  public boolean isOrdinal(int o) { return index(o) >= 0; }
  public String getTag(int o) { int i = index(o); return i < 0 ? String.valueOf(o) : tags[i]; }
  /**
   * The context is ignored and the plain tag is returned, whereas real Niagara looks up the
   * display text for the context's language.
   */
  public String getDisplayTag(int o, Context cx) { return getTag(o); }
  public BDynamicEnum get(int o) { return BDynamicEnum.make(o, this); }

  public BDynamicEnum get(String tag) {
    int i = Arrays.asList(tags).indexOf(tag);
    if (i < 0) throw new IllegalArgumentException("No tag " + tag);
    return get(ordinals[i]);
  }

  public boolean equals(Object o) { return o instanceof BEnumRange && Arrays.equals(((BEnumRange) o).ordinals, ordinals) && Arrays.equals(((BEnumRange) o).tags, tags); }
  public int hashCode() { return Arrays.hashCode(tags); }

  public String encodeToString() {
    StringBuilder b = new StringBuilder();
    for (int i = 0; i < tags.length; i++) b.append(i > 0 ? "," : "").append(ordinals[i]).append('=').append(tags[i]);
    return b.toString();
  }

  public String toString() { return encodeToString(); }

  public BObject decodeFromString(String s) {
    if (s.isEmpty()) return DEFAULT;
    String[] parts = s.split(",");
    int[] o = new int[parts.length];
    String[] t = new String[parts.length];
    for (int i = 0; i < parts.length; i++) { int eq = parts[i].indexOf('='); o[i] = Integer.parseInt(parts[i].substring(0, eq)); t[i] = parts[i].substring(eq + 1); }
    return make(o, t);
  }

  public static final Type TYPE = Sys.loadType(BEnumRange.class);
  public Type getType() { return TYPE; }
}
