// Stand-in for the Niagara framework: only what electronicSignature calls, state kept for real, nothing drawn.
package com.tridium.kitpx;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BValueBinding;

/** Value binding of a bound label. */
public class BBoundLabelBinding extends BValueBinding {
  public static final Type TYPE = Sys.loadType(BBoundLabelBinding.class);
  public Type getType() { return TYPE; }
}
