// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.workbench.commands;

import javax.baja.sys.BComponent;
import javax.baja.ui.*;

/** Stand-in: shows the composite dialog and changes nothing. */
public class ComponentCompositeCommand extends ComponentRenameCommand {
  public ComponentCompositeCommand(BWidget owner, BComponent comp) { super(owner, comp, "composite"); }

  public CommandArtifact doInvoke() {
    BDialog.open(getOwner(), getLabel(), comp.getDisplayName(null), 3);
    return null;
  }
}
