// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.xml;

public class XWriter {
  /** Escapes XML special characters; with escapeWhitespace also line breaks and tabs. */
  public static String safeToString(String s, boolean escapeWhitespace) {
    StringBuilder b = new StringBuilder();
    for (char c : s.toCharArray()) {
      switch (c) {
        case '<': b.append("&lt;"); break;
        case '>': b.append("&gt;"); break;
        case '&': b.append("&amp;"); break;
        case '"': b.append("&quot;"); break;
        case '\'': b.append("&#x27;"); break;
        case '\n': case '\r': case '\t': if (escapeWhitespace) { b.append("&#x").append(Integer.toHexString(c)).append(';'); break; }
        default: b.append(c);
      }
    }
    return b.toString();
  }
}
