/*
 * Field editor for a secure enum value, shown as an editable text drop-down of display tags from
 * the enum range. doLoadValue takes the value and range from the point's control choice, lets a
 * range facet replace the range, fills the drop-down and records the old value. doSaveValue maps
 * the entered text back to an ordinal through saveToOrdinal, then writes a new control choice and
 * stores the text as the new value. getErrors uses the same mapping to report text that names no
 * member of the range. The range field is used by load, save and error checking, so doLoadValue
 * has to run first.
 */
package com.norderio.ps.util;

import com.norderio.ps.model.parameters.BSecureEnum;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.gx.BBrush;
import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusEnum;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BFacets;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BTextDropDown;
import javax.baja.ui.pane.BGridPane;
import javax.baja.ui.text.Segment;
import javax.baja.ui.text.TextRenderer;
import javax.baja.util.CannotValidateException;
import javax.baja.util.Lexicon;

/**
 * The custom widget allows an authorized point change.
 *
 */

@NiagaraType(
        agent = @AgentOn(
                types = { "electronicSignature:SecureEnum" }
        )
)

public class BSecureEnumFE extends BAuthenticationFE<BSecureEnum> {

    @Override
    public Type getType()
    {
        return TYPE;
    }

    public static final Type TYPE = Sys.loadType(BSecureEnumFE.class);

    private static final Lexicon LEX = Lexicon.make(BSecureEnumFE.class);

    private BEnum             val;
    private BEnumRange        range;

    @Override
    protected void doLoadValue(BObject value, Context context) throws Exception
    {
        try
        {
            // The starting value and range both come from the point's control choice.
            BSecureEnum secureValue = (BSecureEnum)value;
            BStatusEnum se = secureValue.getControlChoice();
            val    = se.getEnum();
            range  = se.getEnum().getRange();

            secureFacets = (BFacets)((BComponent)value).get("secureSlotFacets");
            if(secureFacets != null)
            {
                // A range facet, when present, replaces the enum's own range, so the list and the
                // ordinal lookup follow the facet.
                BEnumRange r = (BEnumRange)secureFacets.getFacet("range");
                if(r != null)
                    range = r;
            }

            // The visible width is the length of the longest display tag, but at least 5 columns:
            // tags "Off", "On" and "Auto" keep 5, while "Standby" raises it to 7.
            int maxLen = 5;

            // The list is cleared first, so loading again does not duplicate items.
            combo.getList().removeAllItems();
            int[] ordinals = range.getOrdinals();

            for(int i = 0, len=ordinals.length; i<len; ++i)
            {
                int ordinal = ordinals[i];
                String displayTag = range.getDisplayTag(ordinal, null);
                combo.getList().addItem(displayTag);
                maxLen = Math.max(maxLen, displayTag.length());
            }
            combo.getEditor().setVisibleColumns(maxLen);

            combo.setText(range.getDisplayTag(val.getOrdinal(), null));

            // For a local edit the old value is the current display tag; a remote request keeps
            // the stored oldValue.
            if(secureFacets.getFacet("IsRemoteRequest") == null)
                setOldValue(range.getDisplayTag(val.getOrdinal(), null));
            else
                setOldValue(getCurrentValueAs().getOldValue());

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

            int ordinal = saveToOrdinal();
            // BDynamicEnum.make pairs the ordinal with the current range. An authenticated editor
            // keeps the point's existing status; otherwise the status is set to fault.
            getCurrentValueAs().setControlChoice(new BStatusEnum(BDynamicEnum.make(ordinal,range),
                    isAuthenticated() ? getCurrentValueAs().getControlChoice().getStatus() : BStatus.fault));

            // The text is stored as the new value exactly as entered.
            getCurrentValueAs().setNewValue(combo.getText());
        }
        catch(Exception e)
        {
            log.log(Level.SEVERE, "Exception in doSaveValue:", e);
            throw e;
        }

        return getCurrentValueAs();
    }
    @Override
    public void addValueEditor(BGridPane pane)
    {
        super.addValueEditor(pane);
        // The custom renderer colours text with the fg and bg brushes, falling back to defaults
        // while they are null.
        combo.getEditor().setRenderer(new Renderer());
        pane.add(null, combo);
    }

    @Override
    public void requestFocus()
    {
        combo.requestFocus();
    }

    @Override
    public void validate(BObject bObject, Context context) throws CannotValidateException
    {
        super.validate(bObject, context);
    }

    int saveToOrdinal()
    {
        // Text is resolved in this order: an exact display tag, then "0x" hex, then decimal. With
        // no matching tag, "0x1A" gives 26 and "7" gives 7. A failed hex parse is logged here and
        // falls through to the decimal parse.
        String tag = combo.getText();
        try
        {
            int[] ordinals = range.getOrdinals();
            for (int i = 0, len=ordinals.length; i<len; ++i)
            {
                int ordinal = ordinals[i];
                String displayTag = range.getDisplayTag(ordinal, null);
                if( tag.equals(displayTag))
                    return ordinal;
            }
            if (tag.startsWith("0x"))
                return Integer.parseInt(tag.substring(2), 16);
        }
        catch (Exception e)
        {
            log.log(Level.SEVERE, "Exception in saveToOrdinal:", e);
        }

        // This parse is outside the try, so text such as "abc" or "0xZZ" throws
        // NumberFormatException to the caller.
        return Integer.parseInt(tag);
    }

    @Override
    public String getErrors()
    {
        String errors = super.getErrors();

        try
        {
            // With a non-empty range the ordinal must belong to it, e.g. range {0,1} with text "5"
            // produces the validation message. With an empty range, any text that parses as a
            // number passes.
            if (range.getOrdinals().length > 0) {

                int ordinal = saveToOrdinal();

                if (!range.isOrdinal(ordinal)) {
                    if (!errors.contentEquals(""))
                        errors = errors + System.lineSeparator() + LEX.getText("pointValue.validation.error");
                    else
                        errors = LEX.getText("pointValue.validation.error");
                }
            } else {
                // Only checks that the text parses as an ordinal
                String tag = combo.getText();
                if (tag.startsWith("0x"))
                    Integer.parseInt(tag.substring(2), 16);
                else
                    Integer.parseInt(tag);
            }
        }
        catch (Exception e)
        {
            // A parse failure adds the exception message, on a new line when earlier errors exist.
            if (!errors.contentEquals(""))
                errors = errors + System.lineSeparator() + e.getMessage();
            else
                errors = e.getMessage();
        }
        return errors;
    }

    // Null brushes make the renderer use the TextRenderer defaults.
    BBrush         fg    = BBrush.NULL;
    BBrush         bg    = BBrush.NULL;

    // Created once per editor; doLoadValue refills its list and resets its width on each load.
    private  BTextDropDown combo = new BTextDropDown("", 15, true);

    class Renderer extends TextRenderer
    {
        @Override
        public BBrush getBackground()
        {
            if( bg.isNull() )
                return super.getBackground();
            return bg;
        }

        @Override
        public BBrush getForeground(Segment seg)
        {
            if( fg.isNull() )
                return super.getForeground(seg);
            return fg;
        }
    }


    protected final static Logger log = Logger.getLogger("electronicSignature:SecureEnumFE");
}
