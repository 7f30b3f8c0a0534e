// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.hx;

import javax.baja.sys.BBoolean;
import javax.baja.sys.BFacets;
import javax.baja.sys.BSimple;
import javax.baja.sys.BValue;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** Browser field editor: a text input holding a simple value; process(op) takes the posted text back. */
public class BHxFieldEditor extends BHxView {
  public static final BFacets PREFER_BAJAUX = BFacets.make("preferBajaux", BBoolean.TRUE);
  private BValue value;

  public static BHxFieldEditor makeFor(BValue v, HxOp op) {
    BHxFieldEditor e = new BHxFieldEditor();
    e.value = v;
    return e;
  }

  public BValue getValue() { return value; }

  /** A bajaux editor (op facet preferBajaux) is a placeholder the browser builds from its type and facets. */
  public void write(HxOp op) throws Exception {
    if (op.getFacets().getb("preferBajaux", false)) {
      op.getHtmlWriter().w("<div class=\"bajaux-fe\" data-type=\"" + value.getType() + "\" data-facets=\"").safe(op.getFacets().encodeToString()).w("\"></div>");
      return;
    }
    op.getHtmlWriter().w("<input type=\"text\" name=\"" + op.scope("value") + "\" value=\"")
      .safe(value instanceof BSimple ? ((BSimple) value).encodeToString() : HxUtil.str(value)).w("\"/>");
  }

  /** Takes an hx event addressed to this editor (its path): decodes a posted simple value and replies with the editor. */
  public boolean process(HxOp op) throws Exception {
    if (!op.getPath().equals(op.getRequest().getHeader("x-niagara-hx-path"))) return false;
    String s = op.getFormValue("value");
    if (s != null && value instanceof BSimple) value = (BValue) ((BSimple) value).decodeFromString(s);
    write(op);
    op.getResponse().getOutputStream().write(op.getContent().getBytes(java.nio.charset.StandardCharsets.UTF_8));
    return true;
  }

  public static final Type TYPE = Sys.loadType(BHxFieldEditor.class);
  public Type getType() { return TYPE; }
}
