// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.ui;

import javax.baja.sys.BModule;

/** A command with a selected state; invoking it toggles (or, in a group, selects) it. */
public class ToggleCommand extends Command {
  boolean selected;
  ToggleCommandGroup<ToggleCommand> group;

  public ToggleCommand(BWidget owner, String label) { super(owner, label); }
  public ToggleCommand(BWidget owner, BModule module, String keyBase) { super(owner, module, keyBase); }

  public boolean isSelected() { return selected; }
  public void setSelected(boolean b) {
    if (selected == b) return;
    selected = b;
    if (b && group != null) group.picked(this);
  }
  public CommandArtifact invoke() {
    setSelected(group != null || !selected);
    return super.invoke();
  }
}
