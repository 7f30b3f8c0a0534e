// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package javax.baja.ui.list;

import java.util.BitSet;

/** Selected item indices of a BList; every change fires the list's selectionModified. */
public class ListSelection {
  final BList list;
  final BitSet bits = new BitSet();

  ListSelection(BList list) { this.list = list; }

  public int getItemCount() { return bits.cardinality(); }
  public int[] getItems() { return bits.stream().toArray(); }
  public int getItem() { return bits.nextSetBit(0); }
  public boolean isSelected(int i) { return bits.get(i); }
  public void select(int i) { BitSet o = copy(); if (!list.multi) bits.clear(); bits.set(i); done(o); }
  public void deselect(int i) { BitSet o = copy(); bits.clear(i); done(o); }
  public void selectAll() { BitSet o = copy(); bits.set(0, list.getItemCount()); done(o); }
  public void deselectAll() { BitSet o = copy(); bits.clear(); done(o); }
  void set(int i) { BitSet o = copy(); bits.clear(); if (i >= 0) bits.set(i); done(o); }
  void trim(int n) { BitSet o = copy(); if (bits.length() > n) bits.clear(n, bits.length()); done(o); }
  BitSet copy() { return (BitSet) bits.clone(); }
  void done(BitSet old) { if (!old.equals(bits)) list.selectionChanged(); }
}
