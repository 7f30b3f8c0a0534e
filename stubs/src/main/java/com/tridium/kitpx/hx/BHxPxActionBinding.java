// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package com.tridium.kitpx.hx;

import com.tridium.kitpx.BActionBinding;
import javax.baja.hx.HxOp;
import javax.baja.naming.OrdTarget;
import javax.baja.sys.Action;
import javax.baja.sys.BObject;
import javax.baja.sys.Slot;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.event.BInputEvent;
import javax.baja.ui.event.BMouseEvent;

/** Browser side of an action binding (op.get() is the binding): a left click invokes the bound action. */
public class BHxPxActionBinding extends BObject {
  public void handle(BInputEvent e, HxOp op) throws Exception {
    BActionBinding b = (BActionBinding) op.get();
    if (!(e instanceof BMouseEvent) || !((BMouseEvent) e).isButton1Down() || b.getOrd().isNull() || !b.isBound()) return;
    OrdTarget t = b.getTarget();
    Slot s = t.getSlotInComponent();
    if (s == null || !s.isAction()) return;
    Action a = s.asAction();
    t.getComponent().invoke(a, t.getComponent().getActionParameterDefault(a), op);
  }

  public static final Type TYPE = Sys.loadType(BHxPxActionBinding.class);
  public Type getType() { return TYPE; }
}
