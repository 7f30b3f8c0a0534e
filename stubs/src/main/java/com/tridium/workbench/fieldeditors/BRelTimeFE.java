// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package com.tridium.workbench.fieldeditors;

import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.*;

/** Duration editor (text = encoded BRelTime); the saved value is kept within the context's min/max facets. */
@NiagaraType(agent = @AgentOn(types = "baja:RelTime"))
public class BRelTimeFE extends BStringFE {
  protected BObject doSaveValue(BObject v, Context cx) throws Exception {
    BRelTime t = (BRelTime) super.doSaveValue(v, cx);
    BObject min = cx == null ? null : cx.getFacet("min"), max = cx == null ? null : cx.getFacet("max");
    if (min instanceof BRelTime && t.getMillis() < ((BRelTime) min).getMillis()) t = (BRelTime) min;
    if (max instanceof BRelTime && t.getMillis() > ((BRelTime) max).getMillis()) t = (BRelTime) max;
    return t;
  }
}
