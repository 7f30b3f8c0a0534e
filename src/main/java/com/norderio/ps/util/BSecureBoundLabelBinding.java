/*
 * Registers a binding type for kitPx:BoundLabel that keeps all of BBoundLabelBinding's behaviour
 * and adds only its own Niagara Type, returned from getType.
 */
package com.norderio.ps.util;

import com.tridium.kitpx.BBoundLabelBinding;

import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraType(
        agent = @AgentOn(
                types = { "kitPx:BoundLabel" }
        )
)

public class BSecureBoundLabelBinding extends BBoundLabelBinding
{
    //region Type

    @Override
    public Type getType() { return TYPE; }

    public static final Type TYPE = Sys.loadType(BSecureBoundLabelBinding.class);

}
