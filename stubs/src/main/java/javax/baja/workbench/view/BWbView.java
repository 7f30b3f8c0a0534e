// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.workbench.view;

import javax.baja.fox.BFoxProxySession;
import javax.baja.sys.*;
import javax.baja.workbench.BWbEditor;

public class BWbView extends BWbEditor {
  /** Without a context, the view gets facets naming the user of the value's session ("username"). */
  public void loadValue(BObject v, Context cx) {
    if (cx == null && v instanceof BComponent && ((BComponent) v).getSession() instanceof BFoxProxySession)
      cx = BFacets.make("username", BString.make(((BFoxProxySession) ((BComponent) v).getSession()).getUsername()));
    super.loadValue(v, cx);
  }

  /** Called when the view is hidden. */
  public void deactivated() {}
}
