/*
 * Lets a user edit a secure enum override and sign for it, using the signing dialog of its base
 * editor. Loading records the current enum's ordinal and tag as the old value, and reads an
 * optional maximum override duration from the value's secureSlotFacets. makeTopPane seeds an enum
 * override with the current value and duration, loads it into an embedded override editor, and
 * lays that editor out with the point-name and reason controls. Before each signing step,
 * saveOverrideValue copies the editor's duration and value into overrideParent. doSaveValue builds
 * the stored override and enum value from overrideParent, so that copy has to happen first.
 */
package com.norderio.ps.util;

import com.norderio.ps.model.parameters.BSecureEnumOverride;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.control.util.BEnumOverride;
import javax.baja.control.util.BOverride;
import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BFacets;
import javax.baja.sys.BObject;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BDialog;
import javax.baja.ui.BLabel;
import javax.baja.ui.BListDropDown;
import javax.baja.ui.BTextField;
import javax.baja.ui.pane.BGridPane;
import javax.baja.ui.pane.BTextEditorPane;
import javax.baja.util.BIValidator;
import javax.baja.util.CannotValidateException;
import javax.baja.util.Lexicon;

@NiagaraType(
  agent = @AgentOn(
    types = { "electronicSignature:SecureEnumOverride" }
  )
)
@NiagaraProperty(
  name = "overrideParent",
  type = "BOverride",
  defaultValue = "new BOverride()"
)
public class BSecureEnumOverrideFE extends BAuthenticationFE<BSecureEnumOverride> implements BIValidator
{
    // Holds the last override that saveOverrideValue copied from the embedded editor. doSaveValue
    // reads its duration and "value" slot from here.
    public static final Property overrideParent = newProperty(0, new BOverride(), null);

    public BOverride getOverrideParent() {
         return (BOverride) get(overrideParent);
    }

    public void setOverrideParent(BOverride v) {
     set(overrideParent, v, null);
    }


    @Override
    public Type getType() {
        return TYPE;
    }
    public static final Type TYPE = Sys.loadType(BSecureEnumOverrideFE.class);
    private static final Lexicon LEX = Lexicon.make(BSecureEnumOverrideFE.class);

    @Override
    protected void doLoadValue(BObject value, Context context) throws Exception
    {
        try {
            BSecureEnumOverride secureOverride = (BSecureEnumOverride) value;
            BDynamicEnum dEnum = secureOverride.getValue();
            // The old value is kept as the ordinal text and its display string as the tag, so an
            // enum at ordinal 2 tagged "auto" gives "2" and "auto".
            setOldValue(String.valueOf(dEnum.getOrdinal()));
            setOldValueString(dEnum.getTag());
            
            // Get facets information here. There should at minimum be the secureSlotFacets.
            secureFacets = (BFacets)((BComponent)value).get("secureSlotFacets");

            // Without this facet, maxOverrideDuration stays null and makeTopPane leaves the
            // embedded override's limit unset.
            if (secureFacets.getFacet("maxOverrideDuration") != null)
            {
                maxOverrideDuration = (BRelTime)secureFacets.getFacet("maxOverrideDuration");
            }

            // The base load runs only after the old value and secureFacets are set.
            super.doLoadValue(value, context);
        }

         catch (Exception e) {
            log.log(Level.SEVERE, "Exception in doLoadValue:", e);
            // The exception is rethrown after logging, so the caller still sees the failed load.
            throw e;
        }
        
    }

    
    @Override
    protected BObject doSaveValue(BObject value, Context cx)
    throws Exception
    {
        try {
            // The base save runs first. The override and value written below come from
            // overrideParent, not from the editor's fields directly.
            super.doSaveValue(value, cx);
            fieldEditor.durField.saveValue();

            BSecureEnumOverride secureOverride = (BSecureEnumOverride) value;

            // A new override is built on each save. The enum in overrideParent's "value" slot
            // becomes both the override's value and the point's new value.
            BEnumOverride newOverride = new BEnumOverride();
            newOverride.setDuration(getOverrideParent().getDuration());

            newOverride.setValue((BDynamicEnum) getOverrideParent().get("value"));

            secureOverride.setOverride(newOverride);
            secureOverride.setValue((BDynamicEnum) getOverrideParent().get("value"));
        }
        catch (Exception e) {
            log.log(Level.SEVERE, "Exception in doSaveValue:", e);
            throw e;
        }

        return getCurrentValueAs();
    }

    @Override
    public void doSign() throws Exception {
        // getErrors also copies the editor into overrideParent as a side effect. Any non-empty
        // error text shows a dialog and returns, so the base signing never runs.
        String errors = getErrors();
	    if (errors != null && !errors.contentEquals("")){
	        BDialog.error(this, LEX.getText("validation.error.title"), errors);
            return;
        }

        // Copies the editor again so that overrideParent matches it when the base signing runs.
        saveOverrideValue();

        super.doSign();
    }

    @Override
    public void doPrimarySign() throws Exception {
        String errors = getErrors();
	    if (errors != null && !errors.contentEquals("")){
	        BDialog.error(this, LEX.getText("validation.error.title"), errors);
            return;
        }

        saveOverrideValue();

        super.doPrimarySign();
    }

    @Override
    public void doSecondarySign() throws Exception {
        // Unlike the other two signing paths, no error check runs here. Only the copy into
        // overrideParent happens before the base step.
        saveOverrideValue();
        super.doSecondarySign();
    }


    @Override
    public BGridPane makeTopPane()
    {

        // The embedded editor starts from the current enum and its override's duration.
        // getCurrentValueAs must already return a value whose override is set.
        overrideValue.setValue(getCurrentValueAs().getValue());
        overrideValue.setDuration(getCurrentValueAs().getOverride().getDuration());

        if (maxOverrideDuration != null)
        {
            overrideValue.setMaxOverrideDuration(maxOverrideDuration);
        }

        // The editor gets overrideValue after the value, duration and optional limit are set, so
        // it shows all three.
        fieldEditor.loadValue(overrideValue);

        // The rows stack in a single column in this order: point name, override editor, reason
        // drop-down, other-reason text, spacer.
        topPane = new BGridPane(1);
        topPane.setColorRows(true);

        BLabel pointLabelTopMenu = new BLabel(LEX.getText("fe.pointName.label") + " ");
        BTextField pointFieldTopMenu = new BTextField(getPointDisplayNameValue());
        pointFieldTopMenu.setEditable(false);
        BLabel reasonLabelTopMenu = new BLabel(LEX.getText("fe.reason.label") + " ");

        // List of Reasons For Operation user Interface
        topPaneReasonList = new BListDropDown();
        fillReasons();

        // 'Other' reason Field for user Input
        otherReasonLabel = new BLabel(LEX.getText("fe.otherReason.label") + " ");

        otherReasonField = new BTextEditorPane();
        otherReasonField.setVisibleColumns(20);
        otherReasonField.setVisibleRows(3);
        // The other-reason field and its label start disabled. populateReason and the
        // doPopulateReason call below decide their state from the selected reason.
        otherReasonField.setEnabled(false);
        otherReasonLabel.setEnabled(false);

        // Add an additional empty line to the top menu for space
        BLabel spacerLabel = new BLabel();

        BGridPane pointPane  = new BGridPane(2);
        pointPane.add(null, pointLabelTopMenu);
        pointPane.add(null, pointFieldTopMenu);
            topPane.add(null,pointPane);
            topPane.add(null, fieldEditor);
        BGridPane reasonPane = new BGridPane(2);
        reasonPane.add(null, reasonLabelTopMenu);
        reasonPane.add(null, topPaneReasonList);
            topPane.add(null, reasonPane);

        BGridPane otherReasonPane = new BGridPane(2);
        otherReasonPane.add(null, otherReasonLabel);
        otherReasonPane.add(null, otherReasonField);
        topPane.add(null, otherReasonPane);

            topPane.add(null, spacerLabel);


        // Each list action on the reason drop-down invokes populateReason. The direct call that
        // follows applies the same handling once for the initial selection.
        linkTo("listCheck", topPaneReasonList, BListDropDown.listActionPerformed, populateReason);
        doPopulateReason();

        handleRemoteReason();
        return topPane;
    }

    @Override
    public void requestFocus()
    {
        // Focus goes to the embedded override editor, not to the reason controls.
        fieldEditor.requestFocus();
    }

     @Override
     public void validate(BObject bObject, Context context) throws CannotValidateException
     {
         super.validate(bObject, context);
     }

    private void saveOverrideValue() throws Exception
    {
        // Reads fieldEditor's editors. When valField is null only the duration is copied, and the
        // value stays as fieldEditor's override already held it.
        fieldEditor.override.setDuration((BRelTime)fieldEditor.durField.saveValue());
        if (fieldEditor.valField != null) {
          fieldEditor.override.set("value", (BValue)fieldEditor.valField.saveValue());
        }
        // An exception from either editor's saveValue propagates before this line runs, so
        // overrideParent keeps its previous override and getErrors reports the message.
        setOverrideParent(fieldEditor.override);
    }

    @Override
    public String getErrors() {
        // Base errors come first, and any exception from the copy adds its message on a new line.
        // For example, one base error plus a duration failure gives two lines, and with no base
        // errors only the exception message is returned.
        String errors = super.getErrors();
        try {
            saveOverrideValue();
        }
        catch (Exception e) {
            if (!errors.contentEquals(""))
            {
                errors = errors + System.lineSeparator() + e.getMessage();
            }
            else
            {
                errors = e.getMessage();
            }
        }

        return errors;
    }

    // Stays null unless doLoadValue finds a maxOverrideDuration facet.
    BRelTime maxOverrideDuration = null;

    // The same object is refilled by each makeTopPane call and handed to fieldEditor.
    BEnumOverride overrideValue = new BEnumOverride();
    BCustomOverrideFE fieldEditor = new BCustomOverrideFE();
    protected static final Logger log = Logger.getLogger("electronicSignature:SecureEnumWritablePoint");
}
