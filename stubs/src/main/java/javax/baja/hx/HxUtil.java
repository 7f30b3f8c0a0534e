// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.hx;

import javax.baja.gx.BImage;
import javax.baja.naming.BOrd;

public final class HxUtil {
  private HxUtil() {}

  /** Writes <img src=q/ord?image q attrs style=q..q/>. */
  public static void makeImage(BImage img, String attrs, String style, String q, HxOp op) {
    op.getHtmlWriter().w("<img src=" + q + "/ord?" + html(img.toString()) + q + (attrs == null ? "" : " " + attrs)
      + (style == null ? "" : " style=" + q + style + q) + "/>");
  }

  public static String escapeJsStringLiteral(String s) {
    StringBuilder b = new StringBuilder();
    for (char c : str(s).toCharArray())
      switch (c) {
        case '\\': b.append("\\\\"); break;
        case '\'': b.append("\\'"); break;
        case '"': b.append("\\\""); break;
        case '\n': b.append("\\n"); break;
        case '\r': b.append("\\r"); break;
        default: b.append(c);
      }
    return b.toString();
  }

  /** Writes a context menu item running code on click, as text of a JS string literal (menus are shown from one). */
  public static void writeContextMenuListItem(String code, String label, BOrd icon, HxOp op) {
    op.getHtmlWriter().w(escapeJsStringLiteral("<li class=\"hx-menu-item\" onclick=\"" + html(code) + "\">" + html(label) + "</li>"));
  }

  static String str(Object o) { return o == null ? "" : o.toString(); }

  static String html(String s) {
    return str(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
  }
}
