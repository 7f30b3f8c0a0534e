/*
 * A value binding type registered as an agent on bajaui:Widget, adding nothing beyond its own type
 * registration.
 */
package com.norderio.ps.util;

import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BValueBinding;

@NiagaraType(agent = @AgentOn(types = { "bajaui:Widget" }))
public class BSecuredValueBinding extends BValueBinding {
	@Override
	public Type getType() {
		return TYPE;
	}

	public static final Type TYPE = Sys.loadType(BSecuredValueBinding.class);
}
