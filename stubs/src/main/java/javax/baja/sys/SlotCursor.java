// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.sys;

import java.util.Iterator;
import java.util.List;

public class SlotCursor<T extends Slot> implements Iterable<T> {
  private final BComplex owner;
  private final List<T> slots;
  private int i = -1;

  SlotCursor(BComplex owner, List<T> slots) { this.owner = owner; this.slots = slots; }

  public boolean next() { return ++i < slots.size(); }
  public T slot() { return slots.get(i); }
  public Action action() { return (Action) slots.get(i); }
  public Property property() { return (Property) slots.get(i); }
  public BValue get() { return owner.get((Property) slots.get(i)); }
  public Iterator<T> iterator() { return slots.iterator(); }
}
