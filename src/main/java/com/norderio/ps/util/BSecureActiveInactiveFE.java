/*
 * Field editor for a secure active/inactive parameter that shows no value editor of its own and
 * sets the new value from the slot being edited. Loading records the parameter's status value as
 * both the old value and its string form before the inherited load. Saving runs the inherited
 * save, then sets the new value to true only when the SlotName facet equals
 * emergencyActiveWithAuthentication.
 */
package com.norderio.ps.util;

import com.norderio.ps.model.parameters.BSecureActiveInactive;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.pane.BGridPane;
import javax.baja.util.CannotValidateException;

@NiagaraType(agent = {@AgentOn(types = "electronicSignature:SecureActiveInactive")})
public class BSecureActiveInactiveFE extends BAuthenticationFE<BSecureActiveInactive> {
    @Override
    public Type getType() {
        return TYPE;
    }

    public static final Type TYPE = Sys.loadType(BSecureActiveInactiveFE.class);

    @Override
    protected void doLoadValue(BObject value, Context cx) throws Exception {
        BSecureActiveInactive secureValue = (BSecureActiveInactive) value;

        setOldValue(secureValue.getStatusValue());
        setOldValueString(secureValue.getStatusValue());

        super.doLoadValue(value, cx);
    }

    @Override
    protected BObject doSaveValue(BObject value, Context cx) throws Exception {
        try {
            super.doSaveValue(value, cx);

            log.finest("doSaveValue - current slot: [" + secureFacets.getFacet("SlotName").toString() + "]");
            // Any other slot name, including one in a different letter case, sets false.
            if(secureFacets.getFacet("SlotName").toString().contentEquals("emergencyActiveWithAuthentication")) {
                getCurrentValueAs().setNewValue(true);
            }
            else {
                getCurrentValueAs().setNewValue(false);
            }
        }
        catch (Exception exp) {
            // The exception is logged and then rethrown, so the save still fails.
            log.log(Level.SEVERE, "Exception in doSaveValue:", exp);
            throw exp;
        }
        return getCurrentValueAs();
    }

    // Empty, so no value editor is added to the grid pane.
    @Override
    public void addValueEditor(BGridPane pane){

    }

    @Override
    public void validate(BObject object, Context cx) throws CannotValidateException
    {
        super.validate(object,cx);
    }

    protected static final Logger log = Logger.getLogger("electronicSignature:CustomOverrideFE");
}
