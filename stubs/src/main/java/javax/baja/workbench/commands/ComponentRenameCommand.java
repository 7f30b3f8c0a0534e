// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.workbench.commands;

import javax.baja.sys.*;
import javax.baja.ui.*;
import javax.baja.util.Lexicon;

/** Asks the new name in a dialog (a text field with the current name); OK renames the component in its parent. */
public class ComponentRenameCommand extends Command {
  final BComponent comp;

  public ComponentRenameCommand(BWidget owner, BComponent comp) { this(owner, comp, "rename"); }

  ComponentRenameCommand(BWidget owner, BComponent comp, String key) {
    super(owner, Lexicon.make("workbench"), "commands." + key);
    this.comp = comp;
  }

  public CommandArtifact doInvoke() throws Exception {
    BTextField f = new BTextField(comp.getName(), 30);
    if (BDialog.open(getOwner(), getLabel(), f, 3) == 1 && !f.getText().equals(comp.getName()))
      ((BComponent) comp.getParent()).rename(comp.getPropertyInParent(), f.getText());
    return null;
  }
}
