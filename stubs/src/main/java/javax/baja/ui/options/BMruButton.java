// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.ui.options;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.baja.ui.BButton;

/** Button with a most-recently-used history (shared by name); stand-in select(value) plays the user picking an entry. */
public class BMruButton extends BButton {
  static final Map<String, MruOptions> all = new HashMap<>();
  final String name;
  MruController controller = new MruController();

  public BMruButton(String name) { this.name = name; }

  public MruOptions getMruOptions() { return all.computeIfAbsent(name, k -> new MruOptions()); }
  public void setMruController(MruController c) { controller = c; }
  public void select(String value) { if (user()) dispatch(() -> controller.select(value)); }

  public static class MruController {
    public String toDisplayString(String value) { return value; }
    public void select(String value) {}
  }

  public static class MruOptions {
    final List<String> list = new ArrayList<>();
    /** Puts value first (at most 10 kept). */
    public void save(String value) {
      list.remove(value);
      list.add(0, value);
      if (list.size() > 10) list.remove(10);
    }
    public String[] getOptions() { return list.toArray(new String[0]); }
  }
}
