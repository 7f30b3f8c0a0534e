// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.ui.commands;

import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.transfer.BTransferWidget;
import javax.baja.ui.transfer.Clipboard;
import javax.baja.ui.util.UiLexicon;

/** Adds copies of the clipboard into the selected component. */
public class PasteCommand extends Command {
  public PasteCommand(BTransferWidget w) { super(w, UiLexicon.bajaui, "commands.paste"); }
  public CommandArtifact doInvoke() {
    BTransferWidget w = (BTransferWidget) getOwner();
    if (Clipboard.values != null && w.getSelectedComponents().length == 1) Clipboard.addTo(w.getSelectedComponents()[0], Clipboard.values, Clipboard.names);
    return null;
  }
}
