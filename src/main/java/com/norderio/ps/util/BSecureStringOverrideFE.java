/*
 * Workbench field editor for a secure string override: it loads the current value and its facets,
 * builds a signing pane with the point name, an override editor and reason fields, and turns the
 * entered value and duration into a string override. saveOverrideValue is the bridge between the
 * two halves. getErrors and the sign actions call it to stage the edited override in
 * overrideParent. doSaveValue later copies that staged value and duration into the edited object.
 * doLoadValue has to run before makeTopPane or saveOverrideValue, because it sets secureFacets and
 * the duration cap they read.
 */
package com.norderio.ps.util;

import com.norderio.ps.model.parameters.BSecureStringOverride;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.control.util.BOverride;
import javax.baja.control.util.BStringOverride;
import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BObject;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BString;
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
 * Registered as an agent on electronicSignature:SecureStringOverride, so Workbench offers this
 * editor for slots of that type.
 */
@NiagaraType(
   agent = {@AgentOn(
   types = {"electronicSignature:SecureStringOverride"}
)}
)
@NiagaraProperty(
   name = "overrideParent",
   type = "BOverride",
   defaultValue = "new BOverride()"
)
public class BSecureStringOverrideFE extends BAuthenticationFE<BSecureStringOverride> {
   //region Properties
   public static final Property overrideParent = newProperty(0, new BOverride(), null);
   // Holds the override staged by saveOverrideValue; doSaveValue reads its duration and value from
   // here.
   public BOverride getOverrideParent(){ return (BOverride)this.get(overrideParent);}
   public void setOverrideParent(BOverride v){this.set(overrideParent, v, null);}
   //endregion Properties

   //region Type
   public Type getType(){return TYPE;}
   public static final Type TYPE = Sys.loadType(BSecureStringOverrideFE.class);
   //endregion Type

   //region LEX
   private static final Lexicon LEX = Lexicon.make(BSecureStringOverrideFE.class);
   //endregion Lexicon
   @Override
   protected void doLoadValue(BObject value, Context cx) throws Exception {
      // The value is read as a string before any edit and kept as both old-value forms for the
      // signing record.
      BSecureStringOverride secureOverride = (BSecureStringOverride)value;
      String oldValue = secureOverride.getValue();
      setOldValue(oldValue);
      setOldValueString(oldValue);
      // secureSlotFacets is read from the component itself; the isMultiline facet inside it later
      // decides which field saveOverrideValue reads.
      secureFacets = (BFacets) ((BComponent)value).get("secureSlotFacets");
      // The cap stays null unless the facet is present, and makeTopPane applies it only when set.
      if(secureFacets.getFacet("maxOverrideDuration") != null)
      {
         maxOverrideDuration = (BRelTime) secureFacets.getFacet("maxOverrideDuration");
      }

      super.doLoadValue(value, cx);
   }

   protected BObject doSaveValue(BObject value, Context cx) throws Exception {
      // The duration field is saved again here, but the stored duration comes from overrideParent,
      // so a save that follows no sign or getErrors call writes the default BOverride values.
      super.doSaveValue(value, cx);
      fieldEditor.durField.saveValue();
      BStringOverride newOverride = new BStringOverride();
      newOverride.setDuration(this.getOverrideParent().getDuration());
      newOverride.set("value", this.getOverrideParent().get("value"));
      BSecureStringOverride secureOverride = (BSecureStringOverride) value;
      secureOverride.setOverride(newOverride);
      // The plain string value is kept in step with the override so both reflect the same entry.
      secureOverride.setValue(this.getOverrideParent().get("value").toString());
      return getCurrentValueAs();
   }

   public void doSign() throws Exception {
      String errors = getErrors();
      // getErrors already calls saveOverrideValue, so the else branch stages the override a second
      // time before signing.
      if (errors != null && !errors.contentEquals("")) {
         log.log(Level.SEVERE, "Validation Error", errors);
         BDialog.error(this, LEX.getText("validation.error.title"), errors);
      } else {
         this.saveOverrideValue();
         super.doSign();
      }
   }

   public void doPrimarySign() throws Exception {
      String errors = getErrors();
      if (errors != null && !errors.contentEquals("")) {
         log.log(Level.SEVERE, "Validation Error", errors);
         BDialog.error(this, LEX.getText("validation.error.title"), errors);
      } else {
         this.saveOverrideValue();
         super.doPrimarySign();
      }
   }

   // Unlike the other sign actions, this path stages the override without first checking
   // getErrors.
   public void doSecondarySign() throws Exception {
      this.saveOverrideValue();
      super.doSecondarySign();
   }

   public BGridPane makeTopPane() {
      // The scratch override is seeded from the current value and its override duration, so the
      // editor opens showing what is already in force.
      overrideValue.setValue(getCurrentValueAs().getValue());
      overrideValue.setDuration(getCurrentValueAs().getOverride().getDuration());
      if(maxOverrideDuration != null)
      {
         overrideValue.setMaxOverrideDuration(maxOverrideDuration);
      }
      fieldEditor.loadValue(overrideValue, secureFacets);
      this.topPane = new BGridPane(1);
      this.topPane.setColorRows(true);
      BLabel pointLabelTopMenu = new BLabel(LEX.getText("fe.pointName.label") + " ");
      BTextField pointFieldTopMenu = new BTextField(this.getPointDisplayNameValue());
      pointFieldTopMenu.setEditable(false);
      BLabel reasonLabelTopMenu = new BLabel(LEX.getText("fe.reason.label") + " ");
      this.topPaneReasonList = new BListDropDown();
      this.fillReasons();
      this.otherReasonLabel = new BLabel(LEX.getText("fe.otherReason.label") + " ");
      this.otherReasonField = new BTextEditorPane();
      this.otherReasonField.setVisibleColumns(20);
      this.otherReasonField.setVisibleRows(3);
      // The free-text reason and its label start disabled; the reason list's action link below is
      // what drives them.
      this.otherReasonField.setEnabled(false);
      this.otherReasonLabel.setEnabled(false);
      BLabel spacerLabel = new BLabel();
      BGridPane pointPane = new BGridPane(2);
      pointPane.add(null, pointLabelTopMenu);
      pointPane.add(null, pointFieldTopMenu);

      this.topPane.add(null, pointPane);
      this.topPane.add(null, this.fieldEditor);
      BGridPane reasonPane = new BGridPane(2);
      reasonPane.add(null, reasonLabelTopMenu);
      reasonPane.add(null, this.topPaneReasonList);
      this.topPane.add(null, reasonPane);
      BGridPane otherReasonPane = new BGridPane(2);
      otherReasonPane.add(null, this.otherReasonLabel);
      otherReasonPane.add(null, this.otherReasonField);
      this.topPane.add(null, otherReasonPane);
      this.topPane.add(null, spacerLabel);
      // Each selection in the reason list fires populateReason, and the direct call right after
      // applies the initial selection once.
      linkTo("listCheck", this.topPaneReasonList, BListDropDown.listActionPerformed, populateReason);
      doPopulateReason();

      handleRemoteReason();
      return this.topPane;
   }

   @Override
   public void requestFocus() {
      fieldEditor.requestFocus();
   }
   @Override
   public void validate(BObject o, Context cx) throws CannotValidateException {
      super.validate(o, cx);
   }

   // Writes into fieldEditor.override, then copies it into overrideParent. secureFacets must carry
   // isMultiline.
   private void saveOverrideValue() throws Exception
   {
      fieldEditor.override.setDuration((BRelTime)fieldEditor.durField.saveValue());
      // Multiline slots take the raw text as a BString. Other slots use valField's saved value,
      // and when valField is null the override's value is left unchanged.
      if(secureFacets.getFacets().get("isMultiline").toString().contentEquals("true"))
      {
         fieldEditor.override.set("value",BString.make(fieldEditor.newValueFieldTopMenu.getText()));
      }
      else
      {
         if (fieldEditor.valField != null)
         {
            fieldEditor.override.set("value", (BValue) fieldEditor.valField.saveValue());
         }
      }
      this.setOverrideParent(fieldEditor.override);
   }

   @Override
   public String getErrors() {
      // Any failure while staging the override is merged into the validation text rather than
      // thrown. It is appended on a new line when errors already exist, or used alone, falling
      // back to toString when the exception has no message.
      String errors = super.getErrors();

      try {
         this.saveOverrideValue();
      } catch (Exception e) {
         if (!errors.contentEquals("")) {
            errors = errors + System.lineSeparator() + e.getMessage();
         } else {
            errors = e.getMessage() != null ? e.getMessage() : e.toString();
         }
      }

      if (!errors.isEmpty()) {
         log.log(Level.SEVERE, "getErrors - " + errors + "");
      }

      return errors;
   }

   // Upper bound on override duration, taken from the maxOverrideDuration facet.
   BRelTime maxOverrideDuration = null;
   // Scratch override fed to fieldEditor in makeTopPane; it is not the object that gets saved.
   BStringOverride overrideValue = new BStringOverride();
   // Shared editor whose durField, valField and newValueFieldTopMenu are read when the override is
   // staged.
   BCustomOverrideFE fieldEditor = new BCustomOverrideFE();

   protected static final Logger log = Logger.getLogger("electronicSignature:SecureStringOverrideFE");
}
