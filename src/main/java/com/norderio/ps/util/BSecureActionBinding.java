package com.norderio.ps.util;

import com.tridium.kitpx.BActionBinding;

import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The Secure Action Binding. Its hx counterpart is BHxSecureActionBinding.
 */

@NiagaraType(
        agent = @AgentOn(
                types = {"bajaui:Widget"}
        )
)
public class BSecureActionBinding extends BActionBinding {
  /**
   * Get the <code>Type</code> for this object.
   */

  @Override
  public Type getType() { return TYPE; }
  // Adds no slots or behaviour of its own. This type is what BHxSecureActionBinding is registered
  // against.
  public static final Type TYPE = Sys.loadType(BSecureActionBinding.class);
}
