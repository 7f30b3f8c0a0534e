// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.ui;

import javax.baja.naming.BOrd;
import javax.baja.sys.Property;
import javax.baja.util.BFormat;

public class BValueBinding extends BBinding {
  public static final Property hyperlink = newProperty(0, BOrd.NULL, null);
  public static final Property popupEnabled = newProperty(0, true, null);
  /**
   * A plain field with no setter in this stub, so it is fixed at "%.%"; in Niagara, summary is a
   * property of the binding.
   */
  BFormat summary = BFormat.make("%.%");

  public BOrd getHyperlink() { return (BOrd) get(hyperlink); }
  public void setHyperlink(BOrd v) { set(hyperlink, v, null); }
  public boolean getPopupEnabled() { return getBoolean(popupEnabled); }
  public void setPopupEnabled(boolean b) { setBoolean(popupEnabled, b, null); }
  public BFormat getSummary() { return summary; }
}
