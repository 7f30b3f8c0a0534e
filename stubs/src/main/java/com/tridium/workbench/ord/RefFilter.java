// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package com.tridium.workbench.ord;

import javax.baja.sys.*;

/** Which slots of an object a ref chooser shows or accepts: all slots, properties, or component properties. */
public class RefFilter {
  public static final RefFilter all = new RefFilter(0), objects = new RefFilter(1), components = new RefFilter(2);
  final int kind;

  RefFilter(int kind) { this.kind = kind; }

  public boolean accept(BObject parent, Slot slot) {
    if (kind == 0) return true;
    if (!slot.isProperty()) return false;
    return kind == 1 || parent instanceof BComplex && ((BComplex) parent).get(slot.asProperty()) instanceof BComponent;
  }
}
