// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package com.tridium.kitpx;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BBinding;

/** Binds a widget to an action slot (its ord ends in the action): a click invokes the action. */
public class BActionBinding extends BBinding {
  public static final Type TYPE = Sys.loadType(BActionBinding.class);
  public Type getType() { return TYPE; }
}
