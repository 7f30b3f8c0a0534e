// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package com.tridium.workbench.util;

import javax.baja.naming.OrdTarget;
import javax.baja.sys.*;
import javax.baja.ui.BWidget;
import javax.baja.workbench.BWbEditor;
import javax.baja.workbench.BWbShell;

public class WbUtil {
  /**
   * Walks up from w (through dialog owners); for each editor or view, its current value or the nearest ancestor of it
   * that is of type t. Falls back to the shell's active ord target and its ancestors; null if none.
   */
  public static BObject findAncenstorViaWidgetTree(BWidget w, Type t) {
    for (BWidget p = w; p != null; p = BWbShell.up(p)) {
      BObject r = p instanceof BWbEditor ? find(((BWbEditor) p).getCurrentValue(), t) : null;
      if (r != null) return r;
    }
    try {
      OrdTarget a = BWbShell.getWbShell(w).getActiveOrdTarget();
      return a == null ? null : find(a.get(), t);
    } catch (RuntimeException e) {
      return null;
    }
  }

  static BObject find(BObject v, Type t) {
    for (; v != null; v = v instanceof BComplex ? ((BComplex) v).getParent() : null) if (v.getType().is(t)) return v;
    return null;
  }
}
