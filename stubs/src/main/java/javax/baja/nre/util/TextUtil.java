// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.nre.util;

import java.util.ArrayList;
import java.util.List;

public class TextUtil {
  public static String[] split(String s, char sep) {
    List<String> r = new ArrayList<>();
    int start = 0;
    for (int i = 0; i <= s.length(); i++)
      if (i == s.length() || s.charAt(i) == sep) { r.add(s.substring(start, i)); start = i + 1; }
    return r.toArray(new String[0]);
  }

  public static String join(String[] parts, char sep) { return String.join(String.valueOf(sep), parts); }
  public static String replace(String s, String from, String to) { return s.replace(from, to); }
}
