// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.ui.event;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Context;
import javax.baja.ui.BWidget;

/** Event fired by widgets; immutable (a BSimple), carries its id and the firing widget. */
public class BWidgetEvent extends BSimple {
  public static final int ACTION_PERFORMED = 1001;
  final int id;
  final transient BWidget widget;

  public BWidgetEvent() { this(0, null); }
  public BWidgetEvent(int id, BWidget widget) { this.id = id; this.widget = widget; }

  public int getId() { return id; }
  public BWidget getWidget() { return widget; }
  public String encodeToString() { return String.valueOf(id); }
  public BObject decodeFromString(String s) { return new BWidgetEvent(Integer.parseInt(s.trim()), null); }
  public String toString(Context cx) { return getType() + " " + id; }
}
