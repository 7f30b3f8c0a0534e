// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.ui;

import java.util.ArrayList;
import java.util.List;

/** Mutually exclusive toggle commands; the first one added starts selected. */
public class ToggleCommandGroup<T extends ToggleCommand> {
  final List<T> list = new ArrayList<>();

  @SuppressWarnings("unchecked")
  public void add(T c) {
    list.add(c);
    c.group = (ToggleCommandGroup<ToggleCommand>) this;
    if (list.size() == 1 || c.selected) { c.selected = true; picked(c); }
  }
  @SuppressWarnings("unchecked")
  void picked(ToggleCommand c) {
    for (T o : list) if (o != c) o.selected = false;
    selected((T) c);
  }
  public void selected(T c) {}
}
