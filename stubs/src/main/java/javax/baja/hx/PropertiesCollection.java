// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.hx;

import java.util.LinkedHashMap;
import java.util.Map;

/** Name/value pairs written as HTML attributes of the element being written. */
public abstract class PropertiesCollection {
  final Map<String, String> map = new LinkedHashMap<>();

  public void add(String name, String value) { map.put(name, value); }

  public void write(HxOp op) {
    StringBuilder b = new StringBuilder();
    for (Map.Entry<String, String> e : map.entrySet()) b.append(' ').append(e.getKey()).append("=\"").append(HxUtil.html(e.getValue())).append('"');
    op.getHtmlWriter().w(b.toString());
  }

  public static class Properties extends PropertiesCollection {}
  public static class Events extends PropertiesCollection {}

  /** Written as one style="name:value;..." attribute. */
  public static class Styles extends PropertiesCollection {
    public void write(HxOp op) {
      StringBuilder b = new StringBuilder();
      for (Map.Entry<String, String> e : map.entrySet()) b.append(e.getKey()).append(':').append(e.getValue()).append(';');
      op.getHtmlWriter().w(" style=\"" + HxUtil.html(b.toString()) + "\"");
    }
  }
}
