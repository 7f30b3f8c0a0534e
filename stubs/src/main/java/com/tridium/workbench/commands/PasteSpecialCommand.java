// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package com.tridium.workbench.commands;

import javax.baja.sys.BComponent;
import javax.baja.ui.*;
import javax.baja.ui.commands.PasteCommand;
import javax.baja.ui.transfer.BTransferWidget;
import javax.baja.util.Lexicon;

/** Asks in a dialog, then pastes the clipboard like PasteCommand. */
public class PasteSpecialCommand extends Command {
  public PasteSpecialCommand(BTransferWidget owner, BComponent comp) { super(owner, Lexicon.make("workbench"), "commands.pasteSpecial"); }

  public CommandArtifact doInvoke() {
    return BDialog.open(getOwner(), getLabel(), getLabel(), 3) == 1 ? new PasteCommand((BTransferWidget) getOwner()).invoke() : null;
  }
}
