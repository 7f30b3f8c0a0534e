// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.ui.commands;

import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.transfer.BTransferWidget;
import javax.baja.ui.transfer.Clipboard;
import javax.baja.ui.util.UiLexicon;

/** Adds a copy of each selected component next to it. */
public class DuplicateCommand extends Command {
  public DuplicateCommand(BTransferWidget w) { super(w, UiLexicon.bajaui, "commands.duplicate"); }
  public CommandArtifact doInvoke() {
    for (BComponent c : ((BTransferWidget) getOwner()).getSelectedComponents())
      if (c.getParent() != null) Clipboard.addTo(c.getParent().asComponent(), new BValue[] { c }, new String[] { c.getName() });
    return null;
  }
}
