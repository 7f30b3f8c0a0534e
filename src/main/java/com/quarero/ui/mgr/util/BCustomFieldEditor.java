/*
 * Workbench field editor that edits a value in one text field and checks each edit against length
 * rules chosen by the objectType and fieldName facets of the load context. doLoadValue reads those
 * facets, builds the text field once with its numberpad Controller and links, and fills it with
 * the loaded value. After that, every text change fires setModified and the checkValidity action.
 * The action's handler, doCheckValidity, calls validateValue and either records the text as good
 * or puts back a stored earlier value. doSaveValue returns the current text as a BString, and the
 * lastKnown fields carry state between loading and validation.
 */
package com.quarero.ui.mgr.util;

import com.tridium.ui.KeyboardLayout;
import com.tridium.ui.UiEnv;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.naming.BOrd;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Action;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BDialog;
import javax.baja.ui.BTextField;
import javax.baja.ui.event.BFocusEvent;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.ui.text.BTextEditor;
import javax.baja.ui.text.TextController;
import javax.baja.util.Lexicon;
import javax.baja.workbench.CannotSaveException;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

@NiagaraType
@NiagaraAction(name = "checkValidity")
public class BCustomFieldEditor extends BWbFieldEditor {

    /**
     * Action with flags 0 and no argument; by the Niagara convention, invoking it runs
     * doCheckValidity.
     */
    public static final Action checkValidity = newAction(0, null);

    public void checkValidity() {
        invoke(checkValidity, null, null);
    }


    @Override
    public Type getType() {
        return TYPE;
    }

    public static final Type TYPE = Sys.loadType(BCustomFieldEditor.class);

    /**
     * Created on the first load and reused afterwards; it is null until doLoadValue runs, so
     * getTextField and the validators depend on a prior load.
     */
    BTextField textField;

    /**
     * Replaced from the context facets on every load; validateValue and validatePhoneNumber pick
     * their rules by matching these two strings.
     */
    String objectType = null;
    String fieldName = null;
    /**
     * Value given at the most recent load, kept as a reset candidate for doCheckValidity.
     */
    String lastKnownValidValue = "";
    /**
     * Last text that passed validateValue, the first reset candidate when a later edit fails.
     */
    String lastKnownGoodValue = "";
    ValidationUtil util = new ValidationUtil();

    @Override
    protected void doLoadValue(BObject object, Context context) throws Exception {

        //First get the objecttype and field name
        objectType = context.getFacet("objectType").toString();
        fieldName = context.getFacet("fieldName").toString();

        if (textField == null) {
            // The facet values are stored on the field as BString properties only when it is
            // created, so a later load with other facets leaves these properties as first set.
            textField = new BTextField();
            textField.add("objectType", BString.make(objectType));
            textField.add("fieldName", BString.make(fieldName));
            textField.setController(new Controller(textField));
            // Each textModified event both marks the editor modified and runs checkValidity, so
            // every keystroke is validated. Linked once, with the field, so reloads add no links.
            linkTo(textField, BTextField.textModified, setModified);

            linkTo(textField, BTextField.textModified, checkValidity);

        }
        setContent(textField);

        // Identifier-like columns become read-only: reasonSetID on ReasonSet, and reasonID and
        // reasonSetName on Reasons. No branch sets editable back to true, so other fields keep
        // whatever editability the field already has.
        if (objectType.contentEquals("ReasonSet") && fieldName.contentEquals("reasonSetID")) {
            textField.setEditable(false);
        } else if (objectType.contentEquals("Reasons") && (fieldName.contentEquals("reasonID") || fieldName.contentEquals("reasonSetName"))) {
            textField.setEditable(false);
        }
        textField.setText(object.toString());

        // Recorded on every load as the fallback text for a failed check.
        lastKnownValidValue = object.toString();

    }

    @Override
    protected BObject doSaveValue(BObject value, Context context) throws CannotSaveException, Exception {
        // The passed value and context are ignored; the saved value is always the current field
        // text wrapped as a BString.
        return BString.make(textField.getText());

    }

    public void doCheckValidity() {
        // Nothing is checked or reset while the editor is not running.
        if (isRunning()) {
            // On failure the rejected input is not kept: the field is set to lastKnownGoodValue,
            // else lastKnownValidValue, else empty text.
            if (!validateValue()) {
                if (lastKnownGoodValue != "") {
                    textField.setText(lastKnownGoodValue);
                } else if (lastKnownValidValue != "") {
                    textField.setText(lastKnownValidValue);
                } else {
                    textField.setText("");
                }
            } else {
                // On success the current text becomes the first value restored after a later
                // failed edit.
                lastKnownGoodValue = textField.getText();
            }
        }
    }

    public BTextField getTextField() {
        return textField;
    }

    /**
     * Returns true unless a length rule applies and fails, so fields with no rule pass, and empty
     * text skips the checks. Each failure is logged at SEVERE and opens an OK dialog that names
     * the field and shows the limit text from the lexicon. Example: a Customer address of 201
     * characters fails validateAddressLength (limit 200), so the result is false, and
     * doCheckValidity then resets the text.
     */
    public boolean validateValue() {
        Boolean isValueValid = true;
        String text = textField.getText();

        if (objectType.equals("Customer")) {

            if (fieldName.equalsIgnoreCase("address")) {
                if (text != "" && text != null && !text.equalsIgnoreCase("")) {
                    if (!util.validateAddressLength(text)) { // Validates length
                        isValueValid = false;
                        log.log(Level.SEVERE, "Invalid Value:", fieldName + " " + LEX.get("text.alpha.length.limit.200"));
                        BDialog.open(this, LEX.getText("invalid.value.title"), fieldName + " " + LEX.get("text.alpha.length.limit.200"), BDialog.OK);
                    }

                }
            }
            // Both name fields share the 100-character limit of validateCustomerNameLength.
            if (fieldName.equalsIgnoreCase("customerName") || fieldName.equalsIgnoreCase("contactPersonName")) {
                if (text != "" && text != null && !text.equalsIgnoreCase("")) {
                    if (!util.validateCustomerNameLength(text)) { // Validates length
                        isValueValid = false;
                        log.log(Level.SEVERE, "Invalid Value:", fieldName + " " + LEX.get("text.alpha.length.limit.100"));
                        BDialog.open(this, LEX.getText("invalid.value.title"), fieldName + " " + LEX.get("text.alpha.length.limit.100"), BDialog.OK);
                    }

                }
            }

        }

        // Zone names and locations share the 50-character limit of validateZoneLocationLength.
        if (objectType.equals("Zone")) {

            if (fieldName.equalsIgnoreCase("zoneName") || fieldName.equalsIgnoreCase("zoneLocation")) {
                if (text != "" && text != null && !text.equalsIgnoreCase("")) {
                    if (!util.validateZoneLocationLength(text)) { // Validates length
                        isValueValid = false;
                        log.log(Level.SEVERE, "Invalid Value:", fieldName + " " + LEX.get("text.alpha.length.limit.50"));
                        BDialog.open(this, LEX.getText("invalid.value.title"), fieldName + " " + LEX.get("text.alpha.length.limit.50"), BDialog.OK);
                    }

                }
            }

            if (fieldName.equalsIgnoreCase("pointList")) {
                if (text != "" && text == null) {
                }
            }
        }

        return isValueValid;

    }

    /**
     * Same flow as validateValue, but for the two Customer phone fields: any non-empty text must
     * hold 10 to 18 digits by validateInternationalPhoneNumber, and other fields always pass.
     */
    public boolean validatePhoneNumber() {
        Boolean isValueValid = true;
        String text = textField.getText();

        if (objectType.equals("Customer")) {

            if (fieldName.equalsIgnoreCase("customerPhoneNumber") || fieldName.equalsIgnoreCase("contactPersonPhoneNumber")) {
                if (!text.equals("") && text != "") {
                    if (!util.validateInternationalPhoneNumber(text)) { // Validates Phone Number
                        isValueValid = false;
                        log.log(Level.SEVERE, "Invalid Value:", fieldName + " " + LEX.get("num.valid.text"));
                        BDialog.open(this, LEX.getText("invalid.value.title"), fieldName + " " + LEX.get("num.valid.text"), BDialog.OK);
                    }

                }
            }

        }

        return isValueValid;

    }

    private static final Lexicon LEX = Lexicon.make(BCustomPointSelectorFieldEditor.class);

    /*
     * Text controller that offers an on-screen numberpad when no keyboard is present.
     */
    public static final class Controller extends TextController {

        /**
         * Stored at construction; the handlers below reach the widget through getEditor instead.
         */
        BTextField fe = null;
        String lastKnownGoodValue = "";

        public Controller(BTextField fe) {
            this.fe = fe;

        }

        /**
         * With no physical keyboard, a release over an editable field opens the on-screen
         * numberpad through UiEnv. The superclass handler is never called here, so with a keyboard
         * present the release is not handled.
         */
        public void mouseReleased(BMouseEvent event) {
            BTextEditor editor = getEditor();

            if (!UiEnv.get().hasKeyboard() && editor.isEditable())
            {
                UiEnv.get().input(editor, numberpad);
                return;
            }
        }

        /**
         * These overrides only pass the event through to TextController.
         */
        @Override
        public void mouseMoved(BMouseEvent event) {
            super.mouseMoved(event);
        }

        @Override
        public void mouseExited(BMouseEvent event) {
            super.mouseExited(event);
        }

        @Override
        public void focusGained(BFocusEvent event) {
            super.focusGained(event);
        }

        @Override
        public void focusLost(BFocusEvent event) {
            super.focusLost(event);
        }

        /**
         * Layout used when the system language is English.
         */
        private static final BOrd defNumberpad = BOrd.make("module://bajaui/com/tridium/ui/numberpad.xml");
        private static KeyboardLayout numberpad;

        static {
            // Runs once, when the class loads: English uses the bajaui numberpad, and any other
            // language loads numberpad.xml from that language's lexicon folder. If that fails, the
            // default layout from KeyboardLayout.make() is used, and if that also fails, class
            // initialization fails with a BajaRuntimeException.
            String lang = Sys.getLanguage();

            try {
                if (lang.equals("en")) {
                    numberpad = KeyboardLayout.make(defNumberpad);
                } else {
                    numberpad = KeyboardLayout.make(BOrd.make("file:!lexicon/" + lang + "/numberpad.xml"));
                }
            } catch (Exception x) {
                log.log(Level.SEVERE, "Error Occured", x);
                try {
                    numberpad = KeyboardLayout.make();
                } catch (Exception xx) {
                    log.log(Level.SEVERE, "Error Occured", xx);
                    throw new BajaRuntimeException(xx);
                }
            }
        }
    }
    /**
     * Shared by the editor and by the Controller's static initializer.
     */
    protected static final Logger log = Logger.getLogger("electronicSignature:CustomFieldEditor");

}
