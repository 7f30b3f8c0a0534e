// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.hx;

import java.util.LinkedHashMap;
import java.util.Map;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** Browser view: write(op) writes the page; the page fires registered events by id. */
public class BHxView extends BObject {
  private final Map<String, Event> events = new LinkedHashMap<>();

  protected void registerEvent(Event e) { events.put(e.getId(), e); }

  public void write(HxOp op) throws Exception {}
  public void update(HxOp op) throws Exception {}

  /** Stand-in: the page fired event id on op (its form values posted); the event writes its reply to op. */
  public void fire(String id, HxOp op) throws Exception {
    Event e = events.get(id);
    if (e == null) throw new IllegalArgumentException("No event " + id);
    op.decodeFormValues();
    e.handle(op);
  }

  public static final Type TYPE = Sys.loadType(BHxView.class);
  public Type getType() { return TYPE; }
}
