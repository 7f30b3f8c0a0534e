/*
 * Lets a user edit a secure string and sign for it, using the base signing editor. Loading picks
 * the old value: the current new value for a local request, or the stored old value when the
 * IsRemoteRequest facet is present. addValueEditor builds a multi-line or single-line text pane
 * according to the isMultiline facet and prefills it. doSaveValue writes that pane's text back as
 * the new value, so both it and requestFocus depend on addValueEditor having run first.
 */
package com.norderio.ps.util;

import com.norderio.ps.model.parameters.BSecureString;

import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BTextField;
import javax.baja.ui.enums.BScrollBarPolicy;
import javax.baja.ui.pane.BGridPane;
import javax.baja.ui.pane.BTextEditorPane;
import javax.baja.ui.text.BTextEditor;
import javax.baja.util.CannotValidateException;

@NiagaraType(
        agent = @AgentOn(
                types = {"electronicSignature:SecureString"}
        )
)
public class BSecureStringFE extends BAuthenticationFE<BSecureString> {

    @Override
    public Type getType() {
        return TYPE;
    }

    public static final Type TYPE = Sys.loadType(BSecureStringFE.class);

    // Assigned only in addValueEditor. Until then it is null.
    BTextEditorPane newValueFieldTopMenu;

    @Override
    protected void doLoadValue(BObject value, Context context) throws Exception {

        BSecureString secureValue = (BSecureString) value;
        String oldValue = secureValue.getNewValue();

        // Both branches below overwrite these first assignments.
        setOldValue(oldValue);
        setOldValueString(oldValue);

        secureFacets = (BFacets)((BComponent)value).get("secureSlotFacets");

        // Local requests show the current new value as the old value, remote requests the stored old value.
        if (secureFacets.getFacet("IsRemoteRequest") == null) {
            String v = getCurrentValueAs().getNewValue();
            setOldValue(v);
            setOldValueString(v);
        }
        else
        {
            String v = getCurrentValueAs().getOldValue();
            setOldValue(v);
            setOldValueString(v);
        }

        super.doLoadValue(value, context);
    }

    @Override
    protected BObject doSaveValue(BObject value, Context cx)
            throws Exception {
        super.doSaveValue(value, cx);

        // The pane's text becomes the new value only after the base save has run.
        getCurrentValueAs().setNewValue(newValueFieldTopMenu.getText());

        return getCurrentValueAs();
    }

    @Override
    public void addValueEditor(BGridPane pane) {
        super.addValueEditor(pane);
        // The facet's text must be exactly "true" for the multi-line editor, which shows 3 rows by
        // 20 columns.
        if (secureFacets.getFacets().get("isMultiline").toString().contentEquals("true"))
        {
            BTextEditor textEditor = new BTextEditor();
            newValueFieldTopMenu = new BTextEditorPane(textEditor, 3, 20);

        } else {

            // This field will be a single line string editor.
                  BTextField textEditorField = new BTextField();
                  textEditorField.computePreferredSize();
                  // The single-line text field sits in a pane 2 rows by 20 columns, with both
                  // scroll bars turned off.
                  newValueFieldTopMenu = new BTextEditorPane(textEditorField, 2, 20);
                  newValueFieldTopMenu.setHpolicy(BScrollBarPolicy.never);
                  newValueFieldTopMenu.setVpolicy(BScrollBarPolicy.never);
                  newValueFieldTopMenu.computePreferredSize();
        }


        // A local edit starts from the old value. A remote request starts from the value proposed
        // in the request.
        if (!getIsRemote()) {
            newValueFieldTopMenu.setText(getOldValue());
        }
        else {
            newValueFieldTopMenu.setText(getCurrentValueAs().getNewValue());
        }

        pane.add(null, newValueFieldTopMenu);

    }

    @Override
    public void requestFocus() {
        // Focus goes to the value pane created in addValueEditor.
        newValueFieldTopMenu.requestFocus();
    }

    @Override
    public void validate(BObject bObject, Context context) throws CannotValidateException
    {
        super.validate(bObject, context);
    }
}
