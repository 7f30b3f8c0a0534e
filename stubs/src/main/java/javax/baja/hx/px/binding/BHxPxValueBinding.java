// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.hx.px.binding;

import java.util.HashMap;
import java.util.Map;
import javax.baja.hx.Event;
import javax.baja.hx.HxOp;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BBinding;
import javax.baja.ui.event.BInputEvent;

/** Browser side of a value binding (op.get() is the binding); its events are registered by id. */
public class BHxPxValueBinding extends BObject {
  protected final Map<String, Event> events = new HashMap<>();

  protected void registerEvent(Event e) { events.put(e.getId(), e); }

  /** Whether this binding took the request; the base takes none. */
  public boolean process(HxOp op) throws Exception { return false; }
  public void handle(BInputEvent e, HxOp op) throws Exception {}
  public void update(int width, int height, boolean force, HxOp op) throws Exception {}

  /** Invokes the target's action named by the form value "action" with its default argument. */
  public static class InvokeActionCommand extends Event {
    public String getActionName(HxOp op) { return op.getFormValue("action"); }

    public String getInvokeCode(Action a, HxOp op) {
      return "hx.setFormValue('" + op.scope("action") + "','" + a.getName() + "');hx.fireEvent('" + op.getPath() + "','" + getId() + "');";
    }

    public void handle(HxOp op) throws Exception {
      BComponent c = ((BBinding) op.get()).getTarget().getComponent();
      Action a = c.getAction(getActionName(op));
      if (a != null) c.invoke(a, c.getActionParameterDefault(a), op);
    }
  }

  public static final Type TYPE = Sys.loadType(BHxPxValueBinding.class);
  public Type getType() { return TYPE; }
}
