// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.ui.transfer;

import javax.baja.sys.BComponent;
import javax.baja.ui.BDialog;
import javax.baja.ui.BTextField;
import javax.baja.ui.BWidget;
import javax.baja.ui.CommandArtifact;

/** Widget whose selected components can be cut, copied, pasted, duplicated, deleted and renamed. */
public class BTransferWidget extends BWidget {
  BComponent[] selection = new BComponent[0];
  boolean duplicate = true, delete = true;

  /** Stand-in: the components the user selected in this widget. */
  public void setSelection(BComponent[] s) { selection = s; }
  public BComponent[] getSelectedComponents() { return selection; }

  public boolean isCutEnabled() { return selection.length > 0; }
  public boolean isCopyEnabled() { return selection.length > 0; }
  public boolean isPasteEnabled() { return selection.length == 1 && Clipboard.values != null; }
  public boolean isDuplicateEnabled() { return duplicate && selection.length > 0; }
  public boolean isDeleteEnabled() { return delete && selection.length > 0; }
  public boolean isRenameEnabled() { return selection.length == 1; }
  public void setDuplicateEnabled(boolean b) { duplicate = b; }
  public void setDeleteEnabled(boolean b) { delete = b; }

  /** Removes the selected components from their parents. */
  public CommandArtifact doDelete() throws Exception {
    for (BComponent c : selection) if (c.getParent() != null) c.getParent().asComponent().remove(c.getPropertyInParent());
    selection = new BComponent[0];
    return null;
  }
  /** Asks for the new name in a dialog (a text field holding the current name); OK renames. */
  public CommandArtifact doRename() throws Exception {
    if (selection.length != 1) return null;
    BComponent c = selection[0];
    BTextField f = new BTextField(c.getName(), 30);
    if (BDialog.open(this, "Rename", f, BDialog.OK_CANCEL) == BDialog.OK && !f.getText().equals(c.getName()))
      c.getParent().asComponent().rename(c.getPropertyInParent(), f.getText());
    return null;
  }
}
