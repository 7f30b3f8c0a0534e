/*
 * Field editor for a secure auto parameter that takes loading, saving and validation from the
 * authentication editor and adds no value editor.
 */
package com.norderio.ps.util;

import com.norderio.ps.model.parameters.BSecureAuto;

import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.pane.BGridPane;
import javax.baja.util.CannotValidateException;

@NiagaraType(agent = @AgentOn(types = "electronicSignature:SecureAuto"))
public class BSecureAutoFE extends BAuthenticationFE<BSecureAuto> {
    @Override
    public Type getType() {
        return TYPE;
    }

    public static final Type TYPE = Sys.loadType(BSecureAutoFE.class);

    /**
     * Empty, so the pane gets no value editor.
     */
    @Override
    public void addValueEditor(BGridPane pane){

    }

    @Override
    public void validate(BObject object, Context cx) throws CannotValidateException
    {
        super.validate(object,cx);
    }
}
