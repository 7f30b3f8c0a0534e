// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package com.tridium.history.ui;

import javax.baja.history.BHistorySpace;
import javax.baja.naming.BOrd;
import javax.baja.sys.Sys;
import javax.baja.sys.Topic;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;

/** Picks histories of a history space; fires selectionModified when the choice changes. */
public class BHistoryChooser extends BWidget {
  public static final Topic selectionModified = newTopic(0, null);
  private BHistorySpace space;
  private BOrd[] result = new BOrd[0];

  public void setHistorySpace(BHistorySpace s) { space = s; clear(); }

  /** Stand-in: the user chooses these histories (each must be in the space). */
  public void select(BOrd[] ords) {
    for (BOrd o : ords) if (space == null || space.find(o) == null) throw new IllegalArgumentException("No history " + o);
    result = ords.clone();
    fire(selectionModified, null, null);
  }

  public int getResultSize() { return result.length; }
  public BOrd[] getResult() { return result.clone(); }
  public void clear() { select(new BOrd[0]); }

  public static final Type TYPE = Sys.loadType(BHistoryChooser.class);
  public Type getType() { return TYPE; }
}
