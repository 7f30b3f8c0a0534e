// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.naming;

import java.util.ArrayList;
import java.util.List;

/** Body of a "slot:" query: "/a/b" absolute (from the space root), "a/b" relative, "" the current object. */
public class SlotPath implements OrdQuery {
  private final String body;

  public SlotPath(String body) { this.body = body == null ? "" : body.trim(); }

  public String getScheme() { return "slot"; }
  public String getBody() { return body; }
  public boolean isAbsolute() { return body.startsWith("/"); }

  public String[] getNames() {
    List<String> r = new ArrayList<>();
    for (String n : body.split("/")) if (!n.isEmpty()) r.add(n);
    return r.toArray(new String[0]);
  }

  public SlotPath merge(SlotPath p) {
    if (p.isAbsolute() || body.isEmpty()) return p;
    if (p.body.isEmpty()) return this;
    return new SlotPath(body.endsWith("/") ? body + p.body : body + "/" + p.body);
  }

  public String toString() { return "slot:" + body; }
  public boolean equals(Object o) { return o instanceof SlotPath && ((SlotPath) o).body.equals(body); }
  public int hashCode() { return body.hashCode(); }

  /** Any text to a legal slot name: ASCII letters (and digits/_ after the first char) stay, the rest become $xx / $uxxxx. */
  public static String escape(String s) {
    StringBuilder b = new StringBuilder();
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      boolean ok = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (i > 0 && ((c >= '0' && c <= '9') || c == '_'));
      if (ok) b.append(c);
      else if (c <= 0xff) b.append('$').append(String.format("%02x", (int) c));
      else b.append("$u").append(String.format("%04x", (int) c));
    }
    return b.toString();
  }

  public static String unescape(String s) {
    if (s == null || s.indexOf('$') < 0) return s;
    StringBuilder b = new StringBuilder();
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      int n = i + 1 < s.length() && s.charAt(i + 1) == 'u' ? 4 : 2, at = n == 4 ? i + 2 : i + 1;
      if (c == '$' && at + n <= s.length()) {
        try { b.append((char) Integer.parseInt(s.substring(at, at + n), 16)); i = at + n - 1; continue; }
        catch (NumberFormatException e) { /* not an escape: keep the text */ }
      }
      b.append(c);
    }
    return b.toString();
  }
}
