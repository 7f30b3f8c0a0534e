// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package com.tridium.workbench.fieldeditors;

import com.tridium.bql.util.BDynamicTimeRange;
import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.*;
import javax.baja.ui.BListDropDown;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

/** Drop-down of the time range kinds. */
@NiagaraType(agent = @AgentOn(types = "bql:DynamicTimeRange"))
public class BDynamicTimeRangeFE extends BWbFieldEditor {
  final BListDropDown list = new BListDropDown();

  public BDynamicTimeRangeFE() {
    for (String k : BDynamicTimeRange.KINDS) list.getList().addItem(k);
    setContent(list);
    linkTo(list, BListDropDown.valueModified, setModified);
  }

  protected void doLoadValue(BObject v, Context cx) { list.setSelectedItem(((BDynamicTimeRange) v).getKind()); }
  protected BObject doSaveValue(BObject v, Context cx) { return BDynamicTimeRange.make((String) list.getSelectedItem()); }
  protected void doSetReadonly(boolean r) { list.setDropDownEnabled(!r); }
}
