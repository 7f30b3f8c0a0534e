/*
 * Field editor for a secure boolean override. Its top pane shows the point name, an embedded
 * override editor for value and duration, a reason selector and a free-text reason field, on top
 * of the base class's signing flow. doLoadValue records the point's current value as the old value
 * and picks up an optional maxOverrideDuration facet. makeTopPane seeds overrideValue from the
 * point, applies that cap, and loads the result into fieldEditor. Before each signing path and
 * inside getErrors, saveOverrideValue copies fieldEditor's edits into its override and stores that
 * as overrideParent. doSaveValue then builds a new BBooleanOverride from overrideParent's duration
 * and the point's value and attaches it to the point.
 */
package com.norderio.ps.util;

import com.norderio.ps.model.parameters.BSecureBooleanOverride;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.control.util.BBooleanOverride;
import javax.baja.control.util.BOverride;
import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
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
import javax.baja.util.CannotValidateException;
import javax.baja.util.Lexicon;

/**
 * Registered for electronicSignature:SecureBooleanOverride. The generated overrideParent property
 * holds the override most recently taken from fieldEditor by saveOverrideValue and starts as an
 * empty BOverride.
 */
@NiagaraType(
        agent = @AgentOn(
                types = {"electronicSignature:SecureBooleanOverride"}
        )
)
@NiagaraProperty(
        name = "overrideParent",
        type = "BOverride",
        defaultValue = "new BOverride()"
)

public class BSecureBooleanOverrideFE extends BAuthenticationFE<BSecureBooleanOverride>
{
/*-
 class BSecureBooleanOverrideFE properties
 {
   overrideParent:BOverride  default{[new BOverride()]}
 }
 -*/

//region Property "overrideParent"

    /**
     * Slot for the {@code overrideParent} property.
     * @see #getOverrideParent
     * @see #setOverrideParent
     */
    public static final Property overrideParent = newProperty(0, new BOverride(), null);

    /**
     * Get the {@code overrideParent} property.
     * @see #overrideParent
     */
    public BOverride getOverrideParent() { return (BOverride)get(overrideParent); }

    /**
     * Set the {@code overrideParent} property.
     * @see #overrideParent
     */
    public void setOverrideParent(BOverride v) { set(overrideParent, v, null); }

//endregion Property "overrideParent"

    //region Type

    @Override
    public Type getType() { return TYPE; }

    public static final Type TYPE = Sys.loadType(BSecureBooleanOverrideFE.class);

    //endregion Type

    private static final Lexicon LEX = Lexicon.make(BSecureBooleanOverrideFE.class);

    @Override
    protected void doLoadValue(BObject value, Context context) throws Exception
    {
        try
        {
            // Any other value type fails this cast; the exception is caught below, logged and
            // rethrown.
            BSecureBooleanOverride secureOverride = (BSecureBooleanOverride)value;
            // The string form of the point's current value is stored both as the old value and as
            // its display string.
            String                oldValue = String.valueOf(secureOverride.getValue());
            setOldValue(oldValue);
            setOldValueString(oldValue);
            secureFacets = (BFacets)((BComponent)value).get("secureSlotFacets");

            // The cap changes only when the facet is present; otherwise maxOverrideDuration stays
            // null and makeTopPane applies no limit.
            if (secureFacets.getFacet("maxOverrideDuration") != null) {
                maxOverrideDuration = (BRelTime) secureFacets.getFacet("maxOverrideDuration");
            }
            super.doLoadValue(value, context);
        }
        catch(Exception e)
        {
            log.log(Level.SEVERE, "Exception in doLoadValue:", e);
            throw e;
        }
    }

    @Override
    protected BObject doSaveValue(BObject value, Context cx) throws Exception
    {
        try
        {
            super.doSaveValue(value, cx);
            // durField.saveValue is called before the new override is built. The duration actually
            // applied below is read from overrideParent, which saveOverrideValue fills during
            // signing.
            fieldEditor.durField.saveValue();
            BSecureBooleanOverride  secureOverride  = (BSecureBooleanOverride)value;

            // A fresh BBooleanOverride is built on each save, so the point is given a new object
            // rather than the one held in overrideParent.
            BBooleanOverride newOverride = new BBooleanOverride();
            newOverride.setDuration(getOverrideParent().getDuration());
            // The override value is taken from the point itself, not from fieldEditor's value
            // field.
            newOverride.setValue(secureOverride.getValue());
            secureOverride.setOverrideParent(newOverride);
        }
        catch(Exception e)
        {
            log.log(Level.SEVERE, "Exception in doSaveValue:", e);
            throw e;
        }
        return getCurrentValueAs();
    }

    @Override
    public void doSign() throws Exception
    {
        // Signing stops with an error dialog when getErrors reports text; null or empty text
        // counts as no error. getErrors itself calls saveOverrideValue, so an unreadable duration
        // or value shows up here.
        String errors = getErrors();
        if(errors != null && !errors.contentEquals(""))
        {
            BDialog.error(this, LEX.getText("validation.error.title"), errors);
            return;
        }

        // The override is copied again just before the base signing, so overrideParent holds the
        // latest edits.
        saveOverrideValue();
        super.doSign();
    }

    @Override
    public void doPrimarySign() throws Exception
    {
        String errors = getErrors();
        if(errors != null && !errors.contentEquals(""))
        {
            BDialog.error(this, LEX.getText("validation.error.title"), errors);
            return;
        }

        // Same guard as doSign, applied to the primary signer.
        saveOverrideValue();
        super.doPrimarySign();
    }

    @Override
    public void doSecondarySign() throws Exception
    {

        // The secondary signer path has no error check; it only refreshes overrideParent before
        // delegating.
        saveOverrideValue();
        super.doSecondarySign();
    }

    // overrideValue is seeded with the point's value and duration and capped only when a
    // maxOverrideDuration facet was loaded. fieldEditor must be loaded with overrideValue before it
    // is added to the pane.
    @Override
    public BGridPane makeTopPane()
    {
        // The editor opens on the point's current value and the duration of its existing override.
        overrideValue.setValue(getCurrentValueAs().getValue());
        overrideValue.setDuration(getCurrentValueAs().getOverrideParent().getDuration());

        if (maxOverrideDuration != null) {
            overrideValue.setMaxOverrideDuration(maxOverrideDuration);
        }

        fieldEditor.loadValue(overrideValue);

        // Single-column grid whose rows are, in order: point name, override editor, reason, other
        // reason and a spacer.
        topPane = new BGridPane(1);
        topPane.setColorRows(true);

        BLabel pointLabelTopMenu = new BLabel( LEX.getText("fe.pointName.label") + " ");

        BTextField pointFieldTopMenu = new BTextField(getPointDisplayNameValue());
        // The point name is shown read-only.
        pointFieldTopMenu.setEditable(false);

        BLabel reasonLabelTopMenu = new BLabel(LEX.getText("fe.reason.label") + " ");
        topPaneReasonList = new BListDropDown();

        fillReasons();


        otherReasonLabel = new BLabel(LEX.getText("fe.otherReason.label") + " ");
        otherReasonField = new BTextEditorPane();
        otherReasonField.setVisibleColumns(20);
        otherReasonField.setVisibleRows(3);

        // The other-reason field and its label start disabled.
        otherReasonField.setEnabled(false);
        otherReasonLabel.setEnabled(false);

        BLabel spacerLabel = new BLabel();

        BGridPane pointPane = new BGridPane(2);
        pointPane.add(null, pointLabelTopMenu);
        pointPane.add(null, pointFieldTopMenu);

        topPane.add(null, pointPane);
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

        // Selection changes in the reason list are linked to the populateReason action.
        // doPopulateReason is also called once directly, so the selection present at build time is
        // handled; handleRemoteReason runs after it.
        linkTo("listCheck", topPaneReasonList, BListDropDown.listActionPerformed, populateReason);
        doPopulateReason();
        handleRemoteReason();

        return topPane;
    }

    @Override
    public void requestFocus()
    {
        // Focus goes to the embedded override editor, which is the first input in the pane.
        fieldEditor.requestFocus();
    }
    @Override
    public void validate(BObject bObject, Context context) throws CannotValidateException
    {
        super.validate(bObject, context);
    }

    // Reads from fieldEditor's editors and copies the duration, plus the value when a value field
    // exists, into fieldEditor's override. The override then becomes this editor's overrideParent.
    private void saveOverrideValue() throws Exception
    {

        // The duration field's saveValue result is cast to BRelTime. A failure propagates to the
        // caller, and getErrors turns it into a message.
        fieldEditor.override.setDuration((BRelTime)fieldEditor.durField.saveValue());

        // The value field may be null; then only the duration is copied and the override keeps its
        // current value.
        if (fieldEditor.valField != null)
        {
            fieldEditor.override.set("value",(BValue)fieldEditor.valField.saveValue());
        }
        // fieldEditor's override becomes overrideParent, which doSaveValue later reads for its
        // duration.
        setOverrideParent(fieldEditor.override);
    }

    @Override
    public String getErrors()
    {
        // Base errors come first. A failure in saveOverrideValue adds its exception message on a
        // new line, or becomes the whole result when the base reported nothing. Calling this
        // method also updates overrideParent.
        String errors = super.getErrors();
        try
        {
            saveOverrideValue();
        }
        catch (Exception e)
        {
            if (!errors.contentEquals(""))
            {
                errors = errors + System.lineSeparator() + e.getMessage();
            }
            else
                errors = e.getMessage();
        }
        return errors;
    }

    // Null means no cap; the only assignment is from the facet in doLoadValue.
    BRelTime                maxOverrideDuration  = null;
    // Working override shown in fieldEditor; makeTopPane reseeds it from the point each time it
    // runs.
    BBooleanOverride        overrideValue = new BBooleanOverride();
    // Embedded override editor; this class reads its durField, valField and override directly.
    BCustomOverrideFE       fieldEditor  = new BCustomOverrideFE();
    protected final static Logger log = Logger.getLogger("electronicSignature:SecureBooleanOverrideFE");
}
