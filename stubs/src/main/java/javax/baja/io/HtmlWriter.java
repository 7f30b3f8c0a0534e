// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.io;

import javax.baja.xml.XWriter;

/** Collects the HTML written into it; toString() is the page text. */
public class HtmlWriter {
  private final StringBuilder out = new StringBuilder();
  private final java.io.Writer target;

  public HtmlWriter() { this(null); }
  public HtmlWriter(java.io.Writer target) { this.target = target; }

  public HtmlWriter w(Object o) {
    String s = String.valueOf(o);
    out.append(s);
    if (target != null) try { target.write(s); } catch (java.io.IOException e) { throw new IllegalStateException(e); }
    return this;
  }

  public HtmlWriter w(String s) { return w((Object) s); }
  public HtmlWriter w(int i) { return w((Object) i); }
  public HtmlWriter safe(String s) { return w(XWriter.safeToString(s == null ? "null" : s, false)); }
  public String toString() { return out.toString(); }
}
