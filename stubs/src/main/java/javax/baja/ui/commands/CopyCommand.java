// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.ui.commands;

import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.transfer.BTransferWidget;
import javax.baja.ui.transfer.Clipboard;
import javax.baja.ui.util.UiLexicon;

/** Copies the widget's selection to the clipboard. */
public class CopyCommand extends Command {
  public CopyCommand(BTransferWidget w) { super(w, UiLexicon.bajaui, "commands.copy"); }
  public CommandArtifact doInvoke() { Clipboard.put(((BTransferWidget) getOwner()).getSelectedComponents()); return null; }
}
