/*
 * Removes the "call" action from the actions submenu of enum, string, numeric and boolean points
 * whose proxy extension is a BSecureNiagaraProxyExt. Menus for all other points are left as the
 * component menu agent built them.
 */
package com.quarero.ui.mgr.agent;

import com.tridium.workbench.nav.BComponentMenuAgent;
import com.norderio.ps.model.BSecureNiagaraProxyExt;

import java.util.Arrays;
import java.util.logging.Logger;

import javax.baja.control.BControlPoint;
import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraSingleton;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BActionMenuItem;
import javax.baja.ui.BMenu;
import javax.baja.ui.BSubMenuItem;
import javax.baja.ui.BWidget;

@NiagaraType(
		agent = @AgentOn(
    		  types = { "control:EnumPoint", "control:StringPoint", "control:NumericPoint", "control:BooleanPoint" }
		    )
)
@NiagaraSingleton
public class BSecuredProxyComponentMenuAgent extends BComponentMenuAgent 
{
	public static final BSecuredProxyComponentMenuAgent INSTANCE = new BSecuredProxyComponentMenuAgent();
	
	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BSecuredProxyComponentMenuAgent.class);
	protected BMenu doMakeMenu(BWidget owner, BObject target, Context cx)
	{
		BMenu menu = super.doMakeMenu(owner, target, cx); 
		try
		{
				// The target is cast to a control point; if that cast or the menu lookup fails,
				// the empty catch below lets the menu be returned unchanged.
				if(menu.get("actions")!= null && (((BControlPoint)target).getProxyExt() instanceof BSecureNiagaraProxyExt))
				{
					BSubMenuItem actions = ((BSubMenuItem)menu.get("actions"));
					// Matching is on the whole label ignoring case, so "Call" is removed but a
					// label such as "Call All" is kept.
					Arrays
					.stream(actions.getSubMenu().getMenuItems()).filter(x->x.getCommand().getLabel().toLowerCase().contentEquals("call"))
					.forEach(x->actions.getSubMenu().remove((BActionMenuItem) x));
				}
		}
		catch(Exception e)
		{
			
		}

		return menu;
	}
	
	 protected static final Logger log = Logger.getLogger("electronicSignature:SecuredProxyComponentMenuAgent");
}
