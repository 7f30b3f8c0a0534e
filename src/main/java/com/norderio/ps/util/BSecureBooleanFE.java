/*
 * Field editor for a secure boolean value that adds a drop-down of a false label and a true label
 * under the authentication fields supplied by the base class. doLoadValue reads optional trueText
 * and falseText facets, records the old value and then delegates to the base load. addValueEditor
 * builds the drop-down from those labels and picks the initial item. doSaveValue maps the chosen
 * label back to a boolean. The labels are shared fields, so custom facet texts reach the list only
 * when doLoadValue has run before addValueEditor.
 */
package com.norderio.ps.util;

import com.norderio.ps.model.parameters.BSecureBoolean;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.gx.BImage;
import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BListDropDown;
import javax.baja.ui.pane.BGridPane;
import javax.baja.util.BFormat;
import javax.baja.util.CannotValidateException;

/**
 * The custom widget allows an authorized point change.
 *
 */

@NiagaraType(
        agent = @AgentOn(
                types = { "electronicSignature:SecureBoolean" }
        )
)

public class BSecureBooleanFE extends BAuthenticationFE<BSecureBoolean> {

    @Override
    public Type getType()
    {
        return TYPE;
    }

    public static final Type TYPE = Sys.loadType(BSecureBooleanFE.class);

    @Override
    protected void doLoadValue(BObject value, Context context) throws Exception
    {
        try
        {
            // The facets come from a slot named secureSlotFacets; when it is absent, the BBoolean
            // default texts set in the field initializers stay in use.
            secureFacets = (BFacets)((BComponent)value).get("secureSlotFacets");
            if(secureFacets != null)
            {
                BObject t = secureFacets.getFacet("trueText");
                BObject f = secureFacets.getFacet("falseText");

                // Each facet text passes through BFormat before use, and the resulting string is
                // the one doSaveValue later matches against the selection.
                if(t != null)
                    trueText  = BFormat.format(t.toString(), null, null);
                if(f != null)
                    falseText = BFormat.format(f.toString(), null, null);
            }
            // A context without the IsRemoteRequest facet is treated as a local edit, so the old
            // value is the point's current newValue written as "true" or "false". A remote request
            // keeps the stored oldValue string instead.
            if( context.getFacet("IsRemoteRequest") == null)
            {
                boolean v = getCurrentValueAs().getNewValue();
                setOldValue(String.valueOf(v));
                setOldValueString(String.valueOf(v));
            }
            else
            {
                setOldValue(getCurrentValueAs().getOldValue());
                setOldValueString(getCurrentValueAs().getOldValue());
            }

            super.doLoadValue(value, context);
        }
        catch(Exception e)
        {
            // Failures are logged and rethrown unchanged, so the caller still receives the
            // original exception.
            log.log(Level.SEVERE, "Exception in doLoadValue:", e);
            throw e;
        }
    }

    @Override
    protected BObject doSaveValue(BObject value, Context cx) throws Exception
    {
        super.doSaveValue(value, cx);
        // The selection is compared with trueText by equality, so any other item, including
        // falseText, stores false.
        getCurrentValueAs().setNewValue(booleanList.getSelectedItem().equals(trueText));
        return getCurrentValueAs();
    }

    @Override
    public void addValueEditor(BGridPane pane)
    {
        super.addValueEditor(pane);
        booleanList = new BListDropDown();

        // The false item is added first, so it is the top entry of the list.
        booleanList.getList().addItem(falseIcon, falseText);
        booleanList.getList().addItem(trueIcon,  trueText);

        // A local edit opens on the stored old value string parsed with Boolean.valueOf, so any
        // text other than "true" (in any case) selects falseText. A remote edit opens on the
        // pending new value.
        if( !getIsRemote() )
            booleanList.setSelectedItem(java.lang.Boolean.valueOf(getCurrentValueAs().getOldValue()) ? trueText : falseText);
        else
            booleanList.setSelectedItem(getCurrentValueAs().getNewValue() ? trueText : falseText);

        pane.add(null, booleanList);
    }

    @Override
    public void requestFocus()
    {
        // booleanList exists only after addValueEditor has run.
        booleanList.requestFocus();
    }


    @Override
    public void validate(BObject bObject, Context context) throws CannotValidateException
    {
        super.validate(bObject, context);
    }

    // Defaults from BBoolean.toString with a null context; doLoadValue replaces them when facet
    // texts are present.
    String trueText  = BBoolean.toString(true,  null);
    String falseText = BBoolean.toString(false, null);

    BListDropDown  booleanList;

    static final BImage trueIcon  = BImage.make( "module://icons/x16/shapes/circleGreen.png" );
    static final BImage falseIcon = BImage.make( "module://icons/x16/shapes/circleRed.png" );



    protected final static Logger log = Logger.getLogger("electronicSignature:SecureBooleanFE");
}
