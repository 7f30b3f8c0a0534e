/*
 * Field editor for a secure numeric value that is entered as text under the base class's
 * authentication fields. doLoadValue reads optional min and max facets into BDouble bounds, which
 * stay open-ended when absent, and records the old value. addValueEditor builds a text field
 * seeded with the old value or the pending value. validate and getErrors parse the text with the
 * default-locale NumberFormat and check it against the bounds through validateMinAndMaxFacets.
 * doSaveValue stores the raw text as the new value. validateMinAndMaxFacets reports an
 * out-of-range value by clearing the static minMaxValidationcheck flag, and getErrors reads that
 * flag to choose its message.
 */
package com.norderio.ps.util;

import com.norderio.ps.model.parameters.BSecureDouble;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDouble;
import javax.baja.sys.BFacets;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BTextField;
import javax.baja.ui.pane.BGridPane;
import javax.baja.ui.text.TextController;
import javax.baja.util.CannotValidateException;
import javax.baja.util.Lexicon;

/**
 * The custom widget allows an authorized point change.
 *
 */

@NiagaraType(
        agent = @AgentOn(
                types = { "electronicSignature:SecureDouble" }
        )
)

public class BSecureDoubeFE extends BAuthenticationFE<BSecureDouble> {

    @Override
    public Type getType()
    {
        return TYPE;
    }

    public static final Type TYPE = Sys.loadType(BSecureDoubeFE.class);

    private static final Lexicon LEX = Lexicon.make(BSecureDoubeFE.class);

    @Override
    protected void doLoadValue(BObject value, Context context) throws Exception
    {
        try
        {
            secureFacets = (BFacets)((BComponent)value).get("secureSlotFacets");
            if(secureFacets != null)
            {
                if(secureFacets.getFacet("min") != null) {
                   // Text containing "-inf" maps to negative infinity. Other text is parsed with
                   // the default-locale NumberFormat, which reads the leading number and ignores
                   // what follows, e.g. "10.5 °C" gives 10.5 in an English locale.
                   if(secureFacets.getFacet("min").toString().contains("-inf")) {
                      min = BDouble.NEGATIVE_INFINITY;
                    }
                    else
                    min = BDouble.make(NumberFormat.getNumberInstance().parse(secureFacets.getFacet("min").toString()).doubleValue());
                }

                if(secureFacets.getFacet("max") != null){
                   // Likewise, "+inf" gives positive infinity; a missing facet leaves the infinite
                   // bound from the field initializer.
                   if(secureFacets.getFacet("max").toString().contains("+inf")) {
                      max = BDouble.POSITIVE_INFINITY;
                   }
                   else
                   max = BDouble.make(NumberFormat.getNumberInstance().parse(secureFacets.getFacet("max").toString()).doubleValue());
                }
            }

            // Here the IsRemoteRequest flag is read from secureFacets. Without it, the old value
            // is the point's current newValue; with it, the stored oldValue string is kept.
            if( secureFacets.getFacet("IsRemoteRequest") == null) {
                String v = getCurrentValueAs().getNewValue();
                setOldValue(v);
                setOldValueString(v);
            }
            else {
                String v = getCurrentValueAs().getOldValue();
                setOldValue(v);
                setOldValueString(v);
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
        super.doSaveValue(value, cx);

        // The text is stored exactly as typed; checking happens in validate and getErrors.
        getCurrentValueAs().setNewValue(newValueFieldTopMenu.getText());
        return getCurrentValueAs();
    }

    @Override
    public void addValueEditor(BGridPane pane)
    {
        super.addValueEditor(pane);
        // A local edit opens on the old value, a remote one on the pending new value.
        if( !getIsRemote() )
            newValueFieldTopMenu = new BTextField(getOldValue());
         else
            newValueFieldTopMenu = new BTextField(getCurrentValueAs().getNewValue());

        pane.add(null, newValueFieldTopMenu);
    }

    @Override
    public void requestFocus()
    {
        newValueFieldTopMenu.requestFocus();
    }

    @Override
    public void validate(BObject bObject, Context context) throws CannotValidateException
    {
        super.validate(bObject, context);

        String newValueForPoint  =   newValueFieldTopMenu.getText();
        try
        {
            // This parse is only a format check and its result is discarded. Any failure becomes a
            // localized CannotValidateException, and validateMinAndMaxFacets parses the text
            // again.
            NumberFormat.getNumberInstance().parse(newValueForPoint).doubleValue();
        }
        catch (Exception  ex)
        {
            throw new CannotValidateException(LEX.getText("pointValue.format.error"));
        }

        validateMinAndMaxFacets(newValueForPoint);
    }

    private  void validateMinAndMaxFacets(String newValueForPoint) throws CannotValidateException
    {
        Double d;
        try
        {
            // Both callers have already parsed this text, so this parse normally succeeds; if it
            // fails, 0.0 is used for the range check.
            d =  NumberFormat.getNumberInstance().parse(newValueForPoint).doubleValue();
        }
        catch (ParseException e)
        {
            log.log(Level.SEVERE,  "[" + newValueForPoint +  "]  "  + LEX.getText("pointValue.format.error"));
            d = 0.0;
        }
        // Both bounds are inclusive: with min 0 and max 100, "100" passes and "100.1" takes the
        // max branch. The flag is cleared before throwing, so getErrors can tell a range failure
        // from a format failure.
        if( d < min.getDouble())
        {
            minMaxValidationcheck = false;
            log.log(Level.SEVERE,  "[" + newValueForPoint +  "]  is Less than Minimum value [" + min  + "]");
            throw new CannotValidateException(newValueForPoint + " "  + LEX.getText("pointValue.min.range.error") + " " + min);
        }
        else if (d > max.getDouble())
        {
            minMaxValidationcheck = false;
            log.log(Level.SEVERE,  "[" + newValueForPoint +  "]  greater than Maximum value [" + max  + "]");
            throw new CannotValidateException(newValueForPoint + " "  + LEX.getText("pointValue.max.range.error") + " " + max);
        }
    }

    @Override
    public String getErrors()
    {
        String newValueForPoint ;
        String errors = super.getErrors();

        try
        {
            newValueForPoint = newValueFieldTopMenu.getText();

            try
            {
                // Letters anywhere in the text add the format message up front, because
                // NumberFormat would still accept text such as "12abc" as 12.
                if(newValueForPoint.chars().anyMatch(Character::isAlphabetic))
                    errors = errors.contentEquals("") ? LEX.getText("pointValue.format.error") : errors + System.lineSeparator() + LEX.getText("pointValue.format.error");
                minMaxValidationcheck = true; // unparsable text gets the format message, the range check clears it
                // A parse failure jumps to the handler below with minMaxValidationcheck still
                // true.
                Double.valueOf(NumberFormat.getNumberInstance().parse(newValueForPoint).doubleValue());
                validateMinAndMaxFacets(newValueForPoint);
            }
            catch (Exception ex)
            {
                // When errors already exist, the format message is appended unless the text
                // already ends with it, which avoids repeating it after the letter check. In this
                // branch a range failure also produces the format message.
                if (!errors.contentEquals(""))
                {
                    if(!errors.endsWith(LEX.getText("pointValue.format.error")))
                        errors = errors + System.lineSeparator() + LEX.getText("pointValue.format.error");
                }
                else
                {
                    // With no earlier errors, the flag chooses the message. True means parsing
                    // failed; false means a bound was exceeded, e.g. min 0 and max 100 append
                    // "0.0-100.0]" to the localized range text.
                    if(minMaxValidationcheck)
                    {
                        errors = LEX.getText("pointValue.format.error");
                    }
                    else
                        errors = LEX.getText("pointValue.minMax.range.error") + min.getDouble() + "-" + max.getDouble() + "]";
                }
            }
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

    // The defaults leave the range open, so only facet values restrict it.
    private BDouble min                 = BDouble.NEGATIVE_INFINITY;
    private BDouble max                 = BDouble.POSITIVE_INFINITY;
    BTextField newValueFieldTopMenu;

    // Accepts only text that looks like a (signed) decimal number.
    class CustomTextController extends TextController
    {

        protected boolean validateTextToInsert( String text )
        {
            if (Pattern.matches("\\+?\\-?\\.?[0-9]?+(\\.[0-9][0-9]?)?", text))
                return true;
            return false;
        }

    }

    // Static, so one flag serves every instance of this class. getErrors sets it to true before
    // each check, and validateMinAndMaxFacets sets it to false when a bound is exceeded.
    private static boolean minMaxValidationcheck;

    protected final static Logger log = Logger.getLogger("electronicSignature:SecureDoubleFE");
}
