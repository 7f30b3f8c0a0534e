// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.ui.text.commands;

public class WordWrap {
  /** Breaks each line at spaces so no line is longer than cols (longer words stay whole). */
  public static String wrap(String s, int cols) {
    StringBuilder out = new StringBuilder();
    String[] lines = s.split("\n", -1);
    for (int i = 0; i < lines.length; i++) {
      String line = lines[i];
      if (i > 0) out.append('\n');
      int n = 0;
      boolean first = true;
      for (String w : line.split(" ", -1)) {
        if (!first) {
          if (n + 1 + w.length() > cols) { out.append('\n'); n = 0; } else { out.append(' '); n++; }
        }
        out.append(w);
        n += w.length();
        first = false;
      }
    }
    return out.toString();
  }
}
