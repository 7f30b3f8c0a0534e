/*
 * Lets a user edit a secure numeric override and sign for it, using the base signing editor and
 * adding a range check. Loading reads the current number as the old value, along with an optional
 * maximum override duration and min/max bounds from secureSlotFacets. Bounds whose text holds
 * "-inf" or "+inf" become infinities, and other bound text is parsed with the default locale's
 * number format. The top pane embeds an override editor seeded with the current value and
 * duration. getErrors copies that editor into overrideParent and checks its value against the
 * bounds, the signing steps copy it again before delegating, and doSaveValue builds the stored
 * override and numeric value from overrideParent.
 */
package com.norderio.ps.util;

import com.norderio.ps.model.parameters.BSecureNumericOverride;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.control.util.BNumericOverride;
import javax.baja.control.util.BOverride;
import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDouble;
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

@NiagaraType(
  agent = @AgentOn(
    types = { "electronicSignature:SecureNumericOverride" }
  )
)
@NiagaraProperty(
  name = "overrideParent",
  type = "BOverride",
  defaultValue = "new BOverride()"
)
public class BSecureNumericOverrideFE extends BAuthenticationFE<BSecureNumericOverride>
{
    // Holds the last override that saveOverrideValue copied from the embedded editor. doSaveValue
    // and the range check in getErrors both read its "value" slot.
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
    public static final Type TYPE = Sys.loadType(BSecureNumericOverrideFE.class);
    private static final Lexicon LEX = Lexicon.make(BSecureNumericOverrideFE.class);

    @Override
    protected void doLoadValue(BObject value, Context context) throws Exception
    {
        BSecureNumericOverride secureOverride = (BSecureNumericOverride) value;
        double oldValue = secureOverride.getValue();

        // The old value and its display string are the same double text, so 21.5 gives "21.5" for
        // both.
        setOldValue(String.valueOf(oldValue));
        setOldValueString(String.valueOf(oldValue));

        // Get facets information here. There should at minimum be the secureSlotFacets.
        secureFacets = (BFacets)((BComponent)value).get("secureSlotFacets");

        // Without this facet, maxOverrideDuration stays null and makeTopPane sets no limit.
        if (secureFacets.getFacet("maxOverrideDuration") != null)
        {
            maxOverrideDuration = (BRelTime)secureFacets.getFacet("maxOverrideDuration");
        }

        if (secureFacets != null)
        {
            // An absent min or max facet leaves that bound as it was, which starts at negative or
            // positive infinity, so the range is open on that side.
            if (secureFacets.getFacet("min") != null)
            {
                // Text containing "-inf" removes the lower bound. Other text is parsed with the
                // default locale, so "-10" gives -10.0. Unparsable text throws ParseException,
                // which ends the load before the base load runs.
                if (secureFacets.getFacet("min").toString().contains("-inf"))
                {
                    min = BDouble.NEGATIVE_INFINITY;
                }
                else
                {
                    min = BDouble.make(NumberFormat.getNumberInstance().parse(secureFacets.getFacet("min").toString()).doubleValue());
                }
            }
            if (secureFacets.getFacet("max") != null)
            {
                // Works like the min case: "+inf" gives positive infinity, and text such as "100"
                // gives a bound of 100.0.
                if (secureFacets.getFacet("max").toString().contains("+inf"))
                {
                    max = BDouble.POSITIVE_INFINITY;
                }
                else
                {
                    max = BDouble.make(NumberFormat.getNumberInstance().parse(secureFacets.getFacet("max").toString()).doubleValue());
                }
            }
        }
        super.doLoadValue(value, context);

    }

    @Override
    protected BObject doSaveValue(BObject value, Context cx)
    throws Exception
    {
        super.doSaveValue(value, cx);
        fieldEditor.durField.saveValue();

        BNumericOverride newOverride = new BNumericOverride();
        // A new override is built on each save, taking the duration and the "value" slot as they
        // stand in overrideParent.
        newOverride.setDuration(getOverrideParent().getDuration());
        newOverride.set("value", getOverrideParent().get("value"));

        BSecureNumericOverride secureOverride = (BSecureNumericOverride) value;

        secureOverride.setOverride(newOverride);
        // The point's numeric value is parsed again from the text of overrideParent's "value"
        // using the default locale. Text such as "42.5" becomes 42.5, and unparsable text makes
        // the save throw.
        Double d = NumberFormat.getNumberInstance().parse(getOverrideParent().get("value").toString()).doubleValue();
        secureOverride.setValue(d);

        return getCurrentValueAs();
    }

    @Override
    public void doSign() throws Exception {

        String errors = getErrors();

        // getErrors has already copied the editor and checked the range. Any message is logged and
        // shown in a dialog, and signing stops.
        if (errors != null && !errors.contentEquals("")) {
            log.log(Level.SEVERE, "Validation Error", errors);
            BDialog.error(this, LEX.getText("validation.error.title"), errors);
            return;

        }

        // Copies the editor again so that overrideParent matches it when the base signing runs.
        saveOverrideValue();
        super.doSign();

    }

    @Override
    public void doSecondarySign() throws Exception {

        // No error or range check runs on this path. Only the copy into overrideParent happens
        // before the base step.
        saveOverrideValue();

        super.doSecondarySign();

    }


    @Override
    public void doPrimarySign() throws Exception {

        String errors = getErrors();

        if (errors != null && !errors.contentEquals("")) {
            log.log(Level.SEVERE, "Validation Error", errors);
            BDialog.error(this, LEX.getText("validation.error.title"), errors);
            return;
        }

        saveOverrideValue();
        super.doPrimarySign();

    }

    @Override
    public BGridPane makeTopPane()
    {
        // The embedded editor starts from the current number and its override's duration.
        // getCurrentValueAs must already return a value whose override is set.
        overrideValue.setValue(getCurrentValueAs().getValue());
        overrideValue.setDuration(getCurrentValueAs().getOverride().getDuration());
        if (maxOverrideDuration != null)
        {
            overrideValue.setMaxOverrideDuration(maxOverrideDuration);
        }

        fieldEditor.loadValue(overrideValue);

        topPane = new BGridPane(1);
        topPane.setColorRows(true);

        BLabel pointLabelTopMenu = new BLabel(LEX.getText("fe.pointName.label") + " ");
        BTextField pointFieldTopMenu = new BTextField(getPointDisplayNameValue());
        pointFieldTopMenu.setEditable(false);
        BLabel reasonLabelTopMenu = new BLabel(LEX.getText("fe.reason.label") + " ");

        // List of Reasons For Operation user Interface
        topPaneReasonList = new BListDropDown();
        // The reason rows, the other-reason field and the populateReason link below follow the
        // same layout and order as in the enum editor, with the override editor as the second row.
        fillReasons();

        // 'Other' reason Field for user Input
        otherReasonLabel = new BLabel(LEX.getText("fe.otherReason.label") + " ");

        otherReasonField = new BTextEditorPane();
        otherReasonField.setVisibleColumns(20);
        otherReasonField.setVisibleRows(3);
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
        // follows handles the initial selection.
        linkTo("listCheck", topPaneReasonList, BListDropDown.listActionPerformed, populateReason);
        doPopulateReason();

        handleRemoteReason();
        return topPane;
    }

    @Override
    public void requestFocus()
    {
        // Focus goes to the embedded override editor.
        fieldEditor.requestFocus();
    }

     @Override
     public void validate(BObject bObject, Context context) throws CannotValidateException
     {
         super.validate(bObject, context);
     }

    private void saveOverrideValue() throws Exception
    {
        // Reads fieldEditor's editors. When valField is null only the duration is copied.
        fieldEditor.override.setDuration((BRelTime)fieldEditor.durField.saveValue());
        if (fieldEditor.valField != null) {
          fieldEditor.override.set("value", (BValue)fieldEditor.valField.saveValue());
        }
        // An exception from either editor's saveValue propagates before this line runs, leaving
        // overrideParent unchanged.
        setOverrideParent(fieldEditor.override);
    }

    // Both bounds are inclusive, so a value equal to min or max passes. With min 0 and max 100,
    // "150" throws the max-range error and "-1" throws the min-range error.
    private void validateMinAndMaxFacets(String newValueForPoint) throws CannotValidateException
    {

        Double d = Double.valueOf(0.0);
        try {
            d = NumberFormat.getNumberInstance().parse(newValueForPoint).doubleValue();
        }
        catch (ParseException e)
        {
            // When parsing fails, the error is only logged and d stays 0.0, so the range check
            // below then treats the value as zero.
            log.log(Level.SEVERE, "[" + newValueForPoint + "]  " + LEX.getText("pointValue.format.error"));
        }

        if (d < min.getDouble())
        {
            throw new CannotValidateException(newValueForPoint + " " + LEX.getText("pointValue.min.range.error") + " " + min);
        }
        else if (d > max.getDouble())
        {
            log.log(Level.SEVERE, newValueForPoint + " is greater than Maximum value " + max);
            throw new CannotValidateException(newValueForPoint + " " + LEX.getText("pointValue.max.range.error") + " " + max);
        }

    }

    @Override
    public String getErrors() {
        String errors = super.getErrors();
        try {
            saveOverrideValue();
            // If the copy throws, the range check is skipped and only the copy's message is added.
            // A failed range check adds the CannotValidateException message the same way.
            validateMinAndMaxFacets(getOverrideParent().get("value").toString());
        }
        catch (Exception e) {
            // Base errors come first, and each caught message follows on a new line. With no base
            // errors, only the caught message is returned.
            if (!errors.contentEquals(""))
            {
                errors = errors + System.lineSeparator() + e.getMessage();
            }
            else
            {
                errors = e.getMessage();
            }
        }

        if (!errors.isEmpty())
        {
            log.log(Level.SEVERE, "getErrors - " + errors + "");
        }

        return errors;
    }

    // These start as infinities, so a point without min or max facets passes any value in the
    // range check.
    private BDouble min = BDouble.NEGATIVE_INFINITY;
    private BDouble max = BDouble.POSITIVE_INFINITY;

    BRelTime maxOverrideDuration = null;

    BNumericOverride overrideValue = new BNumericOverride();
    BCustomOverrideFE fieldEditor = new BCustomOverrideFE();
    protected static final Logger log = Logger.getLogger("electronicSignature:SecureNumericOverrideFE");

}
