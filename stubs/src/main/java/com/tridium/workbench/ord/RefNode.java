// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package com.tridium.workbench.ord;

import javax.baja.gx.BImage;
import javax.baja.sys.*;

/** A node of a ref tree: the object under a slot of its parent (or a root). */
public class RefNode {
  public BObject object;
  public BComplex parent;
  public Slot slot;
  public String name, text;
  public BImage icon;

  public RefNode(BComponent root) {
    object = root;
    name = root.getName() == null ? "" : root.getName();
    text = root.getDisplayName(null);
    icon = BImage.make(root.getNavIcon());
  }

  public RefNode(BComplex parent, Slot slot) {
    this.parent = parent;
    this.slot = slot;
    object = slot.isProperty() ? parent.get(slot.asProperty()) : null;
    name = slot.getName();
    text = parent.getDisplayName(slot, null);
    icon = BImage.make(object instanceof BComponent ? ((BComponent) object).getNavIcon() : BIcon.std("object.png"));
  }
}
