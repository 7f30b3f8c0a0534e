// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package com.tridium.workbench.fieldeditors;

import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.*;
import javax.baja.ui.BCheckBox;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

@NiagaraType(agent = @AgentOn(types = "baja:Boolean"))
public class BBooleanFE extends BWbFieldEditor {
  final BCheckBox box = new BCheckBox();

  public BBooleanFE() {
    setContent(box);
    linkTo(box, BCheckBox.actionPerformed, setModified);
  }

  protected void doLoadValue(BObject v, Context cx) { box.setSelected(((BBoolean) v).getBoolean()); }
  protected BObject doSaveValue(BObject v, Context cx) { return BBoolean.make(box.isSelected()); }
  protected void doSetReadonly(boolean r) { box.setEnabled(!r); }
}
