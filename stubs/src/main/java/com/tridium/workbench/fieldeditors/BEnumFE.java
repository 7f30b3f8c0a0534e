// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package com.tridium.workbench.fieldeditors;

import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.*;
import javax.baja.ui.BListDropDown;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

/** Drop-down of the enum's range tags. */
@NiagaraType(agent = @AgentOn(types = "baja:Enum"))
public class BEnumFE extends BWbFieldEditor {
  final BListDropDown list = new BListDropDown();

  public BEnumFE() {
    setContent(list);
    linkTo(list, BListDropDown.valueModified, setModified);
  }

  protected void doLoadValue(BObject v, Context cx) {
    BEnum e = (BEnum) v;
    list.getList().removeAllItems();
    for (int o : e.getRange().getOrdinals()) list.getList().addItem(e.getRange().getTag(o));
    list.setSelectedItem(e.getTag());
  }

  protected BObject doSaveValue(BObject v, Context cx) throws Exception { return ((BEnum) v).decodeFromString((String) list.getSelectedItem()); }
  protected void doSetReadonly(boolean r) { list.setDropDownEnabled(!r); }
}
