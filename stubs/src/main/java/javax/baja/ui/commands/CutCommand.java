// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.ui.commands;

import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.transfer.BTransferWidget;
import javax.baja.ui.transfer.Clipboard;
import javax.baja.ui.util.UiLexicon;

/** Moves the widget's selection to the clipboard (removes it). */
public class CutCommand extends Command {
  public CutCommand(BTransferWidget w) { super(w, UiLexicon.bajaui, "commands.cut"); }
  public CommandArtifact doInvoke() throws Exception {
    BTransferWidget w = (BTransferWidget) getOwner();
    Clipboard.put(w.getSelectedComponents());
    return w.doDelete();
  }
}
