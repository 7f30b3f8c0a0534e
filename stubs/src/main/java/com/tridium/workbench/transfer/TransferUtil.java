// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package com.tridium.workbench.transfer;

import javax.baja.space.Mark;
import javax.baja.sys.*;
import javax.baja.ui.BWidget;
import javax.baja.ui.CommandArtifact;

public class TransferUtil {
  /** Moves the marked (new) components into parent; a taken name gets a unique suffix. */
  public static CommandArtifact insert(BWidget owner, int op, Mark mark, BComponent parent, BComponent before, Context cx) {
    String[] n = mark.getNames();
    for (int i = 0; i < n.length; i++) if (n[i] != null && parent.getSlot(n[i]) != null) n[i] += "?";
    new Mark(mark.getValues(), n).moveTo(parent, cx);
    return null;
  }
}
