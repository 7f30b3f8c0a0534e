// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.workbench;

import com.tridium.workbench.shell.BNiagaraWbShell;
import javax.baja.naming.BOrd;
import javax.baja.naming.OrdTarget;
import javax.baja.ui.BDialog;
import javax.baja.ui.BWidget;
import javax.baja.ui.HyperlinkInfo;

/** Stand-in shell: hyperlinks only record the active ord; views are not opened. */
public class BWbShell extends BWidget {
  private static BWbShell standard;
  BOrd activeOrd = BOrd.NULL;
  BWbProfile profile = new BWbProfile(this);

  /** The shell above the widget (through dialog owners), else the process-wide BNiagaraWbShell. */
  public static synchronized BWbShell getWbShell(BWidget w) {
    for (BWidget p = w; p != null; p = up(p)) if (p instanceof BWbShell) return (BWbShell) p;
    if (standard == null) standard = new BNiagaraWbShell();
    return standard;
  }

  /** Parent widget, or the owner of a dialog. */
  public static BWidget up(BWidget w) {
    BWidget p = w.getParentWidget();
    return p == null && w instanceof BDialog ? ((BDialog) w).getOwner() : p;
  }

  public void hyperlink(BOrd ord) { activeOrd = ord; }
  public void hyperlink(HyperlinkInfo info) { hyperlink(info.getOrd()); }
  public BOrd getActiveOrd() { return activeOrd; }
  public OrdTarget getActiveOrdTarget() { return activeOrd.isNull() ? null : activeOrd.resolve(); }
  public BWbProfile getProfile() { return profile; }
  public void setProfile(BWbProfile p) { profile = p; }
}
