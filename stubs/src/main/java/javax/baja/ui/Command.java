// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.ui;

import javax.baja.gx.BImage;
import javax.baja.sys.BModule;
import javax.baja.util.Lexicon;
import javax.baja.workbench.BWbShell;

/** A user command; invoke() runs doInvoke() and shows an error dialog if it fails. */
public class Command {
  protected BImage icon;
  BWidget owner;
  String label;
  BAccelerator accelerator;
  boolean enabled = true;

  public Command(BWidget owner, String label) { this.owner = owner; this.label = label; }
  /**
   * The description argument is dropped in this stub, while the framework's Command keeps it and
   * returns it from getDescription().
   */
  public Command(BWidget owner, String label, BImage icon, BAccelerator acc, String description) {
    this(owner, label);
    this.icon = icon;
    accelerator = acc;
  }
  public Command(BWidget owner, Lexicon lex, String keyBase) {
    this(owner, lex.getText(keyBase + ".label"));
    String i = lex.get(keyBase + ".icon");
    if (i != null && !i.isEmpty()) icon = BImage.make(i);
  }
  public Command(BWidget owner, BModule module, String keyBase) { this(owner, Lexicon.make(module.getModuleName()), keyBase); }

  public CommandArtifact invoke() {
    try { return doInvoke(); }
    catch (Throwable e) { BDialog.error(owner, e); return null; }
  }
  public CommandArtifact doInvoke() throws Exception { return null; }
  public String getLabel() { return label; }
  public BImage getIcon() { return icon; }
  public boolean isEnabled() { return enabled; }
  public void setEnabled(boolean b) { enabled = b; }
  public BWidget getOwner() { return owner; }
  public BWbShell getShell() { return BWbShell.getWbShell(owner); }
}
