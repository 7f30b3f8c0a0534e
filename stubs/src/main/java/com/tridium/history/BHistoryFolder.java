// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package com.tridium.history;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** A folder node of the history space's nav tree (history menu agents register on it). */
public class BHistoryFolder extends BComponent {
  public static final Type TYPE = Sys.loadType(BHistoryFolder.class);
  public Type getType() { return TYPE; }
}
