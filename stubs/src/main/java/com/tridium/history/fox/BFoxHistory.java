// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package com.tridium.history.fox;

import com.tridium.history.BHistory;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** A history as the Workbench sees it through its fox session. */
public class BFoxHistory extends BHistory {
  public static final Type TYPE = Sys.loadType(BFoxHistory.class);
  public Type getType() { return TYPE; }
}
