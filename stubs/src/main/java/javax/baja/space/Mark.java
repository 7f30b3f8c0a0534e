// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.space;

import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;

/** Components picked up for a move/insert, each with the (already escaped) slot name it gets. */
public class Mark {
  private final BComponent[] values;
  private final String[] names;

  public Mark(BComponent[] values, String[] names) { this.values = values.clone(); this.names = names.clone(); }
  public Mark(BComponent value, String name) { this(new BComponent[] { value }, new String[] { name }); }

  public BComponent[] getValues() { return values.clone(); }
  public String[] getNames() { return names.clone(); }

  /** Takes each value from its current parent (if any) and adds it to container under its name. */
  public void moveTo(BComponent container, Context cx) {
    for (int i = 0; i < values.length; i++) {
      BComplex p = values[i].getParent();
      if (p instanceof BComponent) ((BComponent) p).remove(values[i]);
      container.add(names[i], values[i], 0, null, cx);
    }
  }
}
