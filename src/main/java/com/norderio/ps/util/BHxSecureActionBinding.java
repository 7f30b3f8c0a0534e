/*
 * Handles a left click on a secure action binding in the hx profile by writing a script that opens
 * the bajaux action dialog for the bound slot, instead of invoking the action on the server. The
 * binding's ord must be non-null and bound, the target must resolve to a component, and the slot
 * in that component must be an action; otherwise nothing is written.
 */
package com.norderio.ps.util;

import com.tridium.kitpx.BActionBinding;
import com.tridium.kitpx.hx.BHxPxActionBinding;

import javax.baja.hx.HxOp;
import javax.baja.naming.OrdTarget;
import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.Slot;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.event.BInputEvent;
import javax.baja.ui.event.BMouseEvent;

/**
 * The HX Secure Action Binding. On a left click it opens the bajaux action
 * dialog for the bound action slot of the target component.
 */

@NiagaraType(
        agent = @AgentOn(types = {"electronicSignature:SecureActionBinding"})
)
public class BHxSecureActionBinding extends BHxPxActionBinding {
    // Shared instance of this binding agent.
    public static final BHxSecureActionBinding INSTANCE = new BHxSecureActionBinding();

    /**
     * Get the <code>Type</code> for this object.
     */

    @Override
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BHxSecureActionBinding.class);

    @Override
    public void handle(BInputEvent e, HxOp op) throws Exception {
        BMouseEvent mouseEvent = (BMouseEvent)e;

        // Only the left button acts; any other button writes nothing.
        if(mouseEvent.isButton1Down()) {
            BActionBinding binding = (BActionBinding)op.get();

            if(!binding.getOrd().isNull() && binding.isBound()) {
                Slot actionSlot = null;
                OrdTarget ordTarget = null;
                BComponent targetComponent = null;

                try {
                   ordTarget = binding.getTarget();
                   actionSlot = ordTarget.getSlotInComponent();
                   targetComponent = ordTarget.getComponent();

                   if(actionSlot != null && actionSlot.isAction() && targetComponent != null) {
                       // The ord and the slot name are single-quoted into JavaScript literals; in
                       // the browser the script leases the component and opens feDialogs.action
                       // for that slot.
                       String componentOrdString = "'" + targetComponent.getOrdInSession().encodeToString() + "'";
                       String slotString = "'" + actionSlot.getName() + "'";

                       String instructions = "require(['baja!', 'nmodule/webEditors/rc/fe/feDialogs']," +
                                    " function(baja, feDialogs){" +
                                    "baja.Ord.make(" + componentOrdString + ").get({lease: true})" +
                                    ".then(function(comp){" +
                                    "return comp && feDialogs.action({" +
                                    "component: comp, slot: " + slotString + "});" +
                                    "});" +
                                    "});";

                       op.getHtmlWriter().w(instructions);
                   }

                } catch (Exception error) {
                    // The failure is printed and swallowed, so the click produces no script.
                    error.printStackTrace();
                }
            }
        }
    }
}
