// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package com.tridium.workbench.fieldeditors;

import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.*;
import javax.baja.ui.BTextField;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

/** Text field editor for simple values (encoded text; saving decodes it). Other values are shown read-only. */
@NiagaraType(agent = @AgentOn(types = "baja:Simple"))
public class BStringFE extends BWbFieldEditor {
  protected final BTextField field = new BTextField("", 20);

  public BStringFE() {
    setContent(field);
    linkTo(field, BTextField.textModified, setModified);
    linkTo(field, BTextField.actionPerformed, actionPerformed);
  }

  protected void doLoadValue(BObject v, Context cx) throws Exception {
    field.setText(v instanceof BSimple ? ((BSimple) v).encodeToString() : String.valueOf(v));
    field.setEditable(!isReadonly() && v instanceof BSimple);
  }

  protected BObject doSaveValue(BObject v, Context cx) throws Exception {
    return v instanceof BSimple ? ((BSimple) v).decodeFromString(field.getText()) : v;
  }

  protected void doSetReadonly(boolean r) { field.setEditable(!r && getCurrentValue() instanceof BSimple); }
}
