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

  public void write(HxOp op) throws Exception {
    op.getHtmlWriter().w("<input type=\"text\" name=\"" + op.scope("value") + "\" value=\"")
      .safe(value instanceof BSimple ? ((BSimple) value).encodeToString() : HxUtil.str(value)).w("\"/>");
  }

  /** True when the form carries this editor's value (a simple value, decoded into getValue()). */
  public boolean process(HxOp op) throws Exception {
    String s = op.getFormValue("value");
    if (s == null || !(value instanceof BSimple)) return false;
    value = (BValue) ((BSimple) value).decodeFromString(s);
    return true;
  }

  public static final Type TYPE = Sys.loadType(BHxFieldEditor.class);
  public Type getType() { return TYPE; }
}
