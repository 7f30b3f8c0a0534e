// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.workbench.commands;

import javax.baja.sys.BComponent;
import javax.baja.ui.*;

/** Stand-in: shows the reorder dialog and changes nothing. */
public class ComponentReorderCommand extends ComponentRenameCommand {
  public ComponentReorderCommand(BWidget owner, BComponent comp) { super(owner, comp, "reorder"); }

  public CommandArtifact doInvoke() {
    BDialog.open(getOwner(), getLabel(), comp.getDisplayName(null), 3);
    return null;
  }
}
