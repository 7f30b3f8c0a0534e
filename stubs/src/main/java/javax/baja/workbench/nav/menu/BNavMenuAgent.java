// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.workbench.nav.menu;

import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.ui.BMenu;
import javax.baja.ui.BWidget;

/** Agent that makes the popup menu of a nav node. */
public abstract class BNavMenuAgent extends BObject {
  public BMenu makeMenu(BWidget owner, BObject target, Context cx) { return doMakeMenu(owner, target, cx); }
  protected BMenu doMakeMenu(BWidget owner, BObject target, Context cx) { return new BMenu(); }
}
