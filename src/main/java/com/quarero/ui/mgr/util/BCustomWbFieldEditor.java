/*
 * Read-only workbench field editor that shows a value's string form in a text field and saves the
 * text back as a BString.
 */
package com.quarero.ui.mgr.util;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BTextField;
import javax.baja.ui.pane.BGridPane;
import javax.baja.workbench.CannotSaveException;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

@NiagaraType
public class BCustomWbFieldEditor extends BWbFieldEditor {

    // Type
    @Override
    public Type getType() {
        return TYPE;
    }

    public static final Type TYPE = Sys.loadType(BCustomWbFieldEditor.class);

    BGridPane grid = new BGridPane();

    /**
     * Reused across loads and null until the first doLoadValue call.
     */
    BTextField textField;
    
    @Override
    protected void doLoadValue(BObject object, Context context) throws Exception {
        
        // Created, and linked to setModified, on the first load and reused on later loads.
        if (textField == null) {
            textField = new BTextField();
            linkTo(textField, BTextField.textModified, setModified);
        }
        setContent(textField);
        

        textField.setText(object.toString());
        // Turned off on every load after the text is set, so users cannot edit it, and doSaveValue
        // returns the loaded text unless code changes it through getTextField.
        textField.setEditable(false);
    }

    @Override
    protected BObject doSaveValue(BObject value, Context context) throws CannotSaveException, Exception {
        return BString.make(textField.getText());
        
    }

    public BTextField getTextField()
    {
        return textField;
    }
    

}
